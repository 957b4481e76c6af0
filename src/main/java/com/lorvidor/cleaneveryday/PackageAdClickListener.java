/*
 * Handles taps on a view of PackageManagerActivity. With ads on, it does one of two things with
 * AdConfig's red URL. It either sends a VIEW intent to another app in a new task, pinned to one
 * resolving activity, or opens WebViewActivity inside the app with that URL. The activity is kept
 * for its PackageManager and to start the intent.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;

import java.util.List;

/**
 * Opens the configured ad link on tap, either in an outside app or in the in-app WebViewActivity,
 * as AdConfig decides.
 */
class PackageAdClickListener implements View.OnClickListener {
    final PackageManagerActivity activity;

    PackageAdClickListener(PackageManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While ads are disabled the tap does nothing.
        if (!AdConfig.hasAd()) {
            return;
        }
        if (AdConfig.isRedOutside()) {
            Intent intent = new Intent();
            // The string is the value of Intent.ACTION_VIEW.
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(AdConfig.getRedUrl()));
            // Starts the target in its own task; setFlags replaces, rather than adds to, any
            // earlier flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Lists every activity that can view the link. When the list is empty the intent stays
            // implicit and is started unchanged.
            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            int count = resolveInfoList.size();
            if (count > 0) {
                // Stays at the first resolver when no system app matches or every lookup fails.
                int index = 0;
                // Scans in the order queryIntentActivities returned; index then picks both the
                // package and the activity name from one entry.
                for (int i = 0; i < count; i++) {
                    String packageName = resolveInfoList.get(i).activityInfo.packageName;
                    try {
                        // A package that can't be found here is skipped, and the search goes on.
                        ApplicationInfo appInfo= activity.getPackageManager().getPackageInfo(packageName,0).applicationInfo;
                        // prefer the first system app that can open the link
                        if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                            // With resolvers [user app, system app, system app], index becomes 1
                            // and the loop stops at the first system app.
                            index = i;
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                // Pins the intent to the chosen activity so no chooser is shown.
                intent.setClassName(resolveInfoList.get(index).activityInfo.packageName, resolveInfoList.get(index).activityInfo.name);
            }

            activity.startActivity(intent);
        } else {
            // This intent names its class, so no resolver lookup is done on this path.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("_url", AdConfig.getRedUrl());
            intent.putExtra("_title", "close");
            activity.startActivity(intent);
        }
    }
}
