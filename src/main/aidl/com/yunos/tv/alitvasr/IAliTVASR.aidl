package com.yunos.tv.alitvasr;

import android.os.Bundle;
import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.alitvasr.IAliTVASRTTSCallback;

// The ASR service that NativeService hands to a client bound with its action.
interface IAliTVASR {
    void registerCallback(String packageName, IAliTVASRCallback callback, boolean startClient);
    void unregisterCallback(String packageName);
    boolean playTTS(String tts);
    void setAliTVASREnable(String packageName, boolean enable);
    void setResultMode(String packageName, int mode);
    void setASRMode(String packageName, int mode);
    void showASRUI(String packageName, boolean show);
    void stopTTS();
    boolean playTTSWithCallback(String tts, IAliTVASRTTSCallback ttsCallback);
    Bundle clientToAsr(int id, in Bundle arg);
    Bundle onFarDeviceData(in Bundle arg);
    IBinder getService(int id, in Bundle args);
    Bundle updateAppScene(in Bundle arg);
}
