/*
 * AppFragment goes into the pb_uninstall_loading container first. onUninstallClick later casts
 * whatever fragment is in that container to UninstallFragment, so AppFragment must have been
 * replaced by then. The tv_uninstall_back view finishes the activity.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.AppFragment;
import com.lorvidor.cleaneveryday.fragment.UninstallFragment;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * The software manager: AppFragment scans the installed apps in pb_uninstall_loading, UninstallFragment
 * then lists them there, and the button asks the system to uninstall the selected ones.
 */
public class UninstallActivity extends FragmentActivity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall);
		ActivityUtils.setupActivity(this);

		findViewById(R.id.tv_uninstall_back).setOnClickListener(this);
		// The icon shows only when both AdConfig flags are on; its listener is set either way.
		int visibility = (AdConfig.hasAd() && AdConfig.hasRed()) ? View.VISIBLE : View.GONE;
		findViewById(R.id.iv_clean_advertisement).setVisibility(visibility);
		findViewById(R.id.iv_clean_advertisement).setOnClickListener(new UninstallAdClickListener(this));
		findViewById(R.id.btn_uninstall).setOnClickListener(new UninstallClickListener(this));

		// This container id is the one onUninstallClick looks up.
		getSupportFragmentManager().beginTransaction().replace(R.id.pb_uninstall_loading, new AppFragment()).commit();
	}

	public void onClick(View v) {
		finish();
	}

	/** Starts the system's uninstall dialog once for each selected app. */
	void onUninstallClick() {
		UninstallFragment fragment = (UninstallFragment) getSupportFragmentManager()
				.findFragmentById(R.id.pb_uninstall_loading);
		// An empty selection starts nothing; each startActivity returns at once, so the requests
		// don't wait for earlier answers.
		for (AppInfo appInfo : fragment.selectedItems.values()) {
			// ACTION_DELETE takes the app to remove from a package: URI built from its package
			// name.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appInfo.packageName)));
		}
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
}
