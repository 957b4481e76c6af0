/*
 * One-shot global layout listener for the root view of WeChatActivity: on its first layout pass it
 * unregisters itself and does nothing else.
 */
package com.lorvidor.cleaneveryday;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

class WeChatLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WeChatActivity activity;

    WeChatLayoutListener(WeChatActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi") public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions use the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            return;
        }
        activity.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
