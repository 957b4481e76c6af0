/*
 * Mirrors the system's active notifications into a static array and broadcasts
 * "update_notification" once changes settle. Connecting, posting and removal all go through
 * scheduleRefresh, which keeps at most one delayed message 0 pending on NLServiceHandler. refresh
 * reads the current list and then sends the broadcast. The control receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.lorvidor.cleaneveryday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Keeps the status bar notifications for the notification cleaner, tells it ("update_notification")
 * when they change, and cancels them all when it asks (NLSCONTROL, command "cancel_all").
 */
public class NLService extends NotificationListenerService {
    private static final long REFRESH_DELAY = 500;
    /**
     * Static so other code can read it through getCurrentNotifications; null until the first
     * refresh.
     */
    private static StatusBarNotification[] currentNotifications;
    private final NLServiceHandler handler = new NLServiceHandler(this);
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cancel_all".equals(intent.getStringExtra("command"))) {
                cancelAllNotifications();
            }
        }
    };

    public static StatusBarNotification[] getCurrentNotifications() {
        return currentNotifications;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(controlReceiver, new IntentFilter("com.lorvidor.cleaneveryday.NLSCONTROL"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        // Drops a pending message so nothing stays queued after the service is gone.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        scheduleRefresh();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        scheduleRefresh();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        scheduleRefresh();
    }

    /** A burst of changes gives one refresh. */
    private void scheduleRefresh() {
        // Removing before sending restarts the wait: changes at 0, 200 and 400 ms leave one
        // message, due at 900 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, REFRESH_DELAY);
    }

    void refresh() {
        currentNotifications = getActiveNotifications();
        sendBroadcast(new Intent("update_notification"));
    }
}
