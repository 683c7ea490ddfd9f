/*
 * Handles a wake-up: deal requests audio focus, starts a new ASR log id and uploads an active
 * wakeup log under it, ignoring the JSON passed to the constructor.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class WakeUpCommand extends BaseCommand {

    public WakeUpCommand(JSONObject jsonObject) {
        super(null);
    }

    @Override
    public boolean deal(int sessionId) {
        AudioController.getInstance().requestAudioFocus();
        JSONObject loggerInfo = new JSONObject();
        loggerInfo.put("status", "active");
        // The id is generated first so the upload below carries the fresh id.
        STSLogger.getInstance().genAsrLogId();
        STSLogger.getInstance().uploadLogAsyncWithAsrLogId("asr", "wakeup", loggerInfo);
        return true;
    }

    /**
     * Raises the volume to 20 only when the device volume reads 0.
     */
    private void checkVolume() {
        int volume = AudioController.getInstance().getDeviceVolume();
        if(volume == 0) {
            LogUtils.d("Recover volume to 20!");
            AudioController.getInstance().setVolume(20, false);
        }
    }

    private void wakeupFeedback() {}
}
