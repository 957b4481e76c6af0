/*
 * Checks that the advertisement icon on every screen follows AdConfig at tap time. With outside
 * links on, a tap opens the system browser; with them off, it opens WebViewActivity; with ads off,
 * nothing starts. The package manager is seeded with two http viewers so the choice of the system
 * one can be observed. A second test drives WebViewActivity itself: page load, in-page back and
 * the close label.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdLinkTest {
    private static final String URL = "http://ad.test/page";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package with one activity whose filter accepts default-category ACTION_VIEW http
     * intents, so the package can resolve URL; flags decides whether it counts as a system app.
     */
    private ComponentName viewer(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(pkg, pkg + ".View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        return name;
    }

    private Intent tap(View ad) {
        // The empty loop drains activities started earlier, for example during setup, so the next
        // one read is the one this click started, or null if there is none.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ad.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreensAdIconFollowsAdConfig() throws Exception {
        // Two viewers can both handle the URL and only the FLAG_SYSTEM one is expected, so a
        // handler that just picks the first match fails.
        viewer("com.example.aviewer", 0);
        ComponentName system = viewer("com.example.browser", ApplicationInfo.FLAG_SYSTEM);
        // The same intent, with a title and an empty string list, is reused to build all thirteen
        // screens.
        Intent extras = new Intent().putExtra("title", "t").putExtra("data", new ArrayList<String>());
        Class<?>[] screens = {MainActivity.class, PicManagerActivity.class, MusicManagerActivity.class,
                VideoManagerActivity.class, FileManagerActivity.class, ApkManagerActivity.class,
                PackageManagerActivity.class, NotificationManagerActivity.class, WeChatActivity.class,
                WeChatDetailActivity.class, RocketCleanActivity.class, SilverActivity.class, UninstallActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, extras).setup().get();
            // Runs work posted during setup before the icon is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity instanceof UninstallActivity) {
                UninstallTest.scanned((UninstallActivity) activity);
            }
            View ad = activity.findViewById(R.id.iv_clean_advertisement);
            // AdConfig changes after the screen is built and between taps, so the click handler
            // has to read it on each tap instead of capturing it at creation.
            AdConfig.setRedUrl(URL);
            AdConfig.setHasAd(true);
            AdConfig.setRedOutside(true);
            Intent outside = tap(ad);
            assertEquals(screen.getName(), system, outside.getComponent());
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(URL, outside.getDataString());
            AdConfig.setRedOutside(false);
            Intent inside = tap(ad);
            // Inside mode passes the URL and the close title as the _url and _title extras.
            assertEquals(screen.getName(), WebViewActivity.class.getName(), inside.getComponent().getClassName());
            assertEquals(URL, inside.getStringExtra("_url"));
            assertEquals("close", inside.getStringExtra("_title"));
            AdConfig.setHasAd(false);
            assertNull(screen.getName(), tap(ad));
        }
    }

    @Test
    public void webViewLoadsUrlBackGoesBackInPageAndCloseFinishes() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("_url", URL).putExtra("_title", "close");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.wv_content);
        // The page loads on creation from the _url extra, with JavaScript enabled and a
        // WebViewClient set.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getWebViewClient());
        // With history available, back goes back once inside the page and leaves the activity
        // open.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        TextView close = activity.findViewById(R.id.tv_web_close);
        assertEquals("close", close.getText().toString());
        // The close label finishes the activity whatever the page history.
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
