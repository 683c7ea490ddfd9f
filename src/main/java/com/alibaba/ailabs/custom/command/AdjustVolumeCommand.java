/*
 * Sets the output volume from the command's payload. When the new volume is above zero it also
 * resumes paused audio. Nothing happens when the base device-state check stops the command.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 调整音量命令
 */
public class AdjustVolumeCommand extends BaseCommand {

    private int volume;

    public AdjustVolumeCommand(JSONObject jsonObject) {
        super(jsonObject);
        try {
            // Set before the payload is read, so priority is 5 even when parsing fails and volume
            // stays 0.
            priority = 5;
            JSONObject payload = jsonObject.getJSONObject(CommandAttr.payload.name());
            volume = payload.getIntValue("volume");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    /**
     * 执行命令
     */
    @Override
    public boolean deal(int sessionId) {
        if (super.deal(sessionId)) {
            LogUtils.d("no need deal further!", AudioPauseCommand.class);
            return true;
        }
    	AudioController.getInstance().setVolume(volume);
    	// Volume 0 only sets the level. For example, volume 30 sets the level and then resumes
    	// playback.
    	if (volume > 0) {
    		// 音量大于0时恢复播放
    		MediaOutputBridge.getInstance().resumeAudioPlaying();
    	}
        return true;
    }

}
