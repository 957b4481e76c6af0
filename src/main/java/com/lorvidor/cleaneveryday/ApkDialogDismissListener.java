/*
 * Dialog button handler that only closes the dialog, so the update flow stops there with nothing
 * installed or downloaded.
 */
package com.lorvidor.cleaneveryday;

import android.content.DialogInterface;

class ApkDialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity.UpdateCheckTask task;

    ApkDialogDismissListener(MainActivity.UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
