/*
 * Opens the notification-clearing screen with either a permission-request fragment or the
 * notification fragment, depending on whether this app is listed as an enabled notification
 * listener. The static check reads a context that onCreate sets, so it must not run before an
 * instance has been created. The ad image's visibility is set once from the ad config, and
 * analytics sessions follow resume and pause.
 */
package com.lorvidor.cleaneveryday;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.AccessPermissionFragment;
import com.lorvidor.cleaneveryday.fragment.NotificationManagerFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class NotificationManagerActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate to the newest instance; it is null before then, and the static check
	 * dereferences it.
	 */
	public static Context appContext;
	private TextView titleTxt;
	private boolean notificationAccessGranted;

	public static boolean isNotificationAccessEnabled() {
		boolean isPermissionOn = false;
		String pkgName = appContext.getPackageName();
		// The setting holds flattened component names joined by colons, e.g.
		// "a.b/.Listener:c.d/.Service"; only each entry's package part is compared with ours.
		String flatName = Settings.Secure.getString(appContext.getContentResolver(), "enabled_notification_listeners");
		if (TextUtils.isEmpty(flatName))
			return isPermissionOn;
		String[] names = flatName.split(":");
		for (int i = 0; i < names.length; i++) {
			ComponentName cn = ComponentName.unflattenFromString(names[i]);
			if ((cn != null) && (TextUtils.equals(pkgName, cn.getPackageName())))
				return true;
		}
		return isPermissionOn;
	}

	public void onClick(View v) {
		// The title text also works as the back control.
		if (v.getId() == R.id.junk_title_txt) {
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificationmanager);
		ActivityUtils.setupActivity(this);

		appContext = this;

		titleTxt = (TextView) findViewById(R.id.junk_title_txt);
		titleTxt.setText("通知栏清理");
		titleTxt.setOnClickListener(this);

		// The fragment is chosen only here, so the choice is made once per creation.
		this.notificationAccessGranted = isNotificationAccessEnabled();
		//未授权
		if (!this.notificationAccessGranted) {
			AccessPermissionFragment accessFragment = AccessPermissionFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, accessFragment, "acccessFragmentTag").commit();
		} else {
			NotificationManagerFragment notificationFragment = NotificationManagerFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, notificationFragment, "nmFragmentTag").commit();
		}

		int visibility = (AdConfig.hasAd() && AdConfig.hasRed()) ? View.VISIBLE : View.GONE;
		findViewById(R.id.iv_clean_advertisement).setVisibility(visibility);
		findViewById(R.id.iv_clean_advertisement).setOnClickListener(new NotificationManagerAdClickListener(this));
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
