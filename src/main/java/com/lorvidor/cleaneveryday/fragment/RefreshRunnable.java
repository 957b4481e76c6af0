/*
 * Redraws the uninstall fragment's grid from its current appList; UiPostRunnable queues it on the
 * UI thread.
 */
package com.lorvidor.cleaneveryday.fragment;

class RefreshRunnable implements Runnable {

    @Override
    public void run() {
        UninstallFragment fragment = uiPostRunnable.fragment;
        fragment.refreshGV(fragment.appList);
    }

    final UiPostRunnable uiPostRunnable;


    RefreshRunnable(UiPostRunnable uiPostRunnable) {

        this.uiPostRunnable = uiPostRunnable;

    }

}
