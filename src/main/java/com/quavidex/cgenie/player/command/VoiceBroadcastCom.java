/*
 * Plays a spoken reply from a command. The constructor reports the reply text to the NLU callback.
 * deal waits for the TTS file to be ready, then hands it to MediaManager. If no file appears, the
 * loading state is cleared and the next item is played instead.
 */
package com.quavidex.cgenie.player.command;

import android.text.TextUtils;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.audio.TtsManager;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.core.DeviceController;
import com.alibaba.ailabs.custom.logger.STSLogger;
import com.alibaba.ailabs.custom.ui.NluRusultBridge;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.StringUtil;
import com.alibaba.ailabs.custom.util.SystemInfo;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.player.TTSPlayerController;
import com.quavidex.cgenie.utils.AudioFocusUtils;

public class VoiceBroadcastCom extends BaseCommand {

    private String wakeupType;
    private boolean expectSpeech = false;
    private String nluReplyText;
    private String ttsPath;

    public VoiceBroadcastCom(JSONObject jsonObject) {
        super(jsonObject);
        try {
            JSONObject payload = jsonObject.getJSONObject(CommandAttr.payload.name());
            // Unboxing a missing expectSpeech throws inside the try. The later fields then stay
            // null and priority is not set to 2.
            expectSpeech = payload.getBoolean("expectSpeech");
            nluReplyText = payload.getString("nluReplyText");
            wakeupType = payload.getString("wakeupType");
            if (NluRusultBridge.getInstance().getNluResultCallback() != null) {
                // Replies that start with "<speak" are reported to the callback as an empty
                // string; plain text is passed as is.
                if (!TextUtils.isEmpty(nluReplyText) && nluReplyText.startsWith("<speak")) {
                    NluRusultBridge.getInstance().getNluResultCallback().onNluResult("");
                } else {
                    NluRusultBridge.getInstance().getNluResultCallback().onNluResult(nluReplyText);
                }
            }
            priority = 2;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int msgid) {
        // The controller is marked busy and loading before the wait, so other code sees a TTS
        // pending while the file is fetched.
        MediaManager.getInstance().setTTSPlaying(TTSPlayerController.STATE_PREPARE);
        MediaOutputBridge.getInstance().setTtsIsLoading(true);
        DeviceController.getInstance().removeMessages(DeviceController.MSG_AUDIO_RESUME);
        if (getAttachmentCount() != 0) {
            int i = 0;
            // 等待TTS附件就绪，最多尝试500次
            while (i < 500) {
                ttsPath = TtsManager.getInstance().getTtsPath(msgid);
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

        // This is also reached when there are no attachments, since ttsPath is then still null.
        // The busy and loading flags set above are cleared and the queue goes on, as after a TTS.
        if (StringUtil.isEmpty(ttsPath)) {
            LogUtils.e("Cannot get attachment, skip deal command!", VoiceBroadcastCom.class);
            AiLabsCore.getInstance(SystemInfo.getContext())
                .stopTts(4);
            MediaOutputBridge.getInstance().setTtsIsLoading(false);
            MediaManager.getInstance().setTTSPlaying(TTSPlayerController.STATE_INIT);
            MediaManager.getInstance().playTTS();
            return true;
        }

        try {
            AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
            JSONObject logger = new JSONObject();
            logger.put("audioType", "tts");
            logger.put("commandId", getCommandId());
            logger.put("traceId", getTraceId());
            logger.put("asrLogId", STSLogger.getInstance().getAsrLogID());
            // With EXPECTSPEECH set, the controller's onCompletion posts "operate" once this TTS
            // ends.
            if (expectSpeech) {
                GenieUtils.getInstance().setSpeechType(GenieUtils.EXPECTSPEECH);
            }
            // The message id is passed as the session id, along with the path found by the polling
            // loop.
            MediaManager.getInstance().playTTS(msgid, ttsPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getNluReplyText() {
        return this.nluReplyText;
    }

}
