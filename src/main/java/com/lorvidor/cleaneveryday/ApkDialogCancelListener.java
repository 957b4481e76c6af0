/*
 * Cancelling the update dialog finishes the task's activity and then ends the whole process with
 * exit status 0.
 */
package com.lorvidor.cleaneveryday;

import android.content.DialogInterface;

class ApkDialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity.UpdateCheckTask task;

    ApkDialogCancelListener(MainActivity.UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.activity.finish();
        System.exit(0);
    }
}
