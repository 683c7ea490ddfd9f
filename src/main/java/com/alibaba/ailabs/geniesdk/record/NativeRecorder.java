/*
 * Bridges a Java recorder and native code in both directions. Control calls and format queries are
 * forwarded unchanged to the wrapped recorder. The constructor installs this object as that
 * recorder's listener, so its start, data, stop, stream-text, volume and error events are routed
 * into native methods. The wrapped recorder must be non-null when this object is constructed.
 */
package com.alibaba.ailabs.geniesdk.record;

public class NativeRecorder implements IRecorderListener, IRecorder {
    private IRecorder mIRecord;
    /**
     * No Java code here reads or writes this field.
     */
    private long mNative;
    public NativeRecorder(IRecorder recorder) {
        mIRecord = recorder;
        // For a ThirdRecorder, this call is what lets its binder callbacks reach the native
        // handlers; until it runs they return -1.
        mIRecord.setListener(this);
    }

    @Override
    public void setListener(IRecorderListener iRecordereListener) {

    }

    public IRecorder getIRecord() {
        return mIRecord;
    }

    public void init() {
        getIRecord().init();
    }
    public void deinit() {
        getIRecord().deinit();
    }
    public int start(int recordType){
      return  getIRecord().start(recordType);
    }
    public int stop(int recordType) {
        return getIRecord().stop(recordType);
    }
    public void close(int recordtype) {
        getIRecord().close(recordtype);
    }

    @Override
    public int getSampleBytes(int recordType) {
        return getIRecord().getSampleBytes(recordType);
    }

    @Override
    public int getSampleRate(int recordType) {
        return getIRecord().getSampleRate(recordType);
    }

    @Override
    public int getSampleChannel(int recordType) {
        return getIRecord().getSampleChannel(recordType);
    }

    @Override
    public boolean isNeedAsr(int recordType) {
        return getIRecord().isNeedAsr(recordType);
    }

    @Override
    public int getVirtualInputDeviceType(int recordType) {
        return getIRecord().getVirtualInputDeviceType(recordType);
    }

    @Override
    public native int onError(int recordType, int errType);

    @Override
    public native int onRecordData(int recordType,  byte[] arrDatas, int nLen);

    @Override
    public native int onStartRecord(int recordtype, WakeUpInfo wakeUpInfo);
    @Override
    public native int onStopRecord(int recordType);

    @Override
    public native void onStream(int bType, String text, boolean isEndpoint, boolean isFinal);

    @Override
    public native void  onVolume(int bType, int value);
}
