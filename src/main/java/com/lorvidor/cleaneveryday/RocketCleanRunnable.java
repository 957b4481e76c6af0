/*
 * Runnable that calls FileUtils.cleanMemory with true, passing the held RocketCleanActivity as
 * both its first and third argument.
 */
package com.lorvidor.cleaneveryday;

import com.lorvidor.cleaneveryday.version.FileUtils;

class RocketCleanRunnable implements Runnable {
    final RocketCleanActivity activity;

    RocketCleanRunnable(RocketCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileUtils.cleanMemory(activity, true, activity);
    }
}
