/*
 * Sets the device volume from a command payload and resumes audio when the new volume is above
 * zero.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.MediaManager;

public class AdjustVolumeCom extends BaseCommand {

    private int volume;

    public AdjustVolumeCom(JSONObject jsonObject) {
        super(jsonObject);
        try {
            priority = 5;
            // If the payload is missing or malformed, volume stays 0. deal then sets the volume to
            // 0 and does not resume audio.
            volume = jsonObject.getJSONObject(CommandAttr.payload.name()).getIntValue("volume");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    public boolean deal() {
        GenieUtils.getInstance().setVolume(volume);
        if (volume > 0) {
            MediaManager.getInstance().startAudioPlaying();
        }
        return true;
    }

}
