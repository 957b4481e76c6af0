/*
 * Receives the package manager's cache-clear callback for an activity; the completion method
 * ignores its result and does nothing.
 */
package com.lorvidor.cleaneveryday;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

class CacheClearObserver extends IPackageDataObserver.Stub {
	final SilverActivity activity;

	CacheClearObserver(SilverActivity silverActivity) {
		activity = silverActivity;
	}

	public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
	}
}
