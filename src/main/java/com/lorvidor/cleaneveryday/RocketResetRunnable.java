/*
 * Runnable that sets releasedMemory to zero and then calls onCleanFinished, so that call runs with
 * zero released.
 */
package com.lorvidor.cleaneveryday;

class RocketResetRunnable implements Runnable {
    final RocketCleanActivity activity;

    RocketResetRunnable(RocketCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releasedMemory = 0L;
        activity.onCleanFinished();
    }
}
