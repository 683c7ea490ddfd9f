/*
 * Handles a success reply by asking the media output bridge to recover audio playback.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.fastjson.JSONObject;

public class SuccessCommand extends BaseCommand {

    public SuccessCommand(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean deal(int sessionId) {
        MediaOutputBridge.getInstance().recoveryAudioPlaying();
        return true;
    }
}
