/*
 * Dispatches incoming commands by comparing their name with CommandName values. Voice broadcasts,
 * audio plays and one-time audio are appended to this singleton's lists, and MediaManager is then
 * asked to drain them. playTTS serves queued broadcasts first, then one-time audio, then music.
 * Other commands call MediaManager directly or run their own deal. The getters hand out the live
 * lists, so MediaManager removes and clears entries in these same objects.
 */
package com.quavidex.cgenie.player;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandName;
import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.player.command.AdjustVolumeCom;
import com.quavidex.cgenie.player.command.AudioPlayCom;
import com.quavidex.cgenie.player.command.AudioPlayOneTimeCom;
import com.quavidex.cgenie.player.command.AudioSeekCom;
import com.quavidex.cgenie.player.command.CountDownCom;
import com.quavidex.cgenie.player.command.ExitCom;
import com.quavidex.cgenie.player.command.SuccessCom;
import com.quavidex.cgenie.player.command.VoiceBroadcastCom;

import java.util.LinkedList;

/**
 * Parse Command
 */
public class ParseCommand
{
    private static final String TAG = ParseCommand.class.getSimpleName();
    private static ParseCommand mIntance;
    private LinkedList<BaseCommand> cmdList = new LinkedList<>();
    /**
     * FIFO of pending broadcasts. MediaManager.playTTS takes from the front, and destoryTTS or a
     * countDown command empties it.
     */
    private LinkedList<VoiceBroadcastCom> ttsCmds = new LinkedList<>();
    /**
     * Holds at most one pending play, since each new audioPlay clears it first.
     */
    private LinkedList<AudioPlayCom> audioCmds = new LinkedList<>();
    private LinkedList<AudioPlayOneTimeCom> audioPlayOneTimeComs = new LinkedList<>();

    /**
     * Created on the first call.
     */
    public static ParseCommand getInstance()
    {
        if (mIntance == null)
        {
            mIntance = new ParseCommand();
        }
        return mIntance;
    }

    /**
     * Get Command
     *
     * @param com             命令 Command
     * @return Return True Means Audio Output Controlled by Genie Instruction
     */
    public boolean getCommand(BaseCommand com, int flag)
    {
        if (CommandName.voiceBroadcast.name().equals(com.getCommandName()))
        {
            VoiceBroadcastCom command = (VoiceBroadcastCom) com;
            String nluReply = command.getNluReplyText();
            // SSML-style replies starting with "<speak" are only logged and not queued, yet still
            // count as handled.
            if (!TextUtils.isEmpty(nluReply) && nluReply.startsWith("<speak"))
            {
                logShow("voiceBroadcast  <speak");
            }
            else
            {
                ttsCmds.add(command);
                // playTTS returns at once while TTS is playing or recording is active, so the new
                // entry waits for a later playTTS call.
                MediaManager.getInstance().playTTS();
                logShow("voiceBroadcast");
            }
            return true;
        }
        else if (CommandName.audioPlay.name().equals(com.getCommandName()))
        {
            // The newest audioPlay replaces any pending one. If two arrive while TTS speaks, only
            // the second plays. Starting through playTTS lets queued speech go before the music.
            if (audioCmds.size() > 0)
            {
                audioCmds.clear();
            }
            audioCmds.add((AudioPlayCom) com);
            MediaManager.getInstance().playTTS();
            logShow("audioPlay");
            return true;
        }
        // Continue Playing Music
        else if (CommandName.audioResume.name().equals(com.getCommandName()))
        {
            MediaManager.getInstance().startAudioPlaying();
            return true;
        }
        // Pause Music
        else if (CommandName.audioPause.name().equals(com.getCommandName()))
        {
            MediaManager.getInstance().pauseAudioPlaying();
            return true;
        }
        // Seek To
        else if (CommandName.audioSeek.name().equals(com.getCommandName()))
        {
            AudioSeekCom command = (AudioSeekCom) com;
            command.deal();
            return true;
        }
        // Adjust Volume
        else if (CommandName.adjustVolume.name().equals(com.getCommandName()))
        {
            AdjustVolumeCom command = (AdjustVolumeCom) com;
            command.deal();
            return true;
        }
        // Count Down with Timer
        else if (CommandName.countDown.name().equals(com.getCommandName()))
        {
            // Discards queued broadcasts before the countdown starts, so older speech does not
            // play over it.
            if (ttsCmds.size() > 0)
            {
                ttsCmds.clear();
            }
            CountDownCom command = (CountDownCom) com;
            command.deal();
            return true;
        }
        // Play Only Once
        else if (CommandName.audioPlayOneTime.name().equals(com.getCommandName()))
        {
            AudioPlayOneTimeCom comTime = (AudioPlayOneTimeCom) com;
            String type = comTime.getPayload().getString("type");
            audioPlayOneTimeComs.add(comTime);
            // equalsIgnoreCase returns false for a null type, so a missing type takes the playTTS
            // path. For an alarm, playOneTime stops TTS, keeps only the last queued broadcast and
            // replays it through playTTS. With no broadcast queued it returns early, and the alarm
            // stays in the list until a later playTTS.
            if ("alarm".equalsIgnoreCase(type))
                MediaManager.getInstance().playOneTime();
            else
                MediaManager.getInstance().playTTS();
            return true;
        }
        else if (CommandName.error.name().equals(com.getCommandName()))
        {
            MediaManager.getInstance().playErrorTTS(CGenieApplication.getInstance());
            return true;
        }
        else if (CommandName.success.name().equals(com.getCommandName()))
        {
            SuccessCom command = (SuccessCom) com;
            command.deal();
            return true;
        }
        else if (CommandName.exit.name().equals(com.getCommandName()))
        {
            ExitCom command = (ExitCom) com;
            command.deal();
            return true;
        }
        // Unknown names return false, so the caller handles them itself.
        return false;
    }

    public LinkedList<VoiceBroadcastCom> getTtsCmds()
    {
        return this.ttsCmds;
    }

    public LinkedList<AudioPlayCom> getAudioCmds()
    {
        return audioCmds;
    }

    public LinkedList<AudioPlayOneTimeCom> getAudioPlayOneTimeComs()
    {
        return this.audioPlayOneTimeComs;
    }

    private static void logShow(String msg)
    {
        Log.e(TAG, msg);
    }
}
