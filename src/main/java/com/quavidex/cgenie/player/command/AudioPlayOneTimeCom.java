/*
 * Plays a prompt sound from a command payload. The sound is passed to MediaManager as an
 * AudioSource with a path, a volume and an audio type.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.MediaManager;

/**
 * 通过指令设置的提示音
 */

public class AudioPlayOneTimeCom extends BaseCommand {
    JSONObject payload;

    public AudioPlayOneTimeCom(JSONObject jsonObject) {
        super(jsonObject);
        payload = jsonObject.getJSONObject("payload");
        priority = 2;
    }

    public boolean deal() {
        String audioUrl = payload.getString("audioUrl");
        // getIntValue gives 0 when the volume is absent.
        int volume = payload.getIntValue("volume");

        JSONObject logger = new JSONObject();
        logger.put("audioType", "mp3");
        logger.put("commandId", getCommandId());
        logger.put("traceId", getTraceId());
        logger.put("asrLogId", STSLogger.getInstance().getAsrLogID());
        MediaOutputBridge.getInstance().setLoggerInfo(logger);
        MediaOutputBridge.AudioSource audioSource = new MediaOutputBridge.AudioSource();
        audioSource.path = audioUrl;
        audioSource.volume = volume;
        // The type is matched without regard to case, so "Alarm" or "ALARM" gives audio type 1;
        // anything else, including no type, gives 0.
        if ("alarm".equalsIgnoreCase(payload.getString("type"))) {
            audioSource.audioType = 1;
        } else {
            audioSource.audioType = 0;
        }
        MediaManager.getInstance().playCountDown(audioSource);
        return true;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
