/*
 * Opens the red ad link when the uninstall screen's ad image is tapped, and does nothing if ads
 * are off. An outside link goes to a handler chosen from the activities that accept the URL,
 * preferring the first system app. Otherwise the link opens in the in-app web view and the
 * uninstall screen closes.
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

class UninstallAdClickListener implements View.OnClickListener {
	final UninstallActivity activity;
	UninstallAdClickListener(UninstallActivity uninstallActivity) {activity=uninstallActivity;}
	public void onClick(View v) {
		if (!AdConfig.hasAd()) {
			return;
		}
		if (AdConfig.isRedOutside()) {
			Intent intent = new Intent();    
			intent.setAction("android.intent.action.VIEW");    
			intent.setData(Uri.parse(AdConfig.getRedUrl()));  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> resolveInfoList = activity.getPackageManager()
					.queryIntentActivities(
							intent, PackageManager.GET_INTENT_FILTERS);
			int count = resolveInfoList.size();
			if (count > 0) {
				// Stays at the first handler when no system app is found or every package lookup
				// fails.
				int idx = 0;//第一个浏览器
				for (int j = 0; j < count; j++) {
					String pkgName = resolveInfoList.get(j).activityInfo.packageName;
					try {
						ApplicationInfo appInfo = activity.getPackageManager()
								.getPackageInfo(pkgName, 0).applicationInfo;//判断是否系统应用
						// A set system flag selects this handler and stops the search.
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							idx = j;
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				ResolveInfo ri = resolveInfoList.get(idx);
				intent.setClassName(ri.activityInfo.packageName,
						ri.activityInfo.name);
			}
			activity.startActivity(intent);
		} else {//webview
			Intent intent = new Intent(
					activity, WebViewActivity.class);
			intent.putExtra("_url", AdConfig.getRedUrl());
			intent.putExtra("_title", "close");
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
