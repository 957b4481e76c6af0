package com.lorvidor.cleaneveryday;

import android.view.View;

/**
 * Only closes the dialog. No clean or export runs.
 */
class WeChatDetailHideListener implements View.OnClickListener {
    final WeChatDetailActivity activity;

    WeChatDetailHideListener(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
