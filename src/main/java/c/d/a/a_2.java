package c.d.a;

import android.view.View;

/**
 * Sets the end values of what CleanOverFragment.createAnimator animates, for when the animator
 * cannot run: a the alpha, b the check's vertical translation.
 */
public class a_2 {
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void b(View view, float translation) {
        view.setTranslationY(translation);
    }
}
