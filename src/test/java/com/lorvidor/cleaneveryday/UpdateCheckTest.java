/*
 * Checks MainActivity's start-up config fetch against a local AdServer that serves a JSON file
 * from a temporary folder. serve writes the config and starts the server once per test. start
 * builds the activity and calls runTasks, which releases the AsyncTasks that the shared
 * PausedExecutorService holds back. The tests cover the update dialog and download, forced
 * updates, rejected configs, ad flags kept across starts, the notification, and the request
 * recorded by WeChatProvider.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Base URL of the local server, read from the system property mads.server; its port is where
     * AdServer listens and where the config's download url points.
     */
    private static final String BASE = System.getProperty("mads.server");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds AsyncTask work instead of running it, so each test decides when network tasks happen.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private AdServer server;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // A test may stop the server itself and set it to null, so the null check avoids stopping
        // it twice.
        if (server != null) {
            server.stop();
        }
        executor.shutdown();
    }

    /** Serves a full config with the given key/value pairs replaced (a null value drops the key). */
    private void serve(String... pairs) throws Exception {
        // The config uses org.json's lenient syntax (unquoted keys, single quotes). Its url points
        // at clean.apk on the local server, and version 2, versionName 2.0 and content fill the
        // update dialog.
        JSONObject json = new JSONObject("{APPID:'a',BannerPosID:'b',NativeExpressPosID:'n',InterteristalPosID:'i',"
                + "SplashPosID:'s',redOutside:0,redUrl:'',hasRed:0,hasAD:0,useSogouAD:0,useTTAD:0,openwx:0,"
                + "url:'" + BASE + "/clean.apk',content:'新功能',version:2,versionName:'2.0',isforce:0}");
        // Pairs are read two at a time and the key is always removed first, so a null value leaves
        // the key out.
        for (int i = 0; i < pairs.length; i += 2) {
            json.remove(pairs[i]);
            if (pairs[i + 1] != null) {
                // All-digit values become integers: serve("isforce", "2") puts isforce as the
                // number 2, while a url stays a string.
                json.put(pairs[i], pairs[i + 1].matches("\\d+") ? (Object) Integer.valueOf(pairs[i + 1]) : pairs[i + 1]);
            }
        }
        // The config is served at getSdkInfo/index.json under the folder root; rewriting the file
        // between starts changes what the running server returns.
        File dir = new File(folder.getRoot(), "getSdkInfo");
        dir.mkdirs();
        Files.write(new File(dir, "index.json").toPath(), json.toString().getBytes("UTF-8"));
        // The server starts once per test and keeps serving the folder, so later serve calls only
        // rewrite the file.
        if (server == null) {
            server = new AdServer(folder.getRoot(), URI.create(BASE).getPort()).start();
        }
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return activity;
    }

    private void runTasks() {
        // The first idle lets the activity queue its tasks, runAll runs them, and the second idle
        // applies the results they posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDialogDownloadsToCleanFolderAndStartsInstaller() throws Exception {
        serve();
        // These are the bytes the download must copy.
        Files.write(new File(folder.getRoot(), "clean.apk").toPath(), "apk-bytes".getBytes());
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本2.0", shadowOf(dialog).getTitle());
        assertEquals("新功能", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        // The APK is saved on external storage as Clean/clean followed by the version number, 2
        // here.
        File apk = new File(Environment.getExternalStorageDirectory(), "Clean/clean2.apk");
        assertEquals("apk-bytes", new String(Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's fileprovider authority, with the
        // external root, rather than a file path.
        assertEquals("content://com.ananas.clean.fileprovider/external/Clean/clean2.apk", install.getData().toString());
    }

    @Test
    public void failedDownloadShowsToastAndStartsNothing() throws Exception {
        // missing.apk is never written to the folder, so the download fails.
        serve("url", BASE + "/missing.apk");
        MainActivity activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed download leaves no partial file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Clean/clean2.apk").exists());
    }

    @Test
    public void isforceZeroOffersCancelOtherwiseCancellingEndsTheApp() throws Exception {
        serve();
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With isforce 0 the negative button exists; clicking it dismisses the dialog without
        // finishing the activity or starting anything.
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runTasks();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another isforce value, 2 here, hides the negative button; cancelling then finishes the
        // activity and calls System.exit(0).
        serve("isforce", "2");
        activity = start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns an exit into a SecurityException, so the
        // exit call shows up as "exit 0" instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored in finally, whether or not the exit came.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServerMissingKeyOrSameVersionShowNoDialog() throws Exception {
        // No server is running yet, so this fetch fails and shows no dialog.
        start();
        // redOutside is dropped, so the whole config must be rejected: no dialog appears and hasAD
        // 1 is not applied.
        serve("hasAD", "1", "hasRed", "1", "redOutside", null);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AdConfig.hasAd());
        // With version 1 no update is offered, yet the complete config's flags are applied.
        serve("hasAD", "1", "version", "1");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AdConfig.hasAd());
    }

    @Test
    public void remoteFlagsPersistAndShowAdButtonOnlyWithHasAdAndHasRed() throws Exception {
        // Each case is hasAD, hasRed and the expected ad icon visibility; only 1 and 1 show the
        // icon.
        int[][] cases = {{1, 1, View.VISIBLE}, {1, 0, View.GONE}, {0, 1, View.GONE}};
        for (int[] c : cases) {
            // A different URL in each case shows that the stored value is the latest one.
            String url = "http://ad.test/" + c[0] + c[1];
            serve("hasAD", "" + c[0], "hasRed", "" + c[1], "redOutside", "1", "redUrl", url, "version", "1");
            start();
            assertEquals(c[0] == 1, AdConfig.hasAd());
            assertEquals(c[1] == 1, AdConfig.hasRed());
            assertTrue(AdConfig.isRedOutside());
            // With the server gone, the next start can only use the flags stored from the earlier
            // fetch.
            server.stop();
            server = null;
            MainActivity next = start();
            assertEquals(c[2], next.findViewById(R.id.iv_clean_advertisement).getVisibility());
            assertEquals(url, AdConfig.getRedUrl());
        }
    }

    @Test
    public void startPostsOneNotificationAndOpenwxSendsMiniProgramRequest() throws Exception {
        // Registers WeChatProvider under the authority that the WeChat SDK queries, so the request
        // it sends is recorded.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // query is static, so it is cleared before this test.
        WeChatProvider.query = null;
        serve("openwx", "1", "version", "1");
        start();
        // The first start only fetches the openwx flag; the request shows up on the next start.
        assertNull(WeChatProvider.query);
        start();
        assertTrue(WeChatProvider.query, WeChatProvider.query.startsWith("/launchWXMiniprogram ")
                && WeChatProvider.query.contains("YOUR_MINI_PROGRAM_ID"));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // There were two starts, yet exactly one notification is present.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("清理大师", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Records the query the WeChat SDK sends to WeChat's provider. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance, not the test.
         */
        static String query;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Stores the path and the selection arguments as one string, for example
            // "/launchWXMiniprogram " followed by the argument list; every other method returns an
            // empty result.
            query = uri.getPath() + " " + Arrays.toString(args);
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
