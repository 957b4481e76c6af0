/*
 * Robolectric tests for QQDetailActivity, which lists files under tencent/QQfile_recv, lets rows
 * be ticked, and deletes or exports the ticked files. Deletion adds the bytes removed to a daily
 * and an overall total held in ActivityUtils preferences, and the activity finishes once no files
 * remain. Each test creates two files whose sizes sum to 300 bytes, ticks rows by their checkboxes
 * and inspects the activity's fileList and selectedMap.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.WeChatCleanTest.await;
import static com.lorvidor.cleaneveryday.WeChatCleanTest.mk;
import static com.lorvidor.cleaneveryday.WeChatCleanTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QQCleanTest {
    QQDetailActivity a;
    ListView list;

    /**
     * The second file sits in a subfolder, so two listed rows show that the scan includes nested
     * folders.
     */
    void open() throws Exception {
        mk("tencent/QQfile_recv/a.txt", 100);
        mk("tencent/QQfile_recv/sub/b.doc", 200);
        a = Robolectric.buildActivity(QQDetailActivity.class).setup().get();
        list = a.findViewById(R.id.lv_files);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void tick(int row) {
        list.getChildAt(row).findViewById(R.id.cb_file_check).performClick();
    }

    void deleteAndWait(final int left) throws Exception {
        a.findViewById(R.id.btn_delete).performClick();
        // Waits until the list has shrunk to left entries and the selection is empty, then runs
        // any posted UI updates.
        await(() -> a.fileList.size() == left && a.selectedMap.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsTicksAndDeletesUntilEmpty() throws Exception {
        open();
        assertEquals(2, list.getChildCount());
        View root = a.getWindow().getDecorView();
        // Delete stays disabled until a row is ticked.
        assertFalse(a.findViewById(R.id.btn_delete).isEnabled());
        tick(0);
        assertEquals("已选 1 项", text(root, R.id.tv_selected));
        assertTrue(a.findViewById(R.id.btn_delete).isEnabled());
        File first = new File(a.fileList.get(0).filePath);
        long firstSize = first.length();
        deleteAndWait(1);
        assertFalse(first.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("已选 0 项", text(root, R.id.tv_selected));
        // Both totals equal the first file's size and the last date is today, since nothing had
        // been counted before.
        assertEquals(firstSize, ActivityUtils.getLong("qqclean_size_total", -1));
        assertEquals(firstSize, ActivityUtils.getLong("qqclean_size_today", -1));
        assertEquals(FileUtils.getCurrentDate(), ActivityUtils.getString("qqclean_last_time", null));
        assertFalse(a.isFinishing());
        tick(0);
        deleteAndWait(0);
        assertEquals(300, ActivityUtils.getLong("qqclean_size_total", -1));
        // Deleting the last file brings the total to 100 + 200 = 300 and finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void exportCopiesTickedFilesAndReportsCounts() throws Exception {
        open();
        tick(0);
        tick(1);
        String name = a.fileList.get(0).fileName;
        // With the second file gone from disk its copy fails, so the toast reports two files, one
        // exported and one failed, followed by the export folder.
        new File(a.fileList.get(1).filePath).delete();
        a.findViewById(R.id.btn_export).performClick();
        final String dir = Environment.getExternalStorageDirectory() + "/storage/QQfile_export/";
        await(() -> ShadowToast.showedToast("共 2 个文件，导出 1 个，失败 1 个\n" + dir));
        assertTrue(new File(dir + name).isFile());
    }

    @Test
    public void daysTotalRestartsOnANewDay() throws Exception {
        open();
        // An earlier last date makes this deletion start a new day. Today's total becomes 300
        // instead of 999 + 300, while the overall total grows from 1000 to 1300.
        ActivityUtils.putString("qqclean_last_time", "2000-01-01");
        ActivityUtils.putLong("qqclean_size_today", 999);
        ActivityUtils.putLong("qqclean_size_total", 1000);
        tick(0);
        tick(1);
        deleteAndWait(0);
        assertEquals(300, ActivityUtils.getLong("qqclean_size_today", -1));
        assertEquals(1300, ActivityUtils.getLong("qqclean_size_total", -1));
    }
}
