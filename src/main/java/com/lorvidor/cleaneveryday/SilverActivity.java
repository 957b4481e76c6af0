/*
 * Starts on CleaningFragment in fl_content and replaces it with CleanOverFragment when
 * onCacheCleaned runs. startClean records the size to report, then sets off three steps in order.
 * First SilverCleanTask runs over the memory items, then a reflective freeStorageAndNotify call
 * whose observer is CacheClearObserver, then CacheCleanTask over the cache items.
 */
package com.lorvidor.cleaneveryday;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.fragment.CleaningFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The one-key clean: CleaningFragment lists what can be freed; its clean button kills the listed
 * apps' background processes, has the system trim caches, deletes the apps' cache folders and then
 * shows the clean-over screen with the bytes cleaned.
 */
public class SilverActivity extends FragmentActivity {
    /**
     * Set only by startClean and shown unchanged on the clean-over screen.
     */
    long cleanedSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silver);
        ActivityUtils.setupActivity(this);

        findViewById(R.id.iv_top_back).setOnClickListener(new SilverBackListener(this));
        View adView = findViewById(R.id.iv_clean_advertisement);
        adView.setVisibility(AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
        adView.setOnClickListener(new SilverAdClickListener(this));
        // The "cleaning" tag lets this fragment be found again by tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new CleaningFragment(), "cleaning")
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /** Runs on SilverCleanTask's thread. */
    void clean(String packageName) {
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
    }

    /** The clean button: memory items' processes, then the system's caches, then the cache items' folders. */
    public void startClean(Map memoryItemMap, Map cacheItemMap, long size) {
        cleanedSize = size;
        new SilverCleanTask(this, memoryItemMap).execute();
        try {
            PackageManager pm = getPackageManager();
            // freeStorageAndNotify is not public PackageManager API, so it is found by reflection;
            // requesting Long.MAX_VALUE bytes asks the system to free all the cache it can.
            PackageManager.class.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
                    .invoke(pm, Long.MAX_VALUE, new CacheClearObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new CacheCleanTask(this, cacheItemMap).execute();
    }

    void onCacheCleaned() {
        // No back-stack entry is added, so system back doesn't return to the cleaning list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, CleanOverFragment.newInstance(cleanedSize, "SilverActivity"), "cleanover")
                .commit();
    }
}
