/*
 * Turns a JSON command string into a command object, chosen by its commandName field, and tags
 * that object with the session id. getInstance creates one shared parser on first use. Text that
 * fails to parse gives null. A name that matches no branch also gives null, and so do the names
 * that are only logged or handled inline, such as wakeup, vadend and playLocalPrompt; callers must
 * therefore check the result for null.
 */
package com.quavidex.cgenie.player;

import android.util.Log;

import com.alibaba.ailabs.custom.command.AudioPauseCommand;
import com.alibaba.ailabs.custom.command.AudioResumeCommand;
import com.alibaba.ailabs.custom.command.AudioSuspendCommand;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.command.CommandName;
import com.alibaba.ailabs.custom.command.OnLineStatusNotifyCommand;
import com.alibaba.ailabs.custom.command.OnResultCommand;
import com.alibaba.ailabs.custom.command.OnlineDataSyncCommand;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.player.command.AdjustVolumeCom;
import com.quavidex.cgenie.player.command.AudioPlayCom;
import com.quavidex.cgenie.player.command.AudioPlayOneTimeCom;
import com.quavidex.cgenie.player.command.AudioSeekCom;
import com.quavidex.cgenie.player.command.CountDownCom;
import com.quavidex.cgenie.player.command.ErrorCom;
import com.quavidex.cgenie.player.command.ExitCom;
import com.quavidex.cgenie.player.command.SetMuteCom;
import com.quavidex.cgenie.player.command.SuccessCom;
import com.quavidex.cgenie.player.command.VoiceBroadcastCom;

public class CommandParsers {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CommandParsers INSTANCE;

    private static final String TAG = "CommandParsers";

    public static CommandParsers getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommandParsers();
        }
        return INSTANCE;
    }

    /**
     * Compares commandName against each CommandName constant in turn, and the first match decides
     * the result. A missing commandName reads as null and matches none, so the result is null.
     */
    public BaseCommand parse(String jsonStr, int sessionId) {
        BaseCommand command = null;

        JSONObject json = null;
        // Exceptions from malformed text are caught and logged, which leaves json null so that the
        // check below returns null.
        try {
            json = JSONObject.parseObject(jsonStr);
        } catch (Exception e) {
            LogUtils.e("Command parse error!");
        }

        if ( json == null ) {
                LogUtils.e("It is a invalid command, just return!");
                return null;
        }

        if (CommandName.success.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a Common Success command, do nothing!");
            command = new SuccessCom(json);
        } else if (CommandName.error.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a ERROR command, errorCode:" + json.getJSONObject(CommandAttr.payload.name()).getInteger("errorCode").intValue() + ",errorMsg:"+json.getJSONObject(CommandAttr.payload.name()).getString("errorMsg"));
            command = new ErrorCom(json);
        } else if (CommandName.wakeup.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a wakeup command!");
        } else if (CommandName.exit.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a exit command!");
            command = new ExitCom(json);
        } else if (CommandName.audioPlay.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioPlay command!");
            command = new AudioPlayCom(json);
        } else if (CommandName.audioPlayOneTime.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioPlayOneTime command!");
            command = new AudioPlayOneTimeCom(json);
        } else if (CommandName.audioResume.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioResume command!");
            command = new AudioResumeCommand(json);
        } else if (CommandName.audioPause.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioPause command!");
            command = new AudioPauseCommand(json);
        } else if (CommandName.audioSuspend.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioSuspend command!");
            command = new AudioSuspendCommand(json);
        } else if (CommandName.audioSeek.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a audioSeek command!");
            command = new AudioSeekCom(json);
        } else if (CommandName.voiceBroadcast.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a voiceBroadcast command!");
            command = new VoiceBroadcastCom(json);
        } else if (CommandName.adjustVolume.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a adjustVolume command!");
            command = new AdjustVolumeCom(json);
        } else if (CommandName.countDown.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a countDown command!");
            command = new CountDownCom(json);
        } else if (CommandName.onlineDataSync.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a onlineDataSync command!");
            command = new OnlineDataSyncCommand(json);
        } else if (CommandName.setMute.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a setMute command!");
            command = new SetMuteCom(json);
        } else if (CommandName.onlineStatusNotify.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a onlineStatusNotify command!");
            command = new OnLineStatusNotifyCommand(json);
        } else if (CommandName.vadend.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a vadend command!");
            DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_SPEECH_WAKE_UP_TIMEOUT);
        } else if (CommandName.playLocalPrompt.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("It is a playLocalPrompt command!");
        } else if (CommandName.onResult.name().equals(json.getString(CommandAttr.commandName.name()))) {
            logShow("Is last");
            command = new OnResultCommand(json);
        } else {
            logShow("It is a no define command!");
        }

        // The session id is attached only when a command was built.
        if (command != null)
            command.setSessionId(sessionId);

        return command;
    }

    private void logShow(String string){
        Log.e(TAG,string);
    }
}
