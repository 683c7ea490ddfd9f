/*
 * Stops alarm, one-shot and TTS playback through the bridge, then suspends the main audio, after
 * logging the command id. Its priority of 6 is the highest set by any command class in this
 * package.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 停止音频播放命令
 */
public class AudioSuspendCommand extends BaseCommand {

    public AudioSuspendCommand(JSONObject jsonObject) {
        super(jsonObject);
        priority = 6;
    }

    /**
     * 执行命令
     */
    @Override
    public boolean deal(int sessionId) {
        if (super.deal(sessionId)) {
            LogUtils.d("no need deal further!", AudioSuspendCommand.class);
            return true;
        }
        // Send log information
        
        JSONObject jsonState = new JSONObject();
        jsonState.put("audioType", "mp3");
        jsonState.put("commandId", getCommandId());
        MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
        
        // The three secondary sources are stopped before the main stream is suspended.
        MediaOutputBridge.getInstance().stopAlarmPlaying();
        MediaOutputBridge.getInstance().stopOneshotAudioPlaying();
        MediaOutputBridge.getInstance().stopTTSPlaying();
        MediaOutputBridge.getInstance().suspendAudioPlaying();
        		
        return true;
    }

}
