/*
 * Sticky service that keeps itself in the foreground. On Android O and later, onCreate creates a
 * notification channel named after the app and starts the foreground with a notification in that
 * channel under id 1. Below O, each onStart goes into the foreground through ForegroundService's
 * helper and then starts ForegroundService, which uses the same notification id 423.
 */
package com.quavidex.cgenie.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;

public class PlayService extends Service {
    String channelID ="1";
    String channelName;

    private static final String TAG = "PlayService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logShow("onStartCommand");
        // The base onStartCommand calls onStart, so this call is what runs the foreground logic
        // below.
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        logShow("onStart");
        // On O and later this branch is skipped because onCreate has already entered the
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ForegroundService.startForeground(this);
            startService(new Intent(this, ForegroundService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logShow("onCreate");

        channelName = CGenieApplication.getInstance().getResources().getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "1" with high importance; the name is read from the app's string
            // resources.
            NotificationChannel chan = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification notification = new Notification.Builder(getApplicationContext(), channelID).build();
            // The notification is built with only the channel id, so it carries no title or text.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logShow("onDestroy");
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private boolean noNull(Object obj) {
        return obj != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
