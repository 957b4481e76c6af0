/*
 * Clean button handler for the dialog in WeChatDetailActivity: runs the activity's clean step
 * first, then closes the dialog.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class WeChatDetailCleanListener implements View.OnClickListener {
    final WeChatDetailActivity activity;

    WeChatDetailCleanListener(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onCleanClick();
        activity.dialog.dismiss();
    }
}
