/*
 * Runs the full scan-and-clean flow of SilverActivity's "cleaning" fragment against faked
 * packages, processes and an external cache folder, reusing RocketCleanTest's install, running,
 * waitFor and PssShadow. The scan must total the user app's process memory and cache, and show
 * both as rows. On clean it must kill that app, delete its cache folder and hand over to the
 * "cleanover" fragment with the same total.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.RocketCleanTest.install;
import static com.lorvidor.cleaneveryday.RocketCleanTest.running;
import static com.lorvidor.cleaneveryday.RocketCleanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RocketCleanTest.PssShadow.class)
public class SilverCleanTest {

    /**
     * Reads a TextView's text under any root, so it works on the fragment view, a list row or the
     * window's decor view.
     */
    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsMemoryAndCacheThenCleanKillsDeletesAndShowsBytes() throws Exception {
        // 3 << 20 is 3 MB of cache for the user game; the system app's 5 << 20, 5 MB, must not
        // reach the total.
        install("com.demo.game", 0, 3 << 20);
        install("com.android.sys", ApplicationInfo.FLAG_SYSTEM, 5 << 20);
        ShadowActivityManager am = running("com.ananas.clean", "com.demo.game", "com.android.sys");
        // The file sits in the game's external cache folder; after cleaning, the folder itself
        // must be gone, not just the file.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.demo.game/cache/a.tmp");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());

        SilverActivity a = Robolectric.buildActivity(SilverActivity.class).setup().get();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("cleaning");
        android.view.View root = f.getView();
        // The clean button becomes enabled once the scan has finished, so it serves as the done
        // signal.
        waitFor(() -> root.findViewById(R.id.btn_cleaning_clean).isEnabled());
        // 2 MB of memory (the game's process) and the game's 3 MB of cache; the system app is left out.
        assertEquals("5.0", text(root, R.id.tv_cleaning_value));
        assertEquals("MB", text(root, R.id.tv_cleaning_unit));
        // All three scan-stage icons must show the finished drawable, checked by the resource id
        // it was created from.
        for (int id : new int[] {R.id.iv_cleaning_first, R.id.iv_cleaning_second, R.id.iv_cleaning_third}) {
            ImageView icon = root.findViewById(id);
            assertEquals(R.drawable.junk_scan_status_finish, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        android.view.ViewGroup list = root.findViewById(R.id.ll_cleaning_list);
        // Rows alternate heading and size: child 0 heads memory with its 2.0MB in child 1, and
        // child 2 heads cache with its 3.0MB in child 3.
        assertEquals(4, list.getChildCount());
        assertEquals("内存加速", text(list.getChildAt(0), R.id.tv_cleaning_name));
        assertEquals("2.0MB", text(list.getChildAt(1), R.id.tv_cleaning_size));
        assertEquals("缓存垃圾", text(list.getChildAt(2), R.id.tv_cleaning_name));
        assertEquals("3.0MB", text(list.getChildAt(3), R.id.tv_cleaning_size));

        root.findViewById(R.id.btn_cleaning_clean).performClick();
        // Cleaning ends by adding a fragment tagged "cleanover", whose result text carries the
        // same 5.0MB.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("cleanover") != null);
        assertEquals("com.demo.game", am.getBackgroundPackage());
        assertFalse(cache.getParentFile().exists());
        assertEquals(a.getString(R.string.clean_over_size, "5.0MB"), text(a.getWindow().getDecorView(), R.id.tv_clean_over_result));
    }
}
