/*
 * Reads a seek time and mode from a command payload and hands them to MediaManager's seekTo.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.MediaManager;

/**
 * AudioSeekCommand
 */

public class AudioSeekCom extends BaseCommand {
    private int time;
    private String seekMode;

    public AudioSeekCom(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONObject payload = jsonObject.getJSONObject(CommandAttr.payload.name());
            // A missing time reads as 0.
            this.time = payload.getIntValue("time");
            this.seekMode = payload.getString("seekMode");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
        setLast(true);
    }

    public void deal() {
        // Only the exact mode "relative" passes true; every other mode passes false.
        if (seekMode.equals("relative")) {
            MediaManager.getInstance().seekTo(time, true);
        } else {
            MediaManager.getInstance().seekTo(time, false);
        }
    }
}
