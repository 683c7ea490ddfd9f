/*
 * Adapts TTS start, stop and error events to one of two targets, an IAliTVASRTTSCallback or a
 * plain IVoiceListener, chosen by which constructor built the object. Each event goes to the
 * callback when it is set and otherwise to the listener. Any exception thrown by the target is
 * printed and is not passed back to the caller.
 */
package com.alibaba.ailabs.geniesdk.tts;

import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;

public class VoiceCallback implements IVoiceListener {

    private IAliTVASRTTSCallback mCallback;

    private IVoiceListener mListener;

    /**
     * Each constructor fills only its own field, so exactly one target can be non-null, and a null
     * argument leaves both unset so that every event is silently ignored.
     */
    public VoiceCallback(IAliTVASRTTSCallback callback) {
        mCallback = callback;
    }

    public VoiceCallback(IVoiceListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onTtsStart(String content) {
        try {
            if (mCallback != null) {
                mCallback.onTtsStart(content);
            } else if (mListener != null) {
                mListener.onTtsStart(content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTtsStop() {
        try {
            if (mCallback != null) {
                mCallback.onTtsStop();
            } else if (mListener != null) {
                mListener.onTtsStop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onException(String errorCode) {
        try {
            if (mCallback != null) {
                mCallback.onException(errorCode);
            } else if (mListener != null) {
                mListener.onException(errorCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
