/*
 * Applies a mute or unmute command: the constructor reads isMute from the payload, and deal runs
 * the base handling, suspends or resumes audio playback to match, then sets the device state to
 * WAKE.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class SetMuteCommand extends BaseCommand {

    private boolean isMute;

    public SetMuteCommand(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // A missing payload or key throws, including on unboxing a null Boolean; the catch
            // leaves isMute false, so deal then resumes playback.
            isMute = jsonObject.getJSONObject(CommandAttr.payload.name()).getBoolean("isMute");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int sessionId) {
        super.deal(sessionId);
        if(isMute) {
            LogUtils.i("Received setMute command isMute!");
            MediaOutputBridge.getInstance().suspendAudioPlaying();
        } else {
            MediaOutputBridge.getInstance().resumeAudioPlaying();
        }
        DeviceState.getInstance().setState(DeviceState.WAKE);
        return true;
    }
}
