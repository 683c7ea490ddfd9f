/*
 * Receives the broadcasts scheduled by DeviceAlarmMananger. An alarm action reports an alarmClock
 * trigger with its id through the gateway and unmutes the device if it is muted; a message action
 * forwards its msgId to DeviceController as an empty message.
 */
package com.alibaba.ailabs.custom.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.event.TriggerEventParams;
import com.alibaba.ailabs.custom.util.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("alarm".equals(action)) {
            String id = intent.getStringExtra("id");
            LogUtils.d("trigger alarm, id:" + id);
            TriggerEventParams feedbackParams = new TriggerEventParams();
            feedbackParams.setTriggerType("alarmClock");
            feedbackParams.setTriggerId(id);
            GatewayBridge.getInstance().sendSysTextFrame(feedbackParams);

            boolean isMute = AudioController.getInstance().isMute();
            if(isMute) {
                DeviceController.getInstance().setMute(false);
            }
        } else if("message".equals(action)) {
            // A missing msgId yields -1, which is still sent as the message code.
            int msgId = intent.getIntExtra("msgId", -1);
            DeviceController.getInstance().sendEmptyMessage(msgId);
        }
    }
}
