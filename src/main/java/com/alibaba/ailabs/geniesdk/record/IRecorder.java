package com.alibaba.ailabs.geniesdk.record;

/**
 * Every call takes a record type, so one implementation can answer differently per type.
 */
public interface IRecorder {
    // 初始化
    void init();

    // 析构
    void deinit();

    // 启动录音
    int start(int recordType);

    // 停止录音
    int stop(int recordType);

    // 关闭录音
    void close(int recordtype);


    // 获取采样字节数
    int getSampleBytes(int recordType);

    // 获取音频采样率
    int getSampleRate(int recordType);

    // 获取声道 1 单声道 2 双声道
    int getSampleChannel(int recordType);

    // 是否需要ASR识别
    boolean isNeedAsr(int recordType);

    // 获取输入设备类型
    int getVirtualInputDeviceType(int recordType);

    /**
     * Sets the listener that receives this recorder's audio data and state events.
     */
    public void setListener(IRecorderListener iRecordereListener);
}
