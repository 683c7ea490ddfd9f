package com.yunos.tv.alitvasr;

// TTS progress for IAliTVASR.playTTSWithCallback.
interface IAliTVASRTTSCallback {
    void onTtsStart(String content);
    void onTtsStop();
    void onException(String errorCode);
}
