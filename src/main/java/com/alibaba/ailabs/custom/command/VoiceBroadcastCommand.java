/*
 * Plays a spoken reply. The constructor reads expectSpeech, nluReplyText and wakeupType from the
 * payload and forwards the reply text to any registered NLU result callback. When the command
 * carries attachments, deal polls TtsManager for this session's TTS file path; with a path it
 * requests audio focus, sets logging info and the expect-speech flag and starts playback through
 * MediaOutputBridge, and without one it stops TTS and clears the loading flag.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.audio.TtsManager;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.ui.NluRusultBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.StringUtil;
import com.alibaba.ailabs.custom.util.SystemInfo;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.fastjson.JSONObject;

public class VoiceBroadcastCommand extends BaseCommand {

    private boolean expectSpeech = false;
    private String nluReplyText;
    private String ttsPath;
    private String wakeupType;

    public VoiceBroadcastCommand(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONObject payload = jsonObject.getJSONObject(CommandAttr.payload.name());
            // getBoolean returns a boxed value, so a missing expectSpeech throws on unboxing; the
            // catch then skips the callback and leaves priority at the base value.
            expectSpeech = payload.getBoolean("expectSpeech");
            nluReplyText = payload.getString("nluReplyText");
            wakeupType = payload.getString("wakeupType");
            if (NluRusultBridge.getInstance().getNluResultCallback() != null) {
                NluRusultBridge.getInstance().getNluResultCallback().onNluResult(nluReplyText);
            }
            // Set only after parsing succeeded.
            priority = 2;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int sessionId) {
        MediaOutputBridge.getInstance().setTtsIsLoading(true);
        // Any pending MSG_AUDIO_RESUME is dropped before playback.
        DeviceController.getInstance().removeMessages(DeviceController.MSG_AUDIO_RESUME);
        // 判断是否取到attachment，处理命令，当没有tts时仅仅停止当前的tts
        if(getAttachmentCount() != 0) {
            int i = 0;
            // Polls up to 500 times with 20 ms sleeps, about 10 seconds, for the session's TTS
            // file. An interrupted sleep is logged without counting, so that attempt is repeated.
            while (i < 500) {
                ttsPath = TtsManager.getInstance().getTtsPath(sessionId);
                if (StringUtil.isNotEmpty(ttsPath)) {
                    break;
                }
                try {
                    Thread.sleep(20);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The loading flag set at the start is cleared on this early return.
        if(StringUtil.isEmpty(ttsPath)) {
            LogUtils.e("Cannot get attachment, skip deal command!", VoiceBroadcastCommand.class);
            AiLabsCore.getInstance(SystemInfo.getContext()).stopTts(4);
            MediaOutputBridge.getInstance().setTtsIsLoading(false);
            return true;
        }

        // Any exception from focus, logging or playback is only printed, and deal still reports
        // the command handled.
        try {
            AudioController.getInstance().requestAudioFocus();
            JSONObject loggerInfo = new JSONObject();
            loggerInfo.put("audioType", "tts");
            loggerInfo.put("commandId", this.getCommandId());
            loggerInfo.put("traceId", this.getTraceId());
            loggerInfo.put("asrLogId", STSLogger.getInstance().getAsrLogID());
            MediaOutputBridge.getInstance().setLoggerInfo(loggerInfo);
            MediaOutputBridge.getInstance().setExpectSpeech(expectSpeech, null, null);
            // Playback uses the command's own getSessionId(), while the path lookup above used the
            // sessionId argument.
            MediaOutputBridge.getInstance().startTTSPlaying(ttsPath, getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
