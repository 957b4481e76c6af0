/*
 * Scanning starts in onCreateView on a new thread running CleaningStartRunnable. Results from
 * FileUtils.startScan arrive in onRunningAppsScanned and are moved to the UI thread through
 * progressHandler. addCleanItem runs on the scan thread and blocks for each app until its size
 * callback arrives or 5 s pass. totalSize and categories are shared across these steps:
 * calculateSize grows the total, CleanCompleteTask fills the list and enables the button, and
 * onClick splits the categories by type for SilverActivity.startClean.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.model.JunkCategory;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The one-key clean list. Stage one lists the running user apps with their memory, stage two the
 * user apps' caches; the total grows as each stage ends, and the clean button then hands both
 * lists to SilverActivity.
 */
public class CleaningFragment extends Fragment implements View.OnClickListener {
    CleaningProgressHandler progressHandler = new CleaningProgressHandler(this);
    List<JunkCategory> categories = new ArrayList<JunkCategory>();
    /**
     * The sum in bytes of every batch passed to calculateSize. For example, batches of 1,000 and
     * 2,500 give 3,500.
     */
    long totalSize;
    TextView unitView;
    TextView valueView;
    TextView progressView;
    ImageView iconFirst;
    ImageView iconSecond;
    ImageView iconThird;
    Button cleanButton;
    LinearLayout listLayout;
    /**
     * Kept from onAttach so the scan thread and the task can reach the package manager and the
     * inflater.
     */
    private Context hostContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    Context getHostContext() {
        return hostContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cleaning, container, false);
        valueView = (TextView) root.findViewById(R.id.tv_cleaning_value);
        unitView = (TextView) root.findViewById(R.id.tv_cleaning_unit);
        progressView = (TextView) root.findViewById(R.id.tv_cleaning_progress);
        iconFirst = (ImageView) root.findViewById(R.id.iv_cleaning_first);
        iconSecond = (ImageView) root.findViewById(R.id.iv_cleaning_second);
        iconThird = (ImageView) root.findViewById(R.id.iv_cleaning_third);
        listLayout = (LinearLayout) root.findViewById(R.id.ll_cleaning_list);
        cleanButton = (Button) root.findViewById(R.id.btn_cleaning_clean);
        cleanButton.setOnClickListener(this);
        // Started here, so the scan runs off the UI thread from the moment the view exists.
        new Thread(new CleaningStartRunnable(this)).start();
        return root;
    }

    /** Called by FileUtils.startScan on its thread: stage one goes on on the UI thread. */
    public void onRunningAppsScanned(ArrayList<AppInfo> apps) {
        progressHandler.post(new MemoryBoostRunnable(this, apps));
    }

    /** Adds the items' sizes to the total and returns their sum. */
    long calculateSize(ArrayList<AppInfo> items) {
        long size = 0;
        for (AppInfo item : items) {
            // Sums cacheSize for every batch passed in.
            size += item.cacheSize;
        }
        totalSize += size;
        return size;
    }

    /**
     * On the scan thread: the app's external cache folder, and its cache size from the system,
     * waiting for the answer.
     */
    void addCleanItem(AppInfo appInfo) {
        // The path is only built here. It is not checked to exist.
        appInfo.cacheFile = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + appInfo.packageName + "/cache").getAbsolutePath();
        // The size answer comes back through a callback, so the latch lets this thread wait for
        // it.
        final CountDownLatch answered = new CountDownLatch(1);
        IPackageStatsObserver observer = new CacheSizeObserver(this, appInfo) {
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
                try {
                    super.onGetStatsCompleted(stats, succeeded);
                } finally {
                    // Counted down in finally, so the waiting thread is released even if the
                    // parent callback throws.
                    answered.countDown();
                }
            }
        };
        try {
            PackageManager pm = hostContext.getPackageManager();
            // Called by reflection because getPackageSizeInfo is not in the public PackageManager
            // API.
            PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(pm, appInfo.packageName, observer);
            // Returns after at most 5 seconds, answered or not. The scan then moves on with
            // whatever cacheSize the item holds.
            answered.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateProgressText(String packageName) {
        progressView.setText("正在扫描中:" + packageName);
    }

    @Override
    public void onClick(View v) {
        // Disabled first, so a second tap cannot start the clean twice.
        cleanButton.setEnabled(false);
        HashMap<Integer, AppInfo> memoryItems = new HashMap<Integer, AppInfo>();
        HashMap<Integer, AppInfo> cacheItems = new HashMap<Integer, AppInfo>();
        for (JunkCategory category : categories) {
            (category.getType() == 0 ? memoryItems : cacheItems).putAll(category.getItemMap());
        }
        ((SilverActivity) getActivity()).startClean(memoryItems, cacheItems, totalSize);
    }

    /** Indexes the cache items as the memory ones are, then lists both categories and allows the clean. */
    class CleanCompleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (JunkCategory category : categories) {
                // Only categories without a map get one; any existing map is kept as it is.
                if (category.getItemMap() == null) {
                    HashMap<Integer, AppInfo> itemMap = new HashMap<Integer, AppInfo>();
                    for (int i = 0; i < category.getItems().size(); i++) {
                        // Keys are positions in getItems, from 0 up.
                        itemMap.put(i, category.getItems().get(i));
                    }
                    category.setItemMap(itemMap);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LayoutInflater inflater = LayoutInflater.from(hostContext);
            for (JunkCategory category : categories) {
                // Each category gets a header row without an icon, followed by one row per item.
                addRow(inflater, null, category.getName(), category.getSize());
                for (AppInfo item : category.getItems()) {
                    addRow(inflater, item.icon, item.appName, item.cacheSize);
                }
            }
            progressView.setText(R.string.cleaning_done);
            cleanButton.setEnabled(true);
        }

        private void addRow(LayoutInflater inflater, byte[] icon, String name, long size) {
            View row = inflater.inflate(R.layout.cleaning_item, listLayout, false);
            ImageView iconView = (ImageView) row.findViewById(R.id.iv_cleaning_icon);
            // A null icon hides the image view, as for the header rows.
            if (icon == null) {
                iconView.setVisibility(View.GONE);
            } else {
                // The icon is held as encoded bytes and decoded for each row.
                iconView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
            }
            ((TextView) row.findViewById(R.id.tv_cleaning_name)).setText(name);
            ((TextView) row.findViewById(R.id.tv_cleaning_size)).setText(FileUtils.formatSize(size));
            listLayout.addView(row);
        }
    }
}
