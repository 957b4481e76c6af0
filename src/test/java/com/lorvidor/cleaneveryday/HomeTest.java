/*
 * Robolectric tests that start the app's launcher activity and check the home screen: the
 * quick-function grid, the seven manager rows, the memory labels, which activity each entry opens,
 * and that repeated taps within a second start only one screen. Each test gets a fresh activity
 * from startFromLauncher. The helpers find views by list position, so they rely on every row being
 * laid out at once.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.version.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall screen qualifier gives the list room for every row and the footer to exist as child
 * views. getChildAt returns only laid-out children, so on a shorter screen the row and footer
 * lookups would fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTest {
    private Activity home;
    private ExpandableListView list;

    @Before
    public void startFromLauncher() throws Exception {
        // The activity is resolved through the package manager, so the test follows whichever
        // activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ananas.clean");
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted during setup so the grid, list and memory labels are filled before any
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.rvp_morefunction);
    }

    private GridView grid() {
        return list.getChildAt(0).findViewById(R.id.gv_mainfunction);
    }

    /**
     * Group 0's header takes flat position 0, so child 0 is flat position 1. Subtracting the first
     * visible position turns that into an index among the laid-out children.
     */
    private View row(int child) {
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child))
                - list.getFirstVisiblePosition());
    }

    private void tapRow(int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(row(child), flat, child);
    }

    /**
     * Each call consumes one recorded start, so calling again after a single launch returns null.
     */
    private String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsQuickFunctionsManagerRowsAndMemory() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            cells.add(((TextView) grid().getChildAt(i).findViewById(R.id.tv_item_mainfunction)).getText().toString());
        }
        assertEquals(Arrays.asList("微信专清", "手机加速", "QQ专清", "软件管理"), cells);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            rows.add(((TextView) row(i).findViewById(R.id.tv_function_title)).getText().toString());
        }
        assertEquals(Arrays.asList("图片清理", "音乐清理", "视频清理", "通知栏清理", "大文件清理", "安装包清理", "压缩包清理"), rows);
        String memory = ((TextView) home.findViewById(R.id.tv_memory_size_desc)).getText().toString();
        // The available part may be any number with an optional K, M or G before B, but the total
        // must equal formatSize of getTotalMemory exactly.
        assertTrue(memory, memory.matches("可用 [\\d.]+[KMG]?B / 共 " + FileUtils.formatSize(FileUtils.getTotalMemory())));
        String used = ((TextView) home.findViewById(R.id.pw_memory_size)).getText().toString();
        // Accepts 1% to 99% with no leading zero, so 0% and 100% fail.
        assertTrue(used, used.matches("[1-9]\\d?%"));
    }

    @Test
    public void functionsRowsButtonAndFooterOpenTheirScreens() throws Exception {
        String[] quick = {"WeChatActivity", "RocketCleanActivity", "QQDetailActivity", "UninstallActivity"};
        for (int i = 0; i < quick.length; i++) {
            grid().performItemClick(grid().getChildAt(i), i, i);
            assertEquals(getClass().getPackage().getName() + "." + quick[i], started());
        }
        String[] managers = {"PicManagerActivity", "MusicManagerActivity", "VideoManagerActivity",
                "NotificationManagerActivity", "FileManagerActivity", "ApkManagerActivity", "PackageManagerActivity"};
        for (int i = 0; i < managers.length; i++) {
            // Every tap after the first waits just over a second so the one-second repeat guard
            // does not swallow it.
            Thread.sleep(i == 0 ? 0 : 1001);
            tapRow(i);
            assertEquals(getClass().getPackage().getName() + "." + managers[i], started());
        }
        home.findViewById(R.id.pb_ram_prompt).performClick();
        assertEquals(SilverActivity.class.getName(), started());
        // The footer is searched for inside the last laid-out child of the list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.home_foot).performClick();
        assertEquals(SilverActivity.class.getName(), started());
    }

    @Test
    public void secondTapWithinASecondIsIgnored() throws Exception {
        tapRow(0);
        tapRow(1);
        assertEquals(PicManagerActivity.class.getName(), started());
        assertNull(started());
        // The button still opens right after a row tap, so its repeat guard is not shared with the
        // rows.
        home.findViewById(R.id.pb_ram_prompt).performClick();
        home.findViewById(R.id.pb_ram_prompt).performClick();
        assertEquals(SilverActivity.class.getName(), started());
        assertNull(started());
        Thread.sleep(1001);
        tapRow(1);
        assertEquals(MusicManagerActivity.class.getName(), started());
    }
}
