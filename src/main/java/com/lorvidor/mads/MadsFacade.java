/*
 * Gives the host app two static entry points that share no state. One downloads the remote
 * configuration text from SdkCore.BASE_URL and returns null on any failure. The other posts a
 * notification that shows the app's own icon and label and opens its launcher activity when
 * tapped.
 */
package com.lorvidor.mads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorvidor.mads.core.SdkCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用调用广告库的入口：远程配置（SDK 信息）与默认通知
 */
public class MadsFacade {
    /**
     * A fixed ID means each call to showDefaultNotification replaces the earlier notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    // 请求 BASE_URL/getSdkInfo/ 的配置 JSON，任何失败返回 null
    public static String getSdkInfo(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SdkCore.BASE_URL + "/getSdkInfo/").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null before the body is read, so callers cannot
            // tell a server error from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // 发送应用通知（应用图标与名称），点击打开应用
    public static void showDefaultNotification(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        // A tap on the notification starts the launch intent of this app's own package.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(info.icon)
                .setContentTitle(packageManager.getApplicationLabel(info))
                .setContentIntent(contentIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
