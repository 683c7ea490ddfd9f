/*
 * Schedules and cancels exact wall-clock alarms through Android's AlarmManager, each delivered as
 * a broadcast to AlarmReceiver. Alarms keyed by a string id carry the alarm action and an id
 * extra; alarms keyed by an integer message id carry the message action and a msgId extra. Each
 * remove method rebuilds the same intent and request code as its add method, which is how cancel
 * finds the pending intent to drop.
 */
package com.alibaba.ailabs.custom.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.ailabs.custom.util.SystemInfo;

import java.util.Calendar;

public class DeviceAlarmMananger {

    /**
     * Created lazily by getInstance under a class lock.
     */
    private static DeviceAlarmMananger instance;

    private DeviceAlarmMananger() {

    }

    public static DeviceAlarmMananger getInstance() {
        if(instance == null) {
            synchronized (DeviceAlarmMananger.class) {
                if(instance == null) {
                    instance = new DeviceAlarmMananger();
                }
            }
        }
        return instance;
    }

    public void addAlarm(String id, Calendar c) {
        Intent intent = new Intent(SystemInfo.getContext(), AlarmReceiver.class);
        intent.setAction("alarm");
        intent.putExtra("id", id);
        // The id doubles as the request code, so it must parse as an int or NumberFormatException
        // is thrown. Adding the same id again replaces the earlier alarm, since
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent and AlarmManager drops an alarm
        // already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SystemInfo.getContext(),
                Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)SystemInfo.getContext().getSystemService(Context.ALARM_SERVICE);
        // From API 19 set may be deferred by the system, so setExact keeps the requested time
        // there; on older releases set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }
    }

    public void addAlarm(int msgId, Calendar c) {
        Intent intent = new Intent(SystemInfo.getContext(), AlarmReceiver.class);
        intent.setAction("message");
        intent.putExtra("msgId", msgId);
        // Alarm ids and message ids share the request code space, but their different actions keep
        // the PendingIntents distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SystemInfo.getContext(),
                msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)SystemInfo.getContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }
    }

    public void removeAlarm(String id) {
        Intent intent = new Intent(SystemInfo.getContext(), AlarmReceiver.class);
        intent.setAction("alarm");
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SystemInfo.getContext(),
                Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)SystemInfo.getContext().getSystemService(Context.ALARM_SERVICE);
        // Matching ignores extras and uses action, component and request code, so only the alarm
        // action and the id-derived request code must agree with addAlarm.
        am.cancel(pendingIntent);
    }

    public void removeAlarm(int msgId) {
        Intent intent = new Intent(SystemInfo.getContext(), AlarmReceiver.class);
        intent.setAction("message");
        intent.putExtra("msgId", msgId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SystemInfo.getContext(),
                msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)SystemInfo.getContext().getSystemService(Context.ALARM_SERVICE);
        // Cancels the message alarm set with the same msgId; if none was set, nothing matches and
        // nothing changes.
        am.cancel(pendingIntent);
    }
}
