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
 * Opens the ad URL either in a browser or in WebViewActivity, depending on AdConfig.
 */
class UninstallAdClickListener implements View.OnClickListener {
	final UninstallActivity activity;
	UninstallAdClickListener(UninstallActivity uninstallActivity) {activity=uninstallActivity;}
	public void onClick(View paramView) {
		// Clicks do nothing while ads are disabled.
		if (!AdConfig.hasAd()) {
			return;
		}
		if (AdConfig.isRedOutside()) {
			Intent localIntent = new Intent();    
			localIntent.setAction("android.intent.action.VIEW");    
			localIntent.setData(Uri.parse(AdConfig.getRedUrl()));  
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> localList = activity.getPackageManager()
					.queryIntentActivities(
							localIntent, PackageManager.GET_INTENT_FILTERS);
			int i = localList.size();
			// Prefers the first resolver that is a system app and falls back to index 0. A package
			// that cannot be found is skipped. With no resolvers the intent stays implicit.
			if (i > 0) {
				int idx = 0;//第一个浏览器
				for (int j = 0; j < i; j++) {
					String pkgName = localList.get(j).activityInfo.packageName;
					try {
						ApplicationInfo localAppInfo = activity.getPackageManager()
								.getPackageInfo(pkgName, 0).applicationInfo;//判断是否系统应用
						if ((localAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							idx = j;
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				ResolveInfo ri = localList.get(idx);
				localIntent.setClassName(ri.activityInfo.packageName,
						ri.activityInfo.name);
			}
			activity.startActivity(localIntent);
		} else {//webview
			Intent localIntent = new Intent(
					activity, WebViewActivity.class);
			localIntent.putExtra("_url", AdConfig.getRedUrl());
			localIntent.putExtra("_title", "close");
			activity.startActivity(localIntent);
			// Only the WebView path closes this screen. The browser path leaves it open.
			activity.finish();
		}
	}
}
