package com.lorvidor.cleaneveryday;

/**
 * Ends a clean and reports the released amount given at construction.
 */
class RocketDelayRunnable implements Runnable {
    final RocketCleanActivity activity;
    final long time;

    RocketDelayRunnable(RocketCleanActivity activity, long time) {
        this.activity = activity;
        this.time = time;
    }

    @Override
    public void run() {
        activity.releasedMemory = time;
        activity.onCleanFinished();
    }
}
