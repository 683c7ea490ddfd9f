/*
 * Posts a minimum-priority notification under a fixed id so that a service is treated as running
 * in the foreground. Any service can pass itself to the static helper, and PlayService does so
 * before starting this service below Android O. When this service is created it calls the helper
 * on itself and stops at once; its onDestroy then calls stopForeground(true), which removes the
 * notification it posted.
 */
package com.quavidex.cgenie.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;

public class ForegroundService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this);
        // Stops right after entering the foreground, so this service lives only long enough to
        // post its notification.
        stopSelf();
    }

    public static void startForeground(Service service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);

        builder.setContentTitle(CGenieApplication.getInstance().getString(R.string.app_name))
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);

        // The id 423 is the same for every service passed in, including this one.
        service.startForeground(423, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
