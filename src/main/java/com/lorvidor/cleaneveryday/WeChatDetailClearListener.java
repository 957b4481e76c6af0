package com.lorvidor.cleaneveryday;

import android.view.View;

class WeChatDetailClearListener implements View.OnClickListener {
    final WeChatDetailActivity activity;

    WeChatDetailClearListener(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the clear action first, then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        activity.onClearClick();
        activity.dialog.dismiss();
    }
}
