/*
 * Applies a data sync pushed from the cloud. deal pauses current audio, reports success back
 * through the gateway, and then, only for alarm clock data, walks the dataContent array to add or
 * delete device alarms by item id. Each added alarm comes from the item's cron string, which
 * getCalendar turns into the next occurrence of that time of day in GMT+8 before
 * DeviceAlarmMananger schedules it.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.core.DeviceAlarmMananger;
import com.alibaba.ailabs.custom.core.GatewayBridge;
import com.alibaba.ailabs.custom.event.OnlineDataSyncFeedbackParams;
import com.alibaba.ailabs.custom.util.DateUtils;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OnlineDataSyncCommand extends BaseCommand {

    private static final String DATA_TYPE_ALARM = "alarmClockData";
    /**
     * Payload taken once in the constructor; deal reads dataType, dataSyncType and dataContent
     * from it, so a command without a payload fails only when deal runs.
     */
    JSONObject payload;

    public OnlineDataSyncCommand(JSONObject jsonObject) {
        super(jsonObject);
        payload = jsonObject.getJSONObject(CommandAttr.payload.name());
    }

    @Override
    public boolean deal(int sessionId) {
        JSONObject loggerInfo = new JSONObject();
        loggerInfo.put("audioType", "mp3");
        loggerInfo.put("commandId", this.getCommandId());
        MediaOutputBridge.getInstance().setLoggerInfo(loggerInfo);

        // Regular playback is suspended and one-shot audio stopped before the sync is processed.
        MediaOutputBridge.getInstance().suspendAudioPlaying();
        MediaOutputBridge.getInstance().stopOneshotAudioPlaying();

        String dataType = payload.getString("dataType");
        String dataSyncType = payload.getString("dataSyncType");
        JSONArray dataContent = payload.getJSONArray("dataContent");

        OnlineDataSyncFeedbackParams params = new OnlineDataSyncFeedbackParams();
        params.setDataType(dataType);
        params.setDataSyncType(dataSyncType);
        // The result is fixed at success and sent before any alarm is touched, so a failure in the
        // loop below is not reflected in the feedback.
        params.setDataSyncResult("success");
        GatewayBridge.getInstance().sendSysTextFrame(params);

        // Other data types end here, after the feedback has been sent.
        if(!DATA_TYPE_ALARM.equals(dataType)) return true;

        if(dataContent == null || dataContent.size() == 0) return true;
        for (int i = 0; i < dataContent.size(); ++i) {
            JSONObject item = dataContent.getJSONObject(i);
            String id = item.getString("id");
            // Sync types other than add and delete leave every item untouched.
            if("add".equals(dataSyncType)) {
                String cron = item.getString("cron");
                // Only the first three space-separated fields are read, as seconds, minutes and
                // hours; for example "0 30 7 * * ?" gives 07:30:00. Later fields are ignored, so
                // only the single next occurrence is scheduled.
                String[] ar = cron.split(" ");
                int second, minute, hour;
                second = Integer.parseInt(ar[0]);
                minute = Integer.parseInt(ar[1]);
                hour = Integer.parseInt(ar[2]);
                DeviceAlarmMananger.getInstance().addAlarm(id, getCalendar(hour, minute, second));
            } else if("delete".equals(dataSyncType)) {
                DeviceAlarmMananger.getInstance().removeAlarm(id);
            }
        }
        return true;
    }

    /**
     * Returns the next instant at h:m:s, today when that time is still ahead, otherwise the same
     * time tomorrow.
     */
    private Calendar getCalendar(int h, int m, int s) {
        Calendar cal = Calendar.getInstance();
        // The zone is set before loading the current instant, so the fields below are GMT+8 wall
        // time whatever the device zone is. For example, 07:30 is 23:30 UTC on the previous day.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, s);
        cal.set(Calendar.MILLISECOND, 0);

        // a time already passed today fires tomorrow
        if(cal.getTime().before(new Date())) {
            // Adding to DAY_OF_MONTH rolls over month and year boundaries, so 23:00 asked at 23:30
            // on 31 January becomes 23:00 on 1 February.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        LogUtils.d("add alarm:" + DateUtils.format(new Date(cal.getTimeInMillis()), "yyyy/MM/dd-HH:mm"));
        return cal;
    }
}
