/*
 * Stores the released amount in the activity's releasedMemory, then calls onCleanFinished, so the
 * value is already set when that call runs.
 */
package com.lorvidor.cleaneveryday;

class RocketDelayRunnable implements Runnable {
    final RocketCleanActivity activity;
    final long released;

    RocketDelayRunnable(RocketCleanActivity activity, long released) {
        this.activity = activity;
        this.released = released;
    }

    @Override
    public void run() {
        activity.releasedMemory = released;
        activity.onCleanFinished();
    }
}
