/*
 * Starts music or radio playback from a command payload. Before playback it records logging
 * details and registers the audio focus listener.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.utils.AudioFocusUtils;

/**
 * AudioPlayCommand
 */

public class AudioPlayCom extends BaseCommand {
    private String audioType;
    private boolean oneshot = false;
    private String audioUrl;
    private JSONObject payload;

    public AudioPlayCom(JSONObject jsonObject) {
        super(jsonObject);
        payload = jsonObject.getJSONObject(CommandAttr.payload.name());
        setAudioUrl(payload.getString("audioUrl"));
        oneshot = false;
    }

    /**
     * The one-shot form raises the priority by one over whatever the base constructor set.
     */
    public AudioPlayCom(JSONObject jsonObject, boolean isOneshot) {
        super(jsonObject);
        payload = jsonObject.getJSONObject(CommandAttr.payload.name());
        setAudioUrl(payload.getString("audioUrl"));
        oneshot = isOneshot;
        this.priority++;
    }

    public boolean deal() {
        JSONObject logger = new JSONObject();
        logger.put("audioType", "mp3");
        logger.put("commandId", getCommandId());
        logger.put("traceId", getTraceId());
        logger.put("asrLogId", STSLogger.getInstance().getAsrLogID());
        MediaOutputBridge.getInstance().setLoggerInfo(logger);
        AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
        // audioExt is a JSON string nested inside the payload, so it is parsed a second time to
        // read audioType.
        audioType = JSONObject.parseObject(payload.getString("audioExt")).getString("audioType");
        // Only the exact type "radio" passes false to playMusic; any other type, or none, passes
        // true.
        if ("radio".equals(audioType)) {
            MediaManager.getInstance().playMusic(audioUrl, false);
        } else {
            MediaManager.getInstance().playMusic(audioUrl, true);
        }
        // After playMusic, so the previous track's stop goes out with its own details.
        MediaManager.getInstance().setMediaInfo(payload);
        return true;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }
}
