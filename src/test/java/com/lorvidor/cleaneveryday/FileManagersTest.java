/*
 * Drives the six file-manager screens in Robolectric against real files on external storage.
 * Pictures, music and videos also get rows in the Media provider. Each data test seeds files,
 * opens the screen, and waits for its background scan to hide the loading view. It then checks the
 * listed names and rows and runs job, which works through selection, select-all, the confirm
 * dialog and deletion down to the clean-over fragment. Helpers read the adapter's ApkInfo items
 * and redraw rows with getView, so assertions see what the list would draw. Other tests cover
 * empty lists, screens left mid-scan and a file that cannot be deleted.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The six file managers, each opened as HomeFragment opens it, on files made here: MediaStore rows
 * (a stand-in provider for "media") for pictures, music and videos, files on external storage for
 * large files, APKs and archives.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagersTest {
    /**
     * 1024 * 1024 fits in int; because MB is long, products such as 13 * MB are long too.
     */
    static final long MB = 1024 * 1024;
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Set in setUp; file() creates every test file under it.
     */
    File root;

    /** The system's media index: one table per kind (images, audio, video), queried as asked. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
         * starts empty.
         */
        SQLiteDatabase db;
        /**
         * Static so a test can reach the cursor of the latest query and check that the screen
         * closed it.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "audio", "video"}) {
                // Columns: _data is the file path, _size is in bytes, and duration is in
                // milliseconds (205000 shows as 03:25).
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                        + " date_modified INTEGER, duration INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            return last = db.query(uri.getPathSegments().get(1), p, s, a, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            db.insert(uri.getPathSegments().get(1), null, v);
            // Returns the table URI, not a row URI; no caller here reads the result.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Deletes and updates change nothing, so rows outlive their files; the deletions these
            // tests check are on disk.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers the provider under the "media" authority so that MediaStore URIs on the app's
        // ContentResolver reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        root = Environment.getExternalStorageDirectory();
    }


    @Test
    public void pictures() throws Exception {
        // date_modified 100, 300 and 200 should list newest first: new.png, mid.jpg, old.jpg.
        media(IMAGES, "old.jpg", 2 * MB, 100, 0);
        media(IMAGES, "new.png", 1 * MB, 300, 0);
        media(IMAGES, "mid.jpg", 3 * MB, 200, 0);
        // gone.jpg keeps its row but loses its file, and must not be listed.
        media(IMAGES, "gone.jpg", MB, 400, 0).delete();
        FragmentActivity a = open(PicManagerActivity.class);
        assertEquals(Arrays.asList("new.png", "mid.jpg", "old.jpg"), names(a));
        // Rows 0 and 1 are new.png (1 MB) and mid.jpg (3 MB), so 4 MB for the two ticked.
        job(a, "图片清理", 1 * MB + 3 * MB);
    }

    @Test
    public void music() throws Exception {
        media(AUDIO, "a.mp3", 1 * MB, 1, 61000);
        media(AUDIO, "b.mp3", 3 * MB, 1, 205000);
        media(AUDIO, "c.mp3", 2 * MB, 1, 0);
        FragmentActivity a = open(MusicManagerActivity.class);
        // The dates are equal and the order is by size, largest first: b 3 MB, c 2 MB, a 1 MB; by
        // duration it would be b, a, c.
        assertEquals(Arrays.asList("b.mp3", "c.mp3", "a.mp3"), names(a));
        // The screen must have closed its query cursor once the scan is done.
        assertTrue(Media.last.isClosed());
        View row = row(a, 0);
        assertEquals("b.mp3", text(row, R.id.music_name));
        assertEquals("3.0MB", text(row, R.id.music_size));
        // 205000 ms is 3 min 25 s, so 03:25.
        assertEquals("03:25", text(row, R.id.music_duration));
        // Rows 0 and 1 are b (3 MB) and c (2 MB): 5 MB.
        job(a, "音乐清理", 5 * MB);
    }

    @Test
    public void videos() throws Exception {
        media(VIDEO, "short.mp4", 2 * MB, 1, 5000);
        media(VIDEO, "long.mkv", 9 * MB, 1, 3723000);
        media(VIDEO, "mid.3gp", 4 * MB, 1, 60000);
        FragmentActivity a = open(VideoManagerActivity.class);
        // Largest first again: 9, 4 and 2 MB.
        assertEquals(Arrays.asList("long.mkv", "mid.3gp", "short.mp4"), names(a));
        View row = row(a, 0);
        assertEquals("long.mkv", text(row, R.id.video_name));
        assertEquals("9.0MB", text(row, R.id.video_size));
        // 3723000 ms is 1 h 2 min 3 s; past an hour an hours field is added.
        assertEquals("01:02:03", text(row, R.id.video_duration));
        assertNotNull(row.findViewById(R.id.video_pic));
        // long.mkv 9 MB plus mid.3gp 4 MB gives 13 MB.
        job(a, "视频清理", 13 * MB);
    }

    @Test
    public void largeFiles() throws Exception {
        // A pinned timestamp lets the row's time text be compared with FileUtils.formatDate.
        file("report.pdf", 11 * MB).setLastModified(1500000000000L);
        file("Movies/clip.mkv", 12 * MB);
        file("a/b/disk.iso", 20 * MB);
        file("notes.txt", 10 * MB);
        file("small.pdf", 2 * MB);
        FragmentActivity a = open(FileManagerActivity.class);
        // The 11, 12 and 20 MB files are listed from any depth, while notes.txt at exactly 10 MB
        // and the 2 MB small.pdf are left out. The order is not fixed, so a set is compared and
        // rows are found by name.
        assertEquals(set("report.pdf", "clip.mkv", "disk.iso"), new HashSet<>(names(a)));
        View pdf = row(a, names(a).indexOf("report.pdf"));
        assertEquals("11.0MB", text(pdf, R.id.doc_size));
        assertEquals(FileUtils.formatDate(1500000000000L, "yyyy/MM/dd HH:mm"), text(pdf, R.id.doc_time));
        // The icon follows the extension: .pdf gets the PDF drawable and .iso the zip drawable.
        assertEquals(R.drawable.file_management_word_type_pdf, icon(pdf, R.id.doc_pic));
        assertEquals(R.drawable.category_icon_zip, icon(row(a, names(a).indexOf("disk.iso")), R.id.doc_pic));
        // Because the order is open, the expected size is read back from rows 0 and 1 themselves.
        job(a, "大文件清理", sizeOfRows(a, 0, 1));
    }

    @Test
    public void apks() throws Exception {
        // Each apk registers archive info, so the screen lists labels rather than file names.
        apk("Download/one.apk", "Demo One", 3 * MB);
        apk("two.apk", "Demo Two", 1 * MB).setLastModified(1500000000000L);
        apk("three.apk", "Demo Three", 2 * MB);
        // broken.apk has no archive info registered, so it is expected to be left out.
        file("broken.apk", MB);
        FragmentActivity a = open(ApkManagerActivity.class);
        assertEquals(set("Demo One", "Demo Two", "Demo Three"), new HashSet<>(names(a)));
        View two = row(a, names(a).indexOf("Demo Two"));
        assertEquals("Demo Two", text(two, R.id.apk_name));
        assertEquals("1.0MB", text(two, R.id.apk_size));
        // An apk row shows the file's modification time in its apk_duration view.
        assertEquals(FileUtils.formatDate(1500000000000L, "yyyy/MM/dd HH:mm"), text(two, R.id.apk_duration));
        assertNotNull(((ImageView) two.findViewById(R.id.apk_pic)).getDrawable());
        job(a, "安装包清理", sizeOfRows(a, 0, 1));
    }

    @Test
    public void archives() throws Exception {
        file("x.zip", 2 * MB);
        file("d/y.RAR", 1 * MB);
        file("z.7z", 3 * MB);
        file("w.iso", 4 * MB);
        file("x.tar", MB);
        FragmentActivity a = open(PackageManagerActivity.class);
        List<String> names = names(a);
        // y.RAR is listed, so the extension match ignores case. x.tar is left out, while zip, rar,
        // 7z and iso are accepted.
        assertEquals(set("x.zip", "y.RAR", "z.7z", "w.iso"), new HashSet<>(names));
        assertEquals(R.drawable.file_management_compress_type_7zip, icon(row(a, names.indexOf("z.7z")), R.id.zip_pic));
        assertEquals(R.drawable.file_management_compress_type_rar, icon(row(a, names.indexOf("y.RAR")), R.id.zip_pic));
        job(a, "压缩包清理", sizeOfRows(a, 0, 1));
    }

    /** Nothing to list, on each screen: the clean-over screen replaces the list, select-all goes. */
    @Test
    public void emptyListShowsCleanOver() {
        // No files are created, so every screen's scan finds nothing.
        for (Class<? extends FragmentActivity> c : SCREENS) {
            FragmentActivity a = open(c);
            assertCleanOver(c.getSimpleName(), a);
            // Back still finishes the screen after the list has been replaced.
            a.findViewById(R.id.iv_top_back).performClick();
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }

    /**
     * Shared by the three loop tests, which run every screen through the same steps.
     */
    static final List<Class<? extends FragmentActivity>> SCREENS = Arrays.asList(PicManagerActivity.class,
            MusicManagerActivity.class, VideoManagerActivity.class, FileManagerActivity.class,
            ApkManagerActivity.class, PackageManagerActivity.class);

    /** Each screen left before its scan ends: the scan's result reaches nothing. */
    @Test
    public void leavingBeforeTheScanEndsIsQuiet() {
        for (Class<? extends FragmentActivity> c : SCREENS) {
            List<Runnable> scans = new ArrayList<>();
            // Tasks are held in scans instead of running, so the activity can be destroyed before
            // any scan body runs.
            ShadowPausedAsyncTask.overrideExecutor(scans::add);
            Robolectric.buildActivity(c).setup().pause().stop().destroy();
            // The scans run after destroy, and idling delivers their posted results; the test
            // passes only if nothing throws.
            scans.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each screen's scan ending while the screen is stopped: the clean-over screen is there on return. */
    @Test
    public void scanEndingWhileAwayShowsCleanOverOnReturn() {
        for (Class<? extends FragmentActivity> c : SCREENS) {
            List<Runnable> scans = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(scans::add);
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(c).setup();
            // State is saved before stop, as on a real departure. A fragment commit made while
            // stopped would throw unless the screen defers it, yet clean-over must still appear
            // after resume.
            screen.pause().saveInstanceState(new Bundle()).stop();
            scans.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // Restart, start and resume bring the screen back, and clean-over must be there by
            // then.
            screen.restart().start().resume();
            assertCleanOver(c.getSimpleName(), screen.get());
        }
    }

    /** A file that cannot be deleted (a /proc entry: not even root can) stays listed; the rest go. */
    @Test
    public void undeletableFileStaysListed() throws Exception {
        // The /proc row has a 1-byte size and no file under root; its listed name is the last path
        // segment, status.
        media(AUDIO, "loose.mp3", 2 * MB, 1, 1000);
        ContentValues v = new ContentValues();
        v.put("_data", "/proc/self/status");
        v.put("_size", 1);
        v.put("duration", 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(AUDIO, v);
        FragmentActivity a = open(MusicManagerActivity.class);
        assertEquals(2, names(a).size());
        click(a, R.id.cb_top_select_all);
        // Both rows are selected, so the dialog asks about 2 files even though only one can be
        // deleted.
        deleteSelected(a, 2);
        assertEquals(Arrays.asList("status"), names(a));
        // After the delete the surviving row is unticked and select-all returns to its plain
        // label.
        assertFalse(find(row(a, 0), CheckBox.class).isChecked());
        assertEquals("全选", text(a, R.id.cb_top_select_all));
        assertFalse(new File(root, "loose.mp3").exists());
    }

    /**
     * A screen's common job on a list of three or more rows: tick rows 0 and 1 (the title counts
     * them, the button shows their size), select-all and back, 删除 then 取消 (nothing goes), delete
     * rows 0 and 1, delete the rest (the clean-over screen), and the back arrow.
     */
    void job(FragmentActivity a, String title, long size01) {
        // Captured before any deletion so the remaining order can be compared afterwards.
        List<String> names = names(a);
        int n = names.size();
        assertEquals(title, text(a, R.id.tv_base_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cb_top_select_all).getVisibility());
        tick(a, 0);
        tick(a, 1);
        // Once a row is ticked, the title shows the selected count and the button shows their
        // total size from FileUtils.formatSize.
        assertEquals("已选 2 项", text(a, R.id.tv_base_title));
        assertEquals("删除 " + FileUtils.formatSize(size01), text(a, R.id.btn_bottom_delete));
        assertTrue(a.findViewById(R.id.btn_bottom_delete).isEnabled());
        // With only 2 of at least 3 rows ticked, select-all keeps its "全选" label.
        assertEquals("全选", text(a, R.id.cb_top_select_all));

        // Select-all ticks every row and changes its label to "取消".
        click(a, R.id.cb_top_select_all);
        for (int i = 0; i < n; i++) {
            assertTrue("row " + i, find(row(a, i), CheckBox.class).isChecked());
        }
        assertEquals("取消", text(a, R.id.cb_top_select_all));
        assertEquals("已选 " + n + " 项", text(a, R.id.tv_base_title));
        // Unticking one row brings back the "全选" label; ticking it again restores "取消" without
        // pressing select-all.
        tick(a, 0);
        assertEquals("全选", text(a, R.id.cb_top_select_all));
        assertEquals("已选 " + (n - 1) + " 项", text(a, R.id.tv_base_title));
        tick(a, 0);
        assertEquals("取消", text(a, R.id.cb_top_select_all));
        // Pressing select-all while every row is ticked clears all rows, restores the plain title
        // and disables delete.
        click(a, R.id.cb_top_select_all);
        for (int i = 0; i < n; i++) {
            assertFalse("row " + i, find(row(a, i), CheckBox.class).isChecked());
        }
        assertEquals("全选", text(a, R.id.cb_top_select_all));
        assertEquals(title, text(a, R.id.tv_base_title));
        assertFalse(a.findViewById(R.id.btn_bottom_delete).isEnabled());

        // Paths are recorded now, because deleted rows leave the adapter.
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            paths.add(item(a, i).filePath);
        }
        tick(a, 0);
        tick(a, 1);
        click(a, R.id.btn_bottom_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel in the confirm dialog must close it and keep both the files and the selection.
        ask.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(new File(paths.get(0)).exists());
        assertEquals("已选 2 项", text(a, R.id.tv_base_title));
        deleteSelected(a, 2);
        assertFalse(new File(paths.get(0)).exists());
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(new File(paths.get(2)).exists());
        // The remaining rows keep their order and the title returns to plain.
        assertEquals(names.subList(2, n), names(a));
        assertEquals(title, text(a, R.id.tv_base_title));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("cleanover"));

        click(a, R.id.cb_top_select_all);
        // Deleting the last n - 2 rows empties the list, which must bring up clean-over.
        deleteSelected(a, n - 2);
        assertFalse(new File(paths.get(2)).exists());
        assertCleanOver(title, a);
        a.findViewById(R.id.iv_top_back).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * The delete bar may be removed from the layout or only hidden, so either passes.
     */
    static void assertCleanOver(String screen, FragmentActivity a) {
        assertNotNull(screen, a.getSupportFragmentManager().findFragmentByTag("cleanover"));
        assertEquals(screen, View.GONE, a.findViewById(R.id.cb_top_select_all).getVisibility());
        View bar = a.findViewById(R.id.bottom_delete);
        assertTrue(screen, bar == null || !bar.isShown());
    }

    /** 删除, check the question, 确定, and wait for the delete to end. */
    static void deleteSelected(FragmentActivity a, int count) {
        click(a, R.id.btn_bottom_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The message counts every selected row, including rows that may fail to delete.
        assertEquals("确定删除选中的 " + count + " 个文件吗？", text(ask.getWindow().getDecorView(), R.id.tv_dialog_message));
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(ask.isShowing());
        // The latest dialog is now the progress dialog; once it closes, the background delete has
        // finished and posted back.
        Dialog wait = ShadowDialog.getLatestDialog();
        await(() -> !wait.isShowing());
    }

    static <A extends FragmentActivity> A open(Class<A> c) {
        A a = Robolectric.buildActivity(c).setup().get();
        // Returns only after the scan has hidden or removed the loading view.
        await(() -> {
            View loading = a.findViewById(R.id.fl_loading);
            return loading == null || loading.getVisibility() == View.GONE;
        });
        return a;
    }

    /** Runs the main looper until the condition holds; the scans and deletes run on other threads. */
    static void await(BooleanSupplier condition) {
        // The deadline is 30 s from now, so a stuck condition fails with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping gives the background thread time; idling then runs whatever it posted
                // to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two more idles after the condition holds run messages that the last handled ones posted
        // in turn.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AdapterView<?> list(FragmentActivity a) {
        AdapterView<?> list = a.findViewById(R.id.ducuments_recyclerview);
        // Every lookup asserts the list is visible, so reading rows after clean-over fails at
        // once.
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    static ApkInfo item(FragmentActivity a, int i) {
        // On every screen each adapter item is an ApkInfo, whatever the file type.
        return (ApkInfo) list(a).getAdapter().getItem(i);
    }

    static List<String> names(FragmentActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            names.add(item(a, i).fileName);
        }
        return names;
    }

    static long sizeOfRows(FragmentActivity a, int i, int j) {
        return item(a, i).fileSize + item(a, j).fileSize;
    }

    /** The row as the list draws it. */
    static View row(FragmentActivity a, int i) {
        AdapterView<?> list = list(a);
        // Without a recycled view, getView builds a fresh row from the adapter's current state, so
        // checkbox and texts show the latest selection.
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    static void tick(FragmentActivity a, int i) {
        // The checkbox can sit anywhere inside the row; idling lets the title and button update.
        find(row(a, i), CheckBox.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(FragmentActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static int icon(View row, int id) {
        // Robolectric records the resource ID a drawable was created from, which identifies the
        // icon.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static <V extends View> V find(View v, Class<V> type) {
        // Depth-first, checking the view itself before its children and returning the first match,
        // or null if there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** A file of that many bytes (sparse) under external storage. */
    File file(String name, long size) throws Exception {
        File f = new File(root, name);
        // Creating parents lets names such as a/b/disk.iso work.
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength gives the file its exact size without writing data, so multi-megabyte
            // files are quick to make.
            out.setLength(size);
        }
        return f;
    }

    File media(Uri uri, String name, long size, long date, int duration) throws Exception {
        File f = file(name, size);
        ContentValues v = new ContentValues();
        // The row points at the real file and carries the size and duration the row text is
        // checked against.
        v.put("_data", f.getAbsolutePath());
        v.put("_size", size);
        v.put("date_modified", date);
        v.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
        return f;
    }

    /** An APK the package manager reads with that label. */
    File apk(String name, String label, long size) throws Exception {
        File f = file(name, size);
        PackageInfo info = new PackageInfo();
        // The package name comes from the label, so "Demo One" gives demo.demo.one.
        info.packageName = "demo." + label.replace(' ', '.').toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers this PackageInfo for getPackageArchiveInfo on this path only; other paths,
        // such as broken.apk, have nothing registered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(f.getAbsolutePath(), info);
        return f;
    }
}
