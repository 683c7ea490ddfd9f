package com.alibaba.ailabs.geniesdk.record;

/**
 * Receives recorder events. ThirdRecorder returns these int results unchanged to its caller, and
 * returns -1 itself when no listener is set.
 */
public interface IRecorderListener {

    /**
     * Record type values. They have the same names and numbers as the wake-up types in WakeUpInfo.
     */
    int ACTIVE = 0;
    int CONTIUNITY = 1;
    int CLOUD = 2;
    int VOICEPRINT = 3;
    int SHORTCUT = 4;
    int VOICEMESSAGE = 5;
    int DOMAINDIRECT = 6;
    int PRESS = 7;


    /**
     * 开始录音
     * @param recordtype    录音类型
     * @param wakeUpInfo  录音附带唤醒数据
     */
    int onStartRecord(int recordtype, WakeUpInfo wakeUpInfo);

    /**
     * 音频数据
     * @param recordType        录音类型
     * @param arrDatas          音频数据
     * @param nLen              数据长度
     */
    int onRecordData(int recordType,  byte[] arrDatas, int nLen);

    /**
     * 停止录音
     */
    int onStopRecord(int recordType);

    /**
     * 流式识别
     */
    void onStream(int bType, String text, boolean isEndpoint, boolean isFinal);

    /**
     * 语音音量
     */
    void onVolume(int bType, int value);

    /**
     * 录音错误
     * @param bType 录音类型
     * @param errType 错误类型
     */
    int onError(int bType, int errType);
}
