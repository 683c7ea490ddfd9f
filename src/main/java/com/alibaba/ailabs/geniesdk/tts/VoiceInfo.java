/*
 * Holds one TTS request: the text spoken, the callback to notify, and the engine request id, which
 * stays -1 until a successful play call assigns the returned id.
 */
package com.alibaba.ailabs.geniesdk.tts;

public class VoiceInfo {
    private String mTtsContent;
    private VoiceCallback mVoiceCallback;
    private int mRequestId = -1;

    public VoiceInfo(String ttsContent, VoiceCallback voiceCallback) {
        mTtsContent = ttsContent;
        mVoiceCallback = voiceCallback;
    }

    public String getTtsContent() {
        return mTtsContent;
    }

    public VoiceCallback getVoiceCallback() {
        return mVoiceCallback;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }
}
