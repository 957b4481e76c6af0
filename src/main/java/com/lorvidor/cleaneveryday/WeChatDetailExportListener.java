/*
 * Confirm button of WeChatDetailActivity's export dialog, reaching the open dialog through the
 * activity's shared dialog field.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class WeChatDetailExportListener implements View.OnClickListener {
    final WeChatDetailActivity activity;

    WeChatDetailExportListener(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the export first, then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        activity.onExportClick();
        activity.dialog.dismiss();
    }
}
