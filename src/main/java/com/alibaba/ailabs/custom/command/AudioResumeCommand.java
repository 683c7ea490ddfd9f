/*
 * Resumes main audio playback unless the device state already has its playing bit set, logging the
 * command id to the bridge first. The command is always marked last.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 恢复音频播放命令
 */
public class AudioResumeCommand extends BaseCommand {
    
    public AudioResumeCommand(JSONObject jsonObject) {
        super(jsonObject);
        // Overrides whatever isLast value the base constructor read from the JSON.
        setLast(true);
    }

    /**
     * 执行命令
     */
    @Override
    public boolean deal(int sessionId) {
        if (super.deal(sessionId)) {
            LogUtils.d("no need deal further!", AudioResumeCommand.class);
            return true;
        }
        int deviceState = DeviceState.getInstance().getState();
        // A bit test, not equality: other state bits may be set at the same time without affecting
        // this check.
        if ((deviceState & DeviceState.PLAYING) == 0) { 
            // 状态位0x20未置位时才恢复播放
            // Send log information
            JSONObject jsonState = new JSONObject();
            jsonState.put("audioType", "mp3");
            jsonState.put("commandId", getCommandId());
            MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
            
            //本地播放
            MediaOutputBridge.getInstance().resumeAudioPlaying();
        }
    	
        return true;
    }

}
