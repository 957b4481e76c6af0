package com.lorvidor.cleaneveryday;

import android.content.DialogInterface;

class ApkDialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity.UpdateCheckTask holder;

    ApkDialogCancelListener(MainActivity.UpdateCheckTask holder) {
        this.holder = holder;
    }

    /**
     * Cancelling the update dialog finishes the activity and then ends the whole process.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        this.holder.activity.finish();
        System.exit(0);
    }
}
