/*
 * Adapts the recorder interface to the pooled platform recorder. start takes a record from the
 * pool, registers itself as that record's data callback, and hands the record to the shared
 * helper, which first stops any running record. Frames and start and stop events are then
 * forwarded to the listener with 2 as the first argument, the same value getVirtualInputDeviceType
 * reports.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

import com.alibaba.ailabs.geniesdk.record.IRecorder;
import com.alibaba.ailabs.geniesdk.record.IRecorderListener;

public class AiRecorder implements IRecorder, AudioRecordCallBcak {

    private IRecorderListener mIRecorderListener;

    protected int mChannel;        /* number of channels per frame */
    protected int mFormat;         /* format - nominally PCM */
    protected int mFrequence;

    @Override
    public void init() {

    }

    @Override
    public void deinit() {


    }

    @Override
    public int start(int index) {
        AudioRecordImp audio = AudioRecordImp.obtainAudioRecord();

        // The channel count is reported as 1 whatever the record's own channel setting, while
        // format and rate are copied from the record.
        this.mChannel = 1;
        this.mFormat = audio.aFormat;
        this.mFrequence = audio.aFrequence;
        audio.setCallBcak(this);
        AudioRecordHelper.getInstance().startRecordPreemptive(audio);
        return 0;
    }

    @Override
    public int stop(int index) {
        // Stops the running record and drops every queued one, whatever the index.
        AudioRecordHelper.getInstance().stopAllRecord();

        return 0;
    }


    @Override
    public void close(int index) {
        AudioRecordHelper.getInstance().stopAllRecord();
    }

    @Override
    public void setListener(IRecorderListener listener) {
        this.mIRecorderListener = listener;

    }

    @Override
    public int getSampleBytes(int index) {
        // Returns the record's format value as it stands, not a computed byte count.
        return this.mFormat;
    }

    @Override
    public int getSampleRate(int index) {
        return this.mFrequence;
    }

    @Override
    public int getSampleChannel(int index) {
        return this.mChannel;
    }

    public IRecorderListener getListener() {
        return mIRecorderListener;
    }

    /**
     * Runs on the helper's worker thread, and the buffer is the record's reused frame array, which
     * the next read overwrites. setListener must be called before start, since the listener is
     * used without a check.
     */
    @Override
    public int bufferFrame(byte[] buffer) {
        this.getListener().onRecordData(2, buffer, buffer.length);
        return 0;
    }

    @Override
    public void recordStarting(AbstractAudioRecord record) {
        this.getListener().onStartRecord(2, null);
    }

    @Override
    public void recordStoped(AbstractAudioRecord record) {
        this.getListener().onStopRecord(2);
    }

    @Override
    public int getVirtualInputDeviceType(int index) {
        return 2;
    }

    @Override
    public boolean isNeedAsr(int index) {
        return true;
    }
}
