/*
 * Robolectric tests for CleanOverFragment's result screen. Each test attaches the fragment to a
 * bare FragmentActivity, drives the paused main looper by hand so that animations and posted work
 * run, then checks the views the fragment exposes. show attaches the fragment synchronously and
 * idleFor moves the looper's clock. assertShown states the end state every test expects: all four
 * animated views opaque and the check at rest.
 */
package com.lorvidor.cleaneveryday.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanOverTest {


    /**
     * commitNow makes the fragment's view exist by the time show returns, so tests can read it at
     * once; each call builds its own activity.
     */
    static CleanOverFragment show(CleanOverFragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /**
     * Robolectric's paused main looper runs delayed messages and animator frames only when its
     * clock is moved, so tests step it forward by this many milliseconds.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void assertShown(CleanOverFragment f) {
        for (View v : new View[] {f.ringView, f.dotView, f.waveView, f.checkView}) {
            assertEquals(1f, v.getAlpha(), 0f);
        }
        assertEquals(0f, f.checkView.getTranslationY(), 0f);
    }

    @Test
    public void entranceCentresIconAndShowsCount() {
        CleanOverFragment f = show(CleanOverFragment.newInstance(3, "PicManagerFragment"));
        assertEquals(f.getString(R.string.clean_over_count, 3L),
                ((TextView) f.getView().findViewById(R.id.tv_clean_over_result)).getText().toString());
        // idle runs only what is due now and leaves the clock where it is, so the check is
        // expected to still be transparent: the entrance has begun but not finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, f.checkView.getAlpha(), 0f);
        idleFor(3000);
        assertShown(f);
        // Centred means translated by half the screen width less half the icon's measured width,
        // e.g. 1080 / 2 - 200 / 2 = 440; the 0.5 tolerance allows for rounding the halves against
        // a float translation.
        assertEquals(f.screenWidth / 2 - f.iconView.getMeasuredWidth() / 2, f.iconView.getTranslationX(), 0.5f);
    }

    /**
     * Public and static so the fragment framework can instantiate it; its animator factory throws,
     * to check that the fragment still reaches the shown end state when no animation can be built.
     */
    public static class BrokenAnimator extends CleanOverFragment {
        @Override
        AnimatorSet createAnimator() {
            throw new IllegalStateException();
        }
    }

    @Test
    public void failingAnimatorLeavesTheIconShown() {
        CleanOverFragment f = new BrokenAnimator();
        // The subclass has no factory of its own, so it borrows the arguments of a fragment made
        // by newInstance; that other fragment is then dropped.
        f.setArguments(CleanOverFragment.newInstance(3, "PicManagerFragment").getArguments());
        show(f);
        idleFor(1000);
        assertShown(f);
    }

    @Test
    public void withoutAccessRetryChecksAgain() throws Exception {
        // External storage pointing at a path that does not exist is expected to make the fragment
        // show its no-access panel in place of the content.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-storage"));
        CleanOverFragment f = show(CleanOverFragment.newInstance(1, "ApkManagerFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        View retry = f.getView().findViewById(R.id.btn_clean_over_retry);
        assertEquals(View.VISIBLE, f.noAccessView.getVisibility());
        assertEquals(View.INVISIBLE, f.contentView.getVisibility());
        // A retry while storage is still missing must leave the no-access panel up.
        retry.performClick();
        assertEquals(View.VISIBLE, f.noAccessView.getVisibility());

        // A real temporary directory makes storage reachable, so the next retry should swap back
        // to the content and replay the entrance from the start.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
        retry.performClick();
        assertEquals(View.GONE, f.noAccessView.getVisibility());
        assertEquals(View.VISIBLE, f.contentView.getVisibility());
        // As on a first showing: the check slides in from its height, the icon centred.
        assertTrue(f.checkView.getHeight() > 0);
        assertEquals(f.checkView.getHeight(), f.checkView.getTranslationY(), 0f);
        // The same three-second wait that the first-showing test uses for the entrance to finish.
        idleFor(3000);
        assertShown(f);
        assertEquals(f.screenWidth / 2 - f.iconView.getMeasuredWidth() / 2, f.iconView.getTranslationX(), 0.5f);
    }
}
