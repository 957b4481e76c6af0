/*
 * Loads and shows full-screen overlay ads. loadAd fetches ad data on a new thread, or loadCachedAd
 * reads it from the cache file; both store it in adResponse and notify the listener.
 * showTransparent or showDimmed then posts LayoutAdsRunnable, which uses the create methods to
 * build one page per item and calls buildPager to add the overlay with its pager and close button.
 * The static visible flag blocks new loads and shows for every instance until close removes the
 * overlay and stops auto-scrolling.
 */
package com.lorvidor.mads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.DensityUtils;

import com.lorvidor.mads.core.AdStorage;
import com.lorvidor.mads.core.AdStorage.AdItem;
import com.lorvidor.mads.core.AdSdk;
import com.lorvidor.mads.core.SdkCore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 穿屏弹框广告
 */
public class InterstitialAd {
    /**
     * Read only in buildPager, so it must be set before the overlay is built.
     */
    public boolean transparentBackground; // 背景为透明色
    public FrameLayout rootLayout;
    public FrameLayout contentLayout;
    /**
     * Pager size in pixels, -1 until a layout pass sets it; LayoutAdsRunnable resets both and each
     * image or HTML page overwrites them, so the last such page decides the size.
     */
    public int pagerWidth;
    public int pagerHeight;
    public ViewPager viewPager;
    /**
     * Built in the constructor with the no-argument Handler constructor, so the constructing
     * thread must have a Looper, and scroll messages run on that thread.
     */
    public Handler scrollHandler;
    /**
     * One view per shown ad item, rebuilt on every layout pass and read live by the pager adapter.
     */
    public List<View> pageViews;

    public InterstitialListener listener;
    public Context context;
    public AdSdk sdk;
    public String url;
    public AdStorage adResponse;

    /**
     * Milliseconds between automatic page turns.
     */
    public final long autoScrollDelay = 6000;
    /**
     * Message code for auto-scroll; the same code is used for posting, matching and removing.
     */
    public final int scrollMessage = 0;

    /**
     * Static, so it is shared by every instance: while any interstitial is shown, no instance
     * loads or shows another.
     */
    public static boolean visible = false;

    /**
     * 弹窗广告初始化
     */
    public InterstitialAd(Context context, String appKey, String slotId) {
        this.context = context;
        // Endpoint used by LoadAdRunnable, the SDK base URL followed by /getInterstitial/.
        this.url = String.format("%s/getInterstitial/", SdkCore.BASE_URL);
        this.sdk = null;
        this.listener = null;
        this.adResponse = null;
        this.scrollHandler = new AutoScrollHandler(this);

        this.transparentBackground = false;
        this.rootLayout = null;
        this.contentLayout = null;
        this.pagerWidth = -1;
        this.pagerHeight = -1;
        this.viewPager = null;
        this.pageViews = new ArrayList<>();

        // Density setup comes before any toPx call made while building views.
        DensityUtils.initDensity();
        this.sdk = new AdSdk(context);
        this.sdk.init(appKey, slotId);
    }

    /**
     * 设置弹框广告浮层回调
     */
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * 加载弹框广告
     */
    public void loadAd() {
        // Each call that passes this check starts a new thread; concurrent loads are not merged,
        // and each one overwrites adResponse.
        if (visible) return; // 广告展示中

        Thread thread = new Thread(new LoadAdRunnable(this));
        thread.start();
    }

    /**
     * 关闭弹框广告
     */
    public void close() {
        // The flag is cleared and scrolling stopped even when nothing was built, but onClosed is
        // only sent when a pager existed.
        visible = false;
        scrollHandler.removeMessages(scrollMessage);
        if (viewPager == null) return;

        // 回调消失状态
        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        // Clearing these lets a later show build a fresh overlay instead of reusing the removed
        // one.
        rootLayout = null;
        contentLayout = null;
        viewPager = null;
        if (listener != null) listener.onClosed();
    }

    /**
     * 加载本地缓存广告
     */
    public void loadCachedAd() {
        if (visible) return; // 广告展示中
        // Looks for the cached file named ad.data in the SDK's cache directory.
        File file = AdStorage.cacheFile("ad.data", AdStorage.cacheDir(sdk));
        if (file == null) {
            // A missing cache file is reported as error code -1 without reading anything.
            if (listener != null) listener.onFailed(-1);
            return;
        }

        AdStorage.read(file, new AdFileCallback(this));
    }

