/*
 * Starts playback of the payload's audioUrl, either as a one-shot clip or as the main stream
 * tagged with the command's session. The single-argument constructor keeps priority 0 and always
 * uses main playback; the two-argument one can select one-shot and raises priority by one. deal
 * logs to the bridge, requests audio focus, then starts the chosen path.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 播放音频命令
 */
public class AudioPlayCommand extends BaseCommand {

	private String audioUrl;
	
	/**
	 * Kept whole because main playback hands it to the bridge as media info.
	 */
	private JSONObject payload;

	private boolean oneshot = false;

	public AudioPlayCommand(JSONObject jsonObject) {
		super(jsonObject);
		payload = jsonObject.getJSONObject(CommandAttr.payload.name());
        setAudioUrl(payload.getString("audioUrl"));
        oneshot = false;
	}

	public AudioPlayCommand(JSONObject jsonObject, boolean oneshot) {
		super(jsonObject);
		payload = jsonObject.getJSONObject(CommandAttr.payload
				.name());
		setAudioUrl(payload.getString("audioUrl"));
		this.oneshot = oneshot;
		// Increments the base value, so a command built here has priority 1, against 0 from the
		// other constructor.
		priority++;
	}

	/**
	 * 执行命令
	 */
	@Override
	public boolean deal(int sessionId) {
		if (super.deal(sessionId)) {
			LogUtils.d("no need deal further!", AudioPlayCommand.class);
			return true;
		}
		// Send log information
		JSONObject jsonState = new JSONObject();
		jsonState.put("audioType", "mp3");
		jsonState.put("commandId", getCommandId());
		jsonState.put("traceId", getTraceId());
	    jsonState.put("asrLogId", STSLogger.getInstance().getAsrLogID());
		MediaOutputBridge.getInstance().setLoggerInfo(jsonState);

        
		AudioController audioController = AudioController.getInstance();
		audioController.requestAudioFocus();
		if (oneshot) {
			// Any running one-shot clip is stopped before the new one starts.
			MediaOutputBridge.getInstance().stopOneshotAudioPlaying();
			MediaOutputBridge.getInstance().startOneshotAudioPlaying(audioUrl); // 启动oneshot播放
		} else {
			MediaOutputBridge.getInstance().setMediaInfo(payload);
			// Uses the session id set by the parser, not the sessionId argument of deal.
			MediaOutputBridge.getInstance().startAudioPlaying(audioUrl,getSessionId());
		}

		return true;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

}
