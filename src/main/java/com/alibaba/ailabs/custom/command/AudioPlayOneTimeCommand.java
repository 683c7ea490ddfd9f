/*
 * Plays a single clip from the payload's audioUrl through the bridge's one-shot path, with a
 * per-clip volume on the music stream. Unlike the one-shot mode of AudioPlayCommand, it passes an
 * AudioSource rather than a bare URL. It also does not stop a running one-shot clip first.
 */
package com.alibaba.ailabs.custom.command;

import android.media.AudioManager;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 播放单次音频command
 */
public class AudioPlayOneTimeCommand extends BaseCommand {

    JSONObject payload;

    public AudioPlayOneTimeCommand(JSONObject jsonObject) {
        super(jsonObject);
        payload = jsonObject.getJSONObject("payload");
        // Priority 2, above the pause and play commands.
        priority = 2;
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
        String audioUrl = payload.getString("audioUrl");
        // getIntValue yields 0 when volume is absent, so the clip is then requested at volume 0.
        int volume = payload.getIntValue("volume");
         
        // Send log information
        JSONObject jsonState = new JSONObject();
        jsonState.put("audioType", "mp3");
        jsonState.put("commandId", getCommandId());
        jsonState.put("traceId", getTraceId());
	    jsonState.put("asrLogId", STSLogger.getInstance().getAsrLogID());
        MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
        

        AudioController audioController = AudioController.getInstance();
        audioController.requestAudioFocus();
        MediaOutputBridge.AudioSource audioSource = new MediaOutputBridge.AudioSource();
        audioSource.path = audioUrl;
        audioSource.volume = volume;
        // Tags the source with Android's music stream type.
        audioSource.audioType = AudioManager.STREAM_MUSIC;
        MediaOutputBridge.getInstance().startOneshotAudioPlaying(audioSource); // 启动oneshot播放
        return true;
    }

}
