package com.lorvidor.cleaneveryday;

import android.view.View;

/**
 * Only closes the dialog. No clean or export runs.
 */
class WeChatDetailCloseListener implements View.OnClickListener {
    final WeChatDetailActivity activity;

    WeChatDetailCloseListener(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
