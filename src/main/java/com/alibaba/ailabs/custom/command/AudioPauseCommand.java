/*
 * Pauses the main audio playback after handing the bridge a log record with the command id; its
 * priority of 1 is higher than the base value of 0.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/***
 * 暂停音频播放命令
 */
public class AudioPauseCommand extends BaseCommand {

    public AudioPauseCommand(JSONObject jsonObject) {
        super(jsonObject);
        priority = 1;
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
    	// Send log information
        JSONObject jsonState = new JSONObject();
        jsonState.put("audioType", "mp3");
        jsonState.put("commandId", getCommandId());
        // This log record carries only audioType and commandId, while the play commands also add
        // traceId and asrLogId.
        MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
        
        //本地暂停
        MediaOutputBridge.getInstance().pauseAudioPlaying();
        
        return true;
    }
}
