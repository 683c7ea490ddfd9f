/*
 * Plays one of the bundled raw prompt sounds, chosen by the payload's integer index. The index is
 * reduced modulo 13, and each remainder from 1 to 12 maps to one resource; any other remainder
 * falls to the default. Before playing, it logs the prompt index with the command and trace ids
 * and requests audio focus.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.R;
import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 播放本地提示音command
 */
public class AudioPlayLocalPromptCommand extends BaseCommand {

	JSONObject payload;

	public AudioPlayLocalPromptCommand(JSONObject jsonObject) {
		super(jsonObject);
		payload = jsonObject.getJSONObject("payload");
		// Raises the base priority from 0 to 1.
		priority++;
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
		int index = payload.getInteger("index");
		// Log information
		JSONObject jsonState = new JSONObject();
		jsonState.put("audioType", "prompt");
		jsonState.put("index", index);
		jsonState.put("commandId", getCommandId());
		jsonState.put("traceId", getTraceId());
	    jsonState.put("asrLogId", STSLogger.getInstance().getAsrLogID());
		MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
	    
		AudioController audioController = AudioController.getInstance();
		audioController.requestAudioFocus();
		
		int remainder;
		// Worked values: index 14 gives remainder 1 and plays feedback_01, while index 13 or 0
		// gives 0 and takes the default. A negative index gives a remainder of 0 or below, e.g. -1
		// % 13 is -1, which also takes the default.
		remainder = index % 13;
		switch(remainder){
		case 1:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_01);
			break;
		case 2:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_02);
			break;
		case 3:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.feedback_03);
			break;
		case 4:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.bt_disconnect);
			break;
		case 5:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.bt_fail);
			break;
		case 6:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_connected);
			break;
		case 7:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_error);
			break;
		case 8:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.pair_start);
			break;
		case 9:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.pair_success);
			break;
		case 10:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.server_disconnect);
			break;
		case 11:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.system_ready);
			break;
		case 12:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.wifi_password_error);
			break;
		// Remainder 0 or a negative one plays the same system_ready sound as case 11.
		default:
			MediaOutputBridge.getInstance().startPromptPlaying(R.raw.system_ready);
			break;
		}

		
		return true;
	}

}
