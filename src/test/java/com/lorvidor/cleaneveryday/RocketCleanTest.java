/*
 * Drives the rocket-clean screen in Robolectric against a faked package list, process list and
 * per-process memory figure, then checks what a tap kills and what it reports. The static helpers
 * install, running and waitFor build that fake device state and poll for results, and
 * SilverCleanTest imports them along with PssShadow. Each test installs packages and sets the
 * running processes before building the activity, then clicks and waits for the result text while
 * background work runs.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Looper;
import android.widget.TextView;

import com.ananas.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RocketCleanTest.PssShadow.class)
public class RocketCleanTest {

    /** Every process holds 2 MB (Robolectric answers no memory figures of its own). */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        /**
         * Returns one MemoryInfo per pid, in pid order, each with dalvikPss 2048 kB, whatever pids
         * are asked for.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 2048;
            }
            return infos;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers pkg with the shadow package manager. FLAG_INSTALLED is always added to the given
     * flags, and cacheSize goes into the PackageStats that the shadow hands back for size queries.
     * Passing FLAG_SYSTEM makes an app one the cleaners must leave out.
     */
    static void install(String pkg, int flags, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        shadowOf(app().getPackageManager()).addPackage(info, stats);
    }

    /**
     * Replaces the whole running-process list with one entry per name, with pids 100, 101 and so
     * on in argument order and no package list. It returns the shadow so a test can read which
     * package was killed; a second call drops the earlier processes.
     */
    static ShadowActivityManager running(String... processNames) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (int i = 0; i < processNames.length; i++) {
            list.add(new ActivityManager.RunningAppProcessInfo(processNames[i], 100 + i, null));
        }
        ShadowActivityManager am = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(list);
        return am;
    }

    /**
     * Checks done before each round, so an already-true condition returns at once. Each round
     * advances the main looper clock 10 ms and sleeps 5 ms of real time so background threads can
     * post results. After 20 s of wall time the assertion fails with "timed out".
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static String text(RocketCleanActivity a) {
        return ((TextView) a.findViewById(R.id.tv_rocket_result)).getText().toString();
    }

    @Test
    public void tapKillsRunningUserAppsAndShowsTheirMemory() throws Exception {
        install("com.demo.game", 0, 0);
        install("com.android.sys", ApplicationInfo.FLAG_SYSTEM, 0);
        // The app's own process and the system app run too; only the game's two processes, main
        // and ":push", count, and at 2 MB each they give the 4.0MB expected below.
        ShadowActivityManager am = running("com.ananas.clean", "com.demo.game", "com.demo.game:push", "com.android.sys");
        RocketCleanActivity a = Robolectric.buildActivity(RocketCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The rocket starts centred: with screenWidth 320 and a 100 px rocket, translationX must
        // be 160 − 50 = 110, and the 0.5 tolerance absorbs the integer division.
        assertEquals(a.screenWidth / 2 - a.rocketView.getMeasuredWidth() / 2, a.rocketView.getTranslationX(), 0.5f);

        a.findViewById(R.id.btn_rocket_clean).performClick();
        String released = a.getString(R.string.rocket_released, "4.0MB");
        waitFor(() -> text(a).equals(released));
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so the
        // game was killed; translationY of 0 means the rocket is back at its start.
        assertEquals("com.demo.game", am.getBackgroundPackage());
        assertEquals(0f, a.rocketView.getTranslationY(), 0f);

        // Again with nothing left: the result comes before the flight ends, and the rocket stays home.
        running("com.ananas.clean");
        // Choreographer frames stay paused for the rest of this test, so no flight animation can
        // complete while the result is awaited.
        ShadowChoreographer.setPaused(true);
        a.findViewById(R.id.btn_rocket_clean).performClick();
        String nothing = a.getString(R.string.rocket_nothing);
        waitFor(() -> text(a).equals(nothing));
        // A further second of idle time follows; translationY still 0 and the text unchanged show
        // that no flight moved the rocket and nothing overwrote the result afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, a.rocketView.getTranslationY(), 0f);
        assertEquals(nothing, text(a));
    }

    @Test
    public void nothingRunningReleasesNothing() throws Exception {
        running("com.ananas.clean");
        RocketCleanActivity a = Robolectric.buildActivity(RocketCleanActivity.class).setup().get();
        // Tapping the rocket view itself also starts a clean; with only the app's own process
        // running, the nothing text is the result.
        a.rocketView.performClick();
        String nothing = a.getString(R.string.rocket_nothing);
        waitFor(() -> text(a).equals(nothing));
    }
}
