/*
 * Turns a command's schedule list into countdown tasks and sends them to the CountDownUtils
 * handler as one message. Audio playback is suspended first.
 */
package com.quavidex.cgenie.player.command;

import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CountDownCommand;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.util.DateUtils;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.CountDownUtils;
import com.quavidex.cgenie.player.MediaManager;

import java.util.ArrayList;
import java.util.List;

public class CountDownCom extends BaseCommand {
    /**
     * The list lives on the command, so each deal call adds to whatever earlier calls left in it.
     */
    List<CountDownCommand.CountDownCommandTask> tasks = new ArrayList<CountDownCommand.CountDownCommandTask>();
    JSONObject payload;

    public CountDownCom(JSONObject jsonObject) {
        super(jsonObject);
        priority = 2;
        payload = jsonObject.getJSONObject("payload");
        setLast(true);
    }

    public boolean deal() {
        JSONObject logger = new JSONObject();
        logger.put("audioType", "mp3");
        logger.put("commandId", getCommandId());
        MediaOutputBridge.getInstance().setLoggerInfo(logger);
        // Audio is suspended before the schedule is parsed, so it stays suspended even if parsing
        // fails.
        MediaManager.getInstance().suspendAudioPlaying();

        try {
            // scheduleInfo is a JSON array stored as a string, so it is parsed separately from the
            // payload.
            JSONArray array = JSONArray.parseArray(payload.getString("scheduleInfo"));
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    CountDownCommand.CountDownCommandTask countDownCommandTask = new CountDownCommand.CountDownCommandTask();
                    JSONObject item = array.getJSONObject(i);

                    countDownCommandTask.currentLength = item.getInteger("currentLength");
                    countDownCommandTask.current_time = DateUtils.getCSTFormatDateTime(item.getString("current_time"));
                    countDownCommandTask.index = item.getInteger("index");
                    countDownCommandTask.textString = item.getString("textString");
                    countDownCommandTask.totalLength = item.getInteger("totalLength");
                    countDownCommandTask.voiceUrl = item.getString("voiceUrl");
                    Log.e("devtag", "voiceUrl: " + countDownCommandTask.voiceUrl);

                    tasks.add(countDownCommandTask);
                }
            }
            // The message is sent even when the array is empty, carrying the task list as its
            // object with both int arguments 0.
            Message message = CountDownUtils.getInstance().obtainMessage(DeviceController.MSG_COUNT_DOWN, 0, 0, tasks);
            CountDownUtils.getInstance().sendMessage(message);
        } catch (Exception e) {
            LogUtils.e("CountDownCommand deal exception:" + e.getMessage());
        }
        return true;
    }
}
