/*
 * Seeks the main audio to a time from the payload. The seek is relative when seekMode is
 * "relative" and absolute otherwise, and the command is always marked last.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

/**
 * 播放音频seek命令
 */
public class AudioSeekCommand extends BaseCommand {

    private int time;
    private String seekMode;

    public AudioSeekCommand(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONObject payload = jsonObject.getJSONObject(CommandAttr.payload.name());
            // getIntValue gives 0 when time is absent. If reading the payload throws, time stays 0
            // and seekMode stays null, which deal treats as an absolute seek to 0.
            time = payload.getIntValue("time");
            seekMode = payload.getString("seekMode");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
        // Runs after the try, so isLast is true even when the payload failed to parse.
        setLast(true);
    }

    /**
     * 执行命令
     */
    @Override
    public boolean deal(int sessionId) {
        if (super.deal(sessionId)) {
            LogUtils.d("no need deal further!", AudioSeekCommand.class);
            return true;
        }
        // Only "relative" (case-sensitive) passes true; any other value, or none, passes false.
        if ("relative".equals(seekMode)) {
            MediaOutputBridge.getInstance().seekAudioPlaying(time, true);
        } else {
            MediaOutputBridge.getInstance().seekAudioPlaying(time, false);
        }
        return true;
    }
}
