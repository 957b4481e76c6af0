/*
 * Converts dp to pixels by the system display density, which is 1 until initDensity runs.
 */
package app.util;

import android.content.res.Resources;

/**
 * 屏幕密度换算
 */
public class DensityUtils {
    private static float density = 1f;

    // 读取系统屏幕密度
    public static void initDensity() {
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    // dp 转像素
    public static int toPx(float dp) {
        // Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * density + 0.5f);
    }
}
