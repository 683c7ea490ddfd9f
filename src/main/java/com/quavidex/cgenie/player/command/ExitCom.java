/*
 * Stops the TTS and pauses audio playback when an exit command arrives.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.MediaManager;

/**
 * ExitCommand
 */

public class ExitCom extends BaseCommand {

    public ExitCom(JSONObject jsonObject) {
        super(jsonObject);
        // 6 is the largest priority set among these commands.
        priority = 6;
    }

    public boolean deal() {
        // The TTS is torn down before audio is paused.
        MediaManager.getInstance().destoryTTS();
        MediaManager.getInstance().pauseAudioPlaying();
        return true;
    }
}
