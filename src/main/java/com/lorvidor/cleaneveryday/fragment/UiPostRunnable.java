/*
 * Whatever thread runs this, it hands the grid refresh to the activity's UI thread through a new
 * RefreshRunnable.
 */
package com.lorvidor.cleaneveryday.fragment;

class UiPostRunnable implements Runnable {

    @Override
    public void run() {
        fragment.activity.runOnUiThread(new RefreshRunnable(this));
    }

    final UninstallFragment fragment;

    UiPostRunnable(UninstallFragment fragment) {
        this.fragment = fragment;
    }

}
