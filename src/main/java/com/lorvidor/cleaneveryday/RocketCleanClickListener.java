/*
 * Click listener that starts the memory clean by calling startClean on the RocketCleanActivity it
 * was built with.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class RocketCleanClickListener implements View.OnClickListener {
    final RocketCleanActivity activity;

    RocketCleanClickListener(RocketCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startClean();
    }
}
