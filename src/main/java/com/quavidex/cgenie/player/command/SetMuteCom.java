/*
 * Suspends or resumes audio playback according to a mute flag in the command payload.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.MediaManager;

public class SetMuteCom extends BaseCommand {

    private boolean isMute;

    public SetMuteCom(JSONObject jsonObject){
        super(jsonObject);
        try {
            // If isMute is absent, unboxing the null Boolean throws inside the try. isMute then
            // stays false, so deal resumes audio.
            isMute = jsonObject.getJSONObject(CommandAttr.payload.name()).getBoolean("isMute");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    public void deal() {
        if (isMute) {
            MediaManager.getInstance().suspendAudioPlaying();
        } else {
            MediaManager.getInstance().startAudioPlaying();
        }
    }
}