    /**
     * 透明背景展示广告素材
     */
    public void showTransparent(Activity activity) {
        // An existing pager means the overlay is already built, so the call is ignored.
        if (viewPager != null) return;
        transparentBackground = true;
        displayOnUiThread(activity);
    }

    /**
     * 展示半透明黑色背景的广告素材
     */
    public void showDimmed(Activity activity) {
        if (viewPager != null) return;
        transparentBackground = false;
        displayOnUiThread(activity);
    }

    // 在 UI 线程展示
    public void displayOnUiThread(Activity activity) {
        // Nothing is shown without loaded data holding at least one item.
        if (adResponse == null || adResponse.items.size() == 0) return;
        if (visible) return;
        // View building must run on the UI thread, so the layout work is posted there.
        activity.runOnUiThread(new LayoutAdsRunnable(this, activity));
    }

    // 创建 Html 广告素材布局
    public View createHtmlView(Activity activity, AdItem adData) {
        // Empty content yields no page, so LayoutAdsRunnable skips this item.
        if (adData.content.length() == 0) return null;

        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);

        // 浮层 Html 广告
        WebView webView = new WebView(context);
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new AdWebViewClient(this, adData, activity));
        webView.setWebChromeClient(new WebChromeClient());
        // base64，使 # 和 % 等字符原样显示
        webView.loadData(Base64.encodeToString(adData.content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "text/html;charset=UTF-8", "base64");
        layout.addView(webView);

        // Same size LayoutAdsRunnable sets by default: screen width minus 30 dp, half the screen
        // height.
        pagerWidth = sdk.screenWidth - DensityUtils.toPx(30f);
        pagerHeight = sdk.screenHeight / 2;
        return layout;
    }

    // 配置轮播视图并显示
    public ViewPager buildPager(Activity activity) {
        // Returns the existing pager so a second layout pass does not add another overlay.
        if (viewPager != null) return viewPager;

        // 背景容器布局
        rootLayout = new FrameLayout(activity);
        if (!transparentBackground) {
            rootLayout.setBackgroundColor(Color.BLACK);
            // Alpha 200 of 255 dims the activity behind the overlay.
            rootLayout.getBackground().setAlpha(200);
            // A click listener makes the backdrop clickable, so taps on it are consumed instead of
            // reaching the activity beneath.
            rootLayout.setOnClickListener(new NoOpClickListener(this));
        }
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.CENTER;
        activity.addContentView(rootLayout, rootParams);
        // The root takes focus so key events reach BackKeyListener.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();
        rootLayout.setOnKeyListener(new BackKeyListener(this));

        contentLayout = new FrameLayout(activity);
        // The content box uses the pager size computed during the layout pass; the pager is added
        // with this same params object, so it gets the same size.
        rootParams = new FrameLayout.LayoutParams(
                pagerWidth,
                pagerHeight,
                1);
        rootParams.gravity = Gravity.CENTER;
        rootLayout.addView(contentLayout, rootParams);

        // 多广告轮播浮层
        viewPager = new ViewPager(activity);
        contentLayout.addView(viewPager, rootParams);
        // Same logic as BannerPagerAdapter, but read from this ad's pageViews.
        viewPager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return pageViews.size();
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });

        // 关闭按钮
        Button closeButton = new Button(activity);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setText("X");
        closeButton.setBackgroundColor(Color.parseColor("#64000000"));
        closeButton.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                DensityUtils.toPx(30f),
                DensityUtils.toPx(30f));
        // Placed in the top-right corner, and added after the pager so it is drawn on top of the
        // pages.
        buttonParams.gravity = Gravity.RIGHT;
        contentLayout.addView(closeButton, buttonParams);
        closeButton.setOnClickListener(new CloseClickListener(this));
        return viewPager;
    }

    // 创建图片广告布局
    public View createImageView(Activity activity, AdItem adData) {
        // Only the first image path is used; a missing path or a file that does not decode gives
        // no page.
        if (adData.images.size() == 0) return null;
        String fileName = adData.images.get(0);
        if (fileName.length() == 0) return null;
        Bitmap image = BitmapFactory.decodeFile(fileName);
        if (image == null) return null;

        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);

        // 浮层广告
        ImageView bgImage = new ImageView(activity);
        bgImage.setImageBitmap(image);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        bgImage.setLayoutParams(imageParams);
        layout.addView(bgImage);

        // 广告点击
        layout.setOnClickListener(new ImageClickListener(this, adData, activity));
        // The same shared touch listener is attached to every clickable ad page.
        layout.setOnTouchListener(AdStorage.touchListener);

        int width = sdk.screenWidth - DensityUtils.toPx(30f);
        pagerWidth = width;
        // The height keeps the image's aspect ratio at the pager width, using integer maths with
        // the multiply first: a 600x400 image at width 1050 gives 400*1050/600 = 700.
        pagerHeight = image.getHeight() * width / image.getWidth();
        return layout;
    }

    // 绘制卡片广告
    public View createCardView(Activity activity, AdItem adData) {
        if (adData.images.size() == 0) return null;
        String fileName = adData.images.get(0);
        if (fileName.length() == 0) return null;
        Bitmap image = BitmapFactory.decodeFile(fileName);
        if (image == null) return null;

        // 广告图标
        Bitmap icon = null;
        // The icon is optional; if it cannot be loaded, the logo falls back to the main image
        // below.
        if (adData.icons.size() > 0) icon = BitmapFactory.decodeFile(adData.icons.get(0));

        // 卡片布局
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // 广告logo
        LinearLayout logoLayout = new LinearLayout(activity);
        logoLayout.setPadding(DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f));
        // The theme colour from the response is used when present, otherwise the fixed default.
        String color = adResponse.primaryColor;
        if (color != null) logoLayout.setBackgroundColor(Color.parseColor(color));
        if (color == null) logoLayout.setBackgroundColor(Color.parseColor("#347ed4")); // 主题底色
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(logoLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.toPx(70f)));

        // 图标内容
        ImageView logoImage = null;
        // The second branch always holds here because an empty image list already returned, so the
        // logo always shows the icon or the main image.
        if (icon != null) {
            logoImage = new ImageView(activity);
            logoImage.setImageBitmap(icon);
        } else if (adData.images.size() > 0) {
            logoImage = new ImageView(activity);
            logoImage.setImageBitmap(image);
        }
        if (logoImage != null) {
            logoLayout.addView(logoImage, new LinearLayout.LayoutParams(
                    DensityUtils.toPx(50f),
                    DensityUtils.toPx(50f)));
        }

        // 广告标题
        TextView titleLabel = new TextView(activity);
        titleLabel.setPadding(20, 0, 0, 0);
        titleLabel.setText(adData.title);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(20);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        logoLayout.addView(titleLabel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f));

        // 描述内容
        LinearLayout infoLayout = new LinearLayout(activity);
        infoLayout.setPadding(DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f));
        layout.addView(infoLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f));

        // 广告描述
        TextView infoLabel = new TextView(context);
        infoLabel.setText(adData.content);
        infoLabel.setTextColor(Color.parseColor("#8c8c8c"));
        infoLabel.setTextSize(16);
        infoLayout.addView(infoLabel);

        // 查看详情
        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setPadding(DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f), DensityUtils.toPx(10f));
        buttonLayout.setGravity(Gravity.CENTER);
        layout.addView(buttonLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.toPx(60f)));

        Button button = new Button(activity);
        // The label depends on actionType, with 2 picking the download text.
        button.setText(adData.actionType == 2 ? "点击下载" : "查看详情");
        color = adResponse.accentColor;
        if (color != null) button.setBackgroundColor(Color.parseColor(color));
        if (color == null) button.setBackgroundColor(Color.parseColor("#347ed4"));
        button.setTextColor(Color.WHITE);
        buttonLayout.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Both the whole card and its button open the ad; the card does not change the pager size,
        // so the reset default or an earlier page's size applies.
        layout.setOnClickListener(new LayoutClickListener(this, adData, activity));
        layout.setOnTouchListener(AdStorage.touchListener);
        button.setOnClickListener(new ButtonClickListener(this, adData, activity));
        return layout;
    }

    // 类型 1 的广告不生成视图
    public View createEmptyView(Activity activity, AdItem adData) {
        // Returning null drops type 1 items from the carousel.
        return null;
    }
}
