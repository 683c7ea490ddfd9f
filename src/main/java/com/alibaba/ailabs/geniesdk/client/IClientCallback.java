/*
 * Contract through which the core sends one client its status codes, streaming text and final
 * results, and asks for the client's context and foreground state.
 */
package com.alibaba.ailabs.geniesdk.client;

public interface IClientCallback
{
    int ASR_STATUS_RECORD_START = 1;// 开始录音
    
    int ASR_STATUS_RECORD_END = 2;// 结束录音
    
    int ASR_STATUS_RECOGNIZE_START = 3;// 开始识别
    
    int ASR_STATUS_RECOGNIZE_END = 4;// 结束识别
    
    int ASR_STATUS_VOLUME_UPDATE = 5;// 音量变化
    
    String getContext();
    
    ClientReturn handleCommand(String asrResult, String dmResult, String nluResult, String nlgResult);
    
    boolean isForegroundApp();
    
    void onASRStatus(int status, int volume);
    
    ClientReturn onStream(String stream, boolean isFinal);
}
