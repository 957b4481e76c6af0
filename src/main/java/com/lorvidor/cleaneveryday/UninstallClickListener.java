/*
 * Forwards a view's click to the uninstall activity's onUninstallClick handler.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class UninstallClickListener implements View.OnClickListener {
	final UninstallActivity activity;

	UninstallClickListener(UninstallActivity uninstallActivity) {
		activity = uninstallActivity;
	}

	public void onClick(View v) {
		activity.onUninstallClick();
	}
}
