/*
 * Robolectric tests for InterstitialAd that run it against a real HTTP AdServer on loopback,
 * serving a temporary folder whose getInterstitial/index.json each test can rewrite. A listener
 * records every callback as a word in calls, and a one-shot latch lets load() block until the
 * background load reports either success or failure. Loaded ads are then laid over a bare
 * FragmentActivity and driven by clicks, key events and the paused main looper. tearDown stops the
 * server and resets the static visible flag.
 */
package com.lorvidor.mads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.mads.core.AdStorage;
import com.lorvidor.mads.core.AdStorage.AdItem;
import com.lorvidor.mads.core.SdkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/** InterstitialAd against the stand-in ad server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Anchor with an unquoted href and style and no quote characters, so it survives write's quote
     * swap and sits inside a JSON string unescaped; the show test expects these exact characters
     * back after base64 decoding, and the tap test follows its href.
     */
    private static final String HTML = "<a href=http://ad.test/d style=color:#0a0>50% go</a>";
    /**
     * Written with single quotes; write turns each into a double quote, so no value here may hold
     * a literal apostrophe. There are four items, of types 2, 3, 5 and 1, and the show test
     * expects three pages, so the last item, which has only a url, is expected to give no page.
     */
    private static final String JSON = "{'primaryColor':'#112233','items':["
            + "{'type':2,'images':['ad.png'],'url':'http://ad.test/a'},"
            + "{'type':3,'title':'Card','content':'Text','images':['ad.png'],'icons':['ad.png'],'url':'http://ad.test/b','actionType':2},"
            + "{'type':5,'content':'" + HTML + "','url':'http://ad.test/c'},"
            + "{'type':1,'url':'http://ad.test/e'}]}";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A CopyOnWriteArrayList because listener callbacks may arrive on the loader's thread while
     * the test thread reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Replaced by ad() for every new ad and counted down by either onLoaded or onFailed.
     */
    private CountDownLatch done;
    private AdServer server;
    private File data;
    private FragmentActivity activity;

    @Before public void setUp() throws Exception {
        data = tmp.newFolder("getInterstitial");
        // A relative path, so the tests must run with the project root as working directory.
        Files.copy(Paths.get("stubs/server/data/getInterstitial/ad.png"), data.toPath().resolve("ad.png"));
        write("index.json", JSON);
        // Listens on the port taken from SdkCore.BASE_URL, so the SDK reaches this server with no
        // extra setup.
        server = new AdServer(tmp.getRoot(), URI.create(SdkCore.BASE_URL).getPort()).start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After public void tearDown() {
        server.stop();
        // visible is static; without this reset, a test that leaves an ad showing would start the
        // next test with it still set.
        InterstitialAd.visible = false;
    }

    @Test public void loadAdFetchesParsesDownloadsAndWritesAdData() throws Exception {
        InterstitialAd ad = load();
        assertEquals(List.of("loaded"), calls);
        assertEquals("#112233", ad.adResponse.primaryColor);
        assertNull(ad.adResponse.accentColor);
        assertEquals(4, ad.adResponse.items.size());
        AdItem card = ad.adResponse.items.get(1);
        assertEquals(3, card.type);
        assertEquals("Card", card.title);
        assertEquals("Text", card.content);
        assertEquals("http://ad.test/b", card.url);
        assertEquals(2, card.actionType);
        // Each downloaded image and icon is expected as a non-empty file directly inside the SDK's
        // cache directory, with the item's entry rewritten from the served name to that local
        // path.
        File cache = AdStorage.cacheDir(ad.sdk);
        for (String file : List.of(card.images.get(0), card.icons.get(0))) {
            assertEquals(cache, new File(file).getParentFile());
            assertTrue(new File(file).length() > 0);
        }
        // ad.data in the cache is the file loadCachedAd reads back later.
        assertNotNull(AdStorage.cacheFile("ad.data", cache));
    }

    @Test public void loadAdFailuresCallOnFailed() throws Exception {
        // Three failures in turn, each with a fresh ad and latch: an image the server answers with
        // 404, a body that is not JSON, and no index.json at all (also 404). The expected codes
        // give -2 for a failed fetch or download and -3 for a body that cannot be parsed.
        write("index.json", "{'items':[{'type':2,'images':['gone.png']}]}");
        load();
        write("index.json", "not json");
        load();
        new File(data, "index.json").delete();
        load();
        assertEquals(List.of("failed -2", "failed -3", "failed -2"), calls);
    }

    @Test public void loadCachedAdReadsAdDataOrFailsWithMinusOne() throws Exception {
        load();
        calls.clear();
        // A new ad with no network load reads back what the previous load wrote, including local
        // image paths that still exist.
        InterstitialAd cached = ad();
        cached.loadCachedAd();
        assertEquals(List.of("loaded"), calls);
        assertEquals("Card", cached.adResponse.items.get(1).title);
        assertTrue(new File(cached.adResponse.items.get(1).images.get(0)).isFile());
        calls.clear();
        // Without ad.data the cached load must fail with -1; calls is checked right after the call
        // without waiting on the latch, so loadCachedAd has to report before it returns.
        new File(AdStorage.cacheDir(cached.sdk), "ad.data").delete();
        ad().loadCachedAd();
        assertEquals(List.of("failed -1"), calls);
    }

    @Test public void showDimmedLaysPagesOverActivityAndTurnsThemEverySixSeconds() throws Exception {
        InterstitialAd ad = show();
        assertEquals(List.of("loaded", "shown"), calls);
        assertTrue(InterstitialAd.visible);
        assertSame(activity.findViewById(android.R.id.content), ad.rootLayout.getParent());
        // Dimmed mode gives the overlay a background; showTransparent later is expected to leave
        // it null.
        assertNotNull(ad.rootLayout.getBackground());
        assertEquals(3, ad.pageViews.size());
        assertTrue(texts(ad.pageViews.get(1)).containsAll(List.of("Card", "Text", "点击下载")));
        // Showing is expected to count one impression per card url in the "mads" preferences under
        // "shown_" plus the url.
        assertEquals(1, activity.getSharedPreferences("mads", 0).getInt("shown_http://ad.test/b", 0));
        // The type-5 item's HTML goes into a WebView base64-encoded and must decode to the markup
        // exactly.
        ShadowWebView.LoadData html = shadowOf(views(ad.pageViews.get(2), WebView.class).get(0)).getLastLoadData();
        assertEquals("base64", html.encoding);
        assertEquals(HTML, new String(Base64.decode(html.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(0, ad.viewPager.getCurrentItem());
        // Each six-second step of the clock should turn one page, wrapping from the last back to
        // the first: 0 → 1 → 2 → 0.
        for (int page : new int[] {1, 2, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(page, ad.viewPager.getCurrentItem());
        }
    }

    @Test public void tapOpensUrlAndCallsOnClicked() throws Exception {
        InterstitialAd ad = show();
        // The image page opens its url when tapped as a whole, while the card opens its url
        // through its button.
        ad.pageViews.get(0).performClick();
        assertOpened("http://ad.test/a");
        views(ad.pageViews.get(1), Button.class).get(0).performClick();
        assertOpened("http://ad.test/b");
        WebView web = views(ad.pageViews.get(2), WebView.class).get(0);
        // A link inside the HTML page is caught by the WebViewClient, which returns true and opens
        // the url in a view intent rather than loading it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ad.test/d"));
        assertOpened("http://ad.test/d");
        assertEquals(List.of("loaded", "shown", "clicked", "clicked", "clicked"), calls);
    }

    @Test public void closeButtonAndBackCloseAndTheAdShowsAgain() throws Exception {
        InterstitialAd ad = show();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The close control is found by its label "X" among all buttons in the overlay.
        for (Button b : views(ad.rootLayout, Button.class)) if (b.getText().equals("X")) b.performClick();
        assertEquals(0, content.getChildCount());
        assertFalse(InterstitialAd.visible);
        // The same ad can be shown again after closing, this time with no dim background.
        ad.showTransparent(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.rootLayout.getBackground());
        // Back is sent through the activity, so the overlay must catch the key itself to close.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, content.getChildCount());
        // close on an ad that is already closed must not send onClosed again: the expected list
        // holds exactly two "closed" entries.
        ad.close();
        assertEquals(List.of("loaded", "shown", "closed", "shown", "closed"), calls);
    }

    private InterstitialAd ad() {
        InterstitialAd ad = new InterstitialAd(activity, "key 1", "s1");
        ad.setListener(new InterstitialListener() {
            @Override public void onLoaded() { calls.add("loaded"); done.countDown(); }
            @Override public void onFailed(int code) { calls.add("failed " + code); done.countDown(); }
            @Override public void onClicked() { calls.add("clicked"); }
            @Override public void onShown() { calls.add("shown"); }
            @Override public void onClosed() { calls.add("closed"); }
        });
        // A fresh latch for each ad, so load() waits for this ad's own callback; the field is
        // shared, so only one ad at a time can be awaited.
        done = new CountDownLatch(1);
        return ad;
    }

    private InterstitialAd load() throws Exception {
        InterstitialAd ad = ad();
        ad.loadAd();
        // Fails the test, rather than hanging, if neither onLoaded nor onFailed comes within ten
        // seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return ad;
    }

    private InterstitialAd show() throws Exception {
        InterstitialAd ad = load();
        ad.showDimmed(activity);
        // Runs the posted work that attaches the overlay and sends onShown.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private void write(String name, String text) throws Exception {
        // Overwrites the file, so the server sends the new content on the next request; setUp
        // writes the default JSON this way as well.
        Files.write(new File(data, name).toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private void assertOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Depth-first collection of the view and all of its descendants that have the given type, each
     * parent before its children.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        // The condition checks for ViewGroup on every pass, so for a plain view the loop body
        // never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) texts.add(text.getText().toString());
        return texts;
    }
}
