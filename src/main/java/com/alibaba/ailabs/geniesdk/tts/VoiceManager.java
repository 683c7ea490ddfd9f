/*
 * Tracks at most one active TTS request and routes engine status reports to that request's
 * callback. playVoice first ends any current request and reports it as an exception. It then asks
 * AiLabsCore to play and keeps a VoiceInfo only when the returned id is not -1. onTtsStatus maps
 * status codes to start, end or error handling, and each handler acts only when the id matches the
 * tracked request. Ending or failing a request clears it.
 */
package com.alibaba.ailabs.geniesdk.tts;

import android.util.Log;

import com.alibaba.ailabs.geniesdk.AiLabsCore;

public class VoiceManager implements IVoice {

    private static final String TAG = "VoiceManager";

    public static final int PLAY_STATUS_PREPARED = 0;
    public static final int PLAY_STATUS_PLAYING = 1;
    public static final int PLAY_STATUS_COMPLETE = 6;
    public static final int PLAY_STATUS_STOP = 8;

    private VoiceInfo mVoiceInfo = null;

    public VoiceManager() {
    }

    @Override
    public int playVoice(String ttsContent, VoiceCallback voiceCallback) {
        // The interrupted earlier request is reported to its callback as onException("1"), so an
        // old caller always learns that its speech was cut off.
        onEnd(true, true);
        int ret = -1;
        AiLabsCore sdk = AiLabsCore.getInstance();
        if (sdk != null) {
            ret = sdk.playTts(ttsContent, false);
            // A return of -1 from playTts counts as failure: nothing is tracked and -1 goes back
            // to the caller.
            if (ret != -1) {
                VoiceInfo info = new VoiceInfo(ttsContent, voiceCallback);
                info.setRequestId(ret);
                mVoiceInfo = info;
            }
        }
        return ret;
    }

    @Override
    public void stopVoice(int requestId) {
        // A caller's stop halts the engine and drops the request without any callback. The
        // requestId argument is not compared, so whatever request is tracked gets stopped.
        onEnd(false, false);
    }

    /**
     * isInterrupt decides whether the callback hears of the ending at all, and isException then
     * picks onException("1") over onTtsStop. Nothing happens when no request is tracked or
     * AiLabsCore has no instance.
     */
    private void onEnd(boolean isException, boolean isInterrupt){
        VoiceInfo info = mVoiceInfo;
        AiLabsCore sdk = AiLabsCore.getInstance();
        if (info != null && sdk != null) {
            sdk.stopTts(info.getRequestId());
            mVoiceInfo = null;
            if (isInterrupt) {
                VoiceCallback callback = info.getVoiceCallback();
                if (callback != null) {
                    if (isException) {
                        callback.onException("1");// 非正常结束
                    } else {
                        callback.onTtsStop();
                    }
                }
            }
        }
    }

    public void onTtsStart(int requestId) {
        VoiceInfo info = mVoiceInfo;
        if (info != null && requestId == info.getRequestId()) {
            VoiceCallback callback = info.getVoiceCallback();
            if (callback != null) {
                callback.onTtsStart(info.getTtsContent());
            }
        }
    }

    public void onTtsEnd(int requestId) {
        VoiceInfo info = mVoiceInfo;
        if (info != null && requestId == info.getRequestId()) {
            VoiceCallback callback = info.getVoiceCallback();
            if (callback != null) {
                callback.onTtsStop();
            }
            mVoiceInfo = null;
        }
    }

    public void onTtsError(int requestId) {
        VoiceInfo info = mVoiceInfo;
        if (info != null && requestId == info.getRequestId()) {
            VoiceCallback callback = info.getVoiceCallback();
            if (callback != null) {
                callback.onException("1");
            }
            mVoiceInfo = null;
        }
    }

    public void onTtsStatus(int requestId, int status) {
        if(mVoiceInfo != null) {
            // An id of -1 means the reporter does not know the id. For example, NativeUIManager
            // passes -1, so the tracked id is substituted and the handlers below always match it.
            if (requestId == -1) {
                requestId = mVoiceInfo.getRequestId();
            }
            // PLAYING (1) changes nothing, PREPARED (0) fires start, COMPLETE (6) and STOP (8) end
            // the request, and every other status value ends it as an error.
            switch (status) {
                case VoiceManager.PLAY_STATUS_PLAYING:
                    break;
                case VoiceManager.PLAY_STATUS_PREPARED:
                    onTtsStart(requestId);
                    break;
                case VoiceManager.PLAY_STATUS_COMPLETE:
                case VoiceManager.PLAY_STATUS_STOP:
                    onTtsEnd(requestId);
                    break;
                default:
                    onTtsError(requestId);
                    break;
            }

            Log.e(TAG, "onTtsStatus id= " + requestId + " status = " + status);
        }
    }
}
