/*
 * Parses a schedule list from the payload into CountDownCommandTask objects. The whole list goes
 * to DeviceController as one MSG_COUNT_DOWN message. Before parsing, it logs the command id and
 * stops both main and one-shot playback. Priority is 2, and the command is always marked last.
 */
package com.alibaba.ailabs.custom.command;

import android.os.Message;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.util.DateUtils;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CountDownCommand extends BaseCommand {

	JSONObject payload;
	/**
	 * Filled by deal and passed by reference as the message object, so the handler receives this
	 * same list.
	 */
	List<CountDownCommandTask> tasks = new ArrayList<CountDownCommand.CountDownCommandTask>();

	public CountDownCommand(JSONObject jsonObject) {
		super(jsonObject);
		priority = 2;
		payload = jsonObject.getJSONObject("payload");
		setLast(true);
	}

	/**
	 * 执行命令
	 */
	@Override
	public boolean deal(int sessionId) {
		if (super.deal(sessionId)) {
			LogUtils.d("no need deal further!", CountDownCommand.class);
			return true;
		}
		// Send log information
		JSONObject jsonState = new JSONObject();
		jsonState.put("audioType", "mp3");
		jsonState.put("commandId", getCommandId());
		MediaOutputBridge.getInstance().setLoggerInfo(jsonState);
		
		MediaOutputBridge.getInstance().stopAudioPlaying();
		MediaOutputBridge.getInstance().stopOneshotAudioPlaying();

		// Any missing or malformed field aborts the whole batch: the exception is caught and
		// logged, and no MSG_COUNT_DOWN is sent. For example, an entry without index fails on
		// unboxing.
		try {
			// Read with getString and then parsed again, so scheduleInfo is handled as array text.
			JSONArray array = JSONArray.parseArray(payload.getString("scheduleInfo"));
			// An empty array adds no tasks but still sends the message with an empty list.
			if(array.size() > 0) {
				for (int i = 0; i < array.size();i++) {
					CountDownCommandTask task = new CountDownCommandTask();
					JSONObject json = array.getJSONObject(i);
					task.currentLength = json.getInteger("currentLength");
					// The date text is converted into a long by DateUtils.
					task.current_time = DateUtils.getCSTFormatDateTime(json.getString("current_time"));
					task.index = json.getInteger("index");
					task.textString = json.getString("textString");
					task.totalLength = json.getInteger("totalLength");
					task.voiceUrl = json.getString("voiceUrl");
					this.tasks.add(task);
				}
			}

			//将日程任务交给DeviceController处理
			Message msg = DeviceController.getInstance().obtainMessage(DeviceController.MSG_COUNT_DOWN, 0,0, tasks);
			DeviceController.getInstance().sendMessage(msg);
		}
		catch (Exception e){
			LogUtils.e("CountDownCommand deal exception:"+e.getMessage());
		}
        
		return true;
	}

	public static class CountDownCommandTask {
		public int currentLength;
		public long current_time;
		public int index;
		public String textString;
		public int totalLength;
		public String voiceUrl;
	}

}
