/*
 * Handles a tap on the ad button of RocketCleanActivity by opening AdConfig.getRedUrl, either in
 * an outside app or in WebViewActivity; it does nothing when hasAd is false.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;

import java.util.List;

class RocketAdClickListener implements View.OnClickListener {
    final RocketCleanActivity activity;

    RocketAdClickListener(RocketCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!AdConfig.hasAd())
            return;
        // When isRedOutside is true, an outside app that can view the URL is chosen; otherwise the
        // in-app WebViewActivity gets the URL as _url and close as _title.
        if (AdConfig.isRedOutside()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AdConfig.getRedUrl()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> ls = activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            int len = ls.size();
            int defaultIndex = 0;
            // Picks the first resolver whose app has FLAG_SYSTEM set, and a package that cannot be
            // found is skipped. Example: a non-system browser at 0 and a system one at 1 gives
            // index 1; with no system app the index stays 0.
            if (len > 0) {
                //优先使用系统自带的应用打开
                for (int i = 0; i < len; i++) {
                    ResolveInfo res = ls.get(i);
                    String packageName = res.activityInfo.packageName;
                    try {
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                        ApplicationInfo ai = packageInfo.applicationInfo;
                        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                            defaultIndex = i;
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                intent.setClassName(ls.get(defaultIndex).activityInfo.packageName, ls.get(defaultIndex).activityInfo.name);
            }
            // When no activity resolves, the intent stays implicit and is started as it is.
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("_url", AdConfig.getRedUrl());
            intent.putExtra("_title", "close");
            activity.startActivity(intent);
        }
    }
}
