/*
 * Tests the chat-file cleaner on files written to Robolectric's external storage. WeChatActivity
 * groups them into rows by folder. The clean button works on the ticked rows and stores daily and
 * all-time byte totals. WeChatDetailActivity lists one row's files for export or delete.
 * openWithFiles writes four files and waits for three rows, and await polls for results from
 * background work.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WeChatCleanTest {
    /**
     * Writes size zero bytes to path under external storage, creating any missing folders, and
     * returns the file.
     */
    static File mk(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Each round idles the main looper 20 ms, checks done, then sleeps 10 ms, for up to 500
     * rounds; it always idles at least once before the first check.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    File jpg, png, mp4, amr;

    WeChatActivity openWithFiles() throws Exception {
        // The sizes give known totals: the image2 folder has two files of 100 + 200 = 300 B, video
        // has 300 B and voice2 has 50 B.
        jpg = mk("tencent/MicroMsg/u1/image2/a.jpg", 100);
        png = mk("tencent/MicroMsg/u1/image2/b.png", 200);
        mp4 = mk("tencent/MicroMsg/u1/video/v.mp4", 300);
        amr = mk("tencent/MicroMsg/u1/voice2/x.amr", 50);
        final WeChatActivity a = Robolectric.buildActivity(WeChatActivity.class).setup().get();
        // The list is filled by background work; three rows means every folder's row is shown.
        await(() -> ((ListView) a.findViewById(R.id.lv_wechat)).getChildCount() == 3);
        return a;
    }

    static View row(WeChatActivity a, int i) {
        return ((ListView) a.findViewById(R.id.lv_wechat)).getChildAt(i);
    }

    @Test
    public void listsKindsWithSizesAndToggleEnablesClean() throws Exception {
        WeChatActivity a = openWithFiles();
        assertEquals("图片", text(row(a, 0), R.id.tv_wechat_item_title));
        // The first row is the image2 pair, reporting 2 files and 300B.
        assertEquals("2 个文件，300B", text(row(a, 0), R.id.tv_wechat_item_desc));
        assertEquals("视频", text(row(a, 1), R.id.tv_wechat_item_title));
        assertEquals("语音", text(row(a, 2), R.id.tv_wechat_item_title));
        // The third row is the single 50-byte voice file.
        assertEquals("1 个文件，50B", text(row(a, 2), R.id.tv_wechat_item_desc));
        // Nothing is ticked at first, so clean is disabled; ticking and unticking one row turns it
        // on and off.
        assertFalse(a.cleanButton.isEnabled());
        View toggle = row(a, 1).findViewById(R.id.iv_wechat_item_select);
        toggle.performClick();
        assertTrue(a.cleanButton.isEnabled());
        toggle.performClick();
        assertFalse(a.cleanButton.isEnabled());
    }

    @Test
    public void cleanDeletesSelectedStoresTotalsAndShowsBytes() throws Exception {
        final WeChatActivity a = openWithFiles();
        // The images (300 B) and the video (300 B) are ticked, so 600 B should be freed and the
        // voice file kept.
        row(a, 0).findViewById(R.id.iv_wechat_item_select).performClick();
        row(a, 1).findViewById(R.id.iv_wechat_item_select).performClick();
        a.cleanButton.performClick();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("wechat") != null);
        assertFalse(jpg.exists() || png.exists() || mp4.exists());
        assertTrue(amr.exists());
        // With no earlier values, both the total and today's figure become 600, and the last date
        // becomes today.
        assertEquals(600, ActivityUtils.getLong("wechatclean_size_total", -1));
        assertEquals(600, ActivityUtils.getLong("wechatclean_size_today", -1));
        assertEquals(FileUtils.getCurrentDate(), ActivityUtils.getString("wechatclean_last_time", null));
        // The list is hidden and the "wechat" fragment shows the freed bytes.
        assertEquals(View.GONE, a.findViewById(R.id.ll_wechat_list).getVisibility());
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_clean_over_result).contains("600B"));
    }

    @Test
    public void nothingFoundShowsCleanOverWithZero() throws Exception {
        // With no files at all, the screen goes straight to the result with 0B and stores no
        // total, so the -1 default comes back.
        final WeChatActivity a = Robolectric.buildActivity(WeChatActivity.class).setup().get();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("wechat") != null);
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_clean_over_result).contains("0B"));
        assertEquals(-1, ActivityUtils.getLong("wechatclean_size_total", -1));
    }

    @Test
    public void daysTotalRestartsOnANewDay() throws Exception {
        final WeChatActivity a = openWithFiles();
        // The old last date comes with today 999 and total 1000. Cleaning the 50 B voice file
        // restarts today at 50 instead of 1049, while the total grows to 1050.
        ActivityUtils.putString("wechatclean_last_time", "2000-01-01");
        ActivityUtils.putLong("wechatclean_size_today", 999);
        ActivityUtils.putLong("wechatclean_size_total", 1000);
        row(a, 2).findViewById(R.id.iv_wechat_item_select).performClick();
        a.cleanButton.performClick();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("wechat") != null);
        assertEquals(50, ActivityUtils.getLong("wechatclean_size_today", -1));
        assertEquals(1050, ActivityUtils.getLong("wechatclean_size_total", -1));
        assertEquals(FileUtils.getCurrentDate(), ActivityUtils.getString("wechatclean_last_time", null));
    }

    @Test
    public void detailDeletesAndExportsTickedFilesWithCounts() throws Exception {
        WeChatActivity a = openWithFiles();
        // Tapping a row starts the detail screen, and its recorded intent is replayed into a fresh
        // WeChatDetailActivity.
        row(a, 0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        final WeChatDetailActivity d = Robolectric.buildActivity(WeChatDetailActivity.class, intent).setup().get();
        ListView list = d.findViewById(R.id.lv_files);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("图片", text(d.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(2, list.getChildCount());
        // Export stays disabled until a file is ticked.
        assertFalse(d.findViewById(R.id.btn_export).isEnabled());
        list.getChildAt(0).findViewById(R.id.cb_file_check).performClick();
        list.getChildAt(1).findViewById(R.id.cb_file_check).performClick();
        assertEquals("已选 2 项", text(d.getWindow().getDecorView(), R.id.tv_selected));

        // The second file is deleted from disk before export, so its copy must fail while the
        // first file is exported under its own name.
        String kept = d.fileList.get(0).fileName;
        new File(d.fileList.get(1).filePath).delete();
        d.findViewById(R.id.btn_export).performClick();
        // A confirm dialog comes first; its OK closes it and starts the export.
        final Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(confirm.isShowing());
        // The report is the next dialog to appear, so it replaces confirm as the latest dialog.
        await(() -> ShadowDialog.getLatestDialog() != confirm);
        View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(report, R.id.tv_dialog_message).startsWith("共 2 个文件，导出 1 个，失败 1 个"));
        // Exported files go to storage/wechatfile_export under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "storage/wechatfile_export/" + kept).isFile());

        // Deleting the ticked files removes them from disk and from the list, and resets the
        // selected count to 0.
        d.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(jpg.exists() || png.exists());
        assertEquals(0, d.fileList.size());
        assertEquals("已选 0 项", text(d.getWindow().getDecorView(), R.id.tv_selected));
    }
}
