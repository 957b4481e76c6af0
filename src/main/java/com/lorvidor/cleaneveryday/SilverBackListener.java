/*
 * Click listener for the back control of SilverActivity; a tap simply finishes that activity.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class SilverBackListener implements View.OnClickListener {
    final SilverActivity activity;

    SilverBackListener(SilverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
