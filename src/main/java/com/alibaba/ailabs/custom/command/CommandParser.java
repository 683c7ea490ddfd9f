/*
 * Turns a JSON string into the matching BaseCommand subclass by comparing its commandName field
 * against CommandName constants in an if-else chain. A lazily created singleton serves callers
 * through getInstance. Unparsable input, unknown names, and names handled only by logging or a
 * side effect yield null. Otherwise the new command receives the caller's session id before it is
 * returned.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/***
 * 
 * 将远程发来的消息解析成命令Command对象
 * 
 *
 */
public class CommandParser {

	private static CommandParser INSTANCE;

	/**
	 * Creates the instance on first call and reuses it afterwards.
	 */
	public static CommandParser getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CommandParser();
		}
		return INSTANCE;
	}

	/**
	 * 将传入的字符串解析为Command对象
	 * 
	 * @param jsonString
	 * @param sessionId
	 * @return 解析出的命令，无法解析或无对应命令时为null
	 */
    public BaseCommand parse(String jsonString, int sessionId) {
		// Stays null when parseObject throws, so the check below covers both a parse failure and a
		// null result.
		JSONObject jsonObject = null;
		try {
			jsonObject = JSONObject.parseObject(jsonString);
		} catch (Exception e) {
			LogUtils.e("Command parse error!");
		}
		BaseCommand command = null;
		if (jsonObject == null) {
			LogUtils.e("It is a invalid command, just return!");
			return command;
		}
		// commandName is looked up again in each branch; a missing key gives null, matches no
		// branch and ends in the final else.
		if (CommandName.success.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a Common Success command, do nothing!");
			// Success and error commands are built like any other command and still get the
			// session id below.
			command = new SuccessCommand(jsonObject);
		} else if (CommandName.error.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			// errorCode and errorMsg are read from the payload only for this log line;
			// ErrorCommand receives the whole object.
			LogUtils.d("It is a ERROR command"
					+ ", errorCode:"
					+ jsonObject
							.getJSONObject(CommandAttr.payload.name())
							.getInteger("errorCode").intValue()
					+ ",errorMsg:"
					+ jsonObject.getJSONObject(CommandAttr.payload.name())
							.getString("errorMsg"));
			command = new ErrorCommand(jsonObject);
		} else if (CommandName.wakeup.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			// A wakeup is only logged; command stays null, so the caller gets nothing to run.
			LogUtils.d("It is a wakeup command!");
		} 
		else if (CommandName.exit.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a exit command!");
			command = new ExitCommand(jsonObject);
		}
		else if (CommandName.audioPlay.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioPlay command!");
			// Uses the single-argument constructor, so this is always main-stream playback with
			// priority 0.
			command = new AudioPlayCommand(jsonObject);
		} 
		else if (CommandName.audioPlayOneTime.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioPlayOneTime command!");
			command = new AudioPlayOneTimeCommand(jsonObject);
		} 
		else if (CommandName.audioResume.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioResume command!");
			command = new AudioResumeCommand(jsonObject);
		} 
		else if (CommandName.audioPause.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioPause command!");
			command = new AudioPauseCommand(jsonObject);
		}
		else if (CommandName.audioSuspend.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioSuspend command!");
			command = new AudioSuspendCommand(jsonObject);
		} 
		else if (CommandName.audioSeek.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a audioSeek command!");
			command = new AudioSeekCommand(jsonObject);
		} 
		else if (CommandName.voiceBroadcast.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a voiceBroadcast command!");
			command = new VoiceBroadcastCommand(jsonObject);
		} 
		else if (CommandName.adjustVolume.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a adjustVolume command!");
			command = new AdjustVolumeCommand(jsonObject);
		} 
		else if (CommandName.countDown.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a countDown command!");
			command = new CountDownCommand(jsonObject);
		} 
		else if (CommandName.onlineDataSync.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a onlineDataSync command!");
			command = new OnlineDataSyncCommand(jsonObject);
		} 
		else if (CommandName.setMute.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a setMute command!");
			command = new SetMuteCommand(jsonObject);
		} 
		else if(CommandName.onlineStatusNotify.name().equals(
		        jsonObject.getString(CommandAttr.commandName.name()))){
		    LogUtils.d("It is a onlineStatusNotify command!");
		    command = new OnLineStatusNotifyCommand(jsonObject);
		}
		else if (CommandName.vadend.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("It is a vadend command!");
			// vadend sends MSG_SPEECH_WAKE_UP_TIMEOUT to DeviceController directly and returns null, so
			// it never reaches deal.
			DeviceController.getInstance().sendEmptyMessage(DeviceController.MSG_SPEECH_WAKE_UP_TIMEOUT);
		}else if (CommandName.playLocalPrompt.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			// playLocalPrompt is only logged and returns null; no AudioPlayLocalPromptCommand is
			// built on this path.
			LogUtils.d("It is a playLocalPrompt command!");
		} 
		else if(CommandName.onResult.name().equals(
				jsonObject.getString(CommandAttr.commandName.name()))) {
			LogUtils.d("Is last");
			command = new OnResultCommand(jsonObject);
		}
		
		else {
			// Any name without a branch, including other names defined in CommandName, returns
			// null.
			LogUtils.d("It is a no define command!");
		}
        // Only built commands get the session; null results pass through unchanged.
        if (command != null) {
            // This is the value BaseCommand.getSessionId returns later, e.g. for
            // AudioPlayCommand's main playback.
            command.setSessionId(sessionId);
        }
		return command;
	}
}
