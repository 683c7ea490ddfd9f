/*
 * Base class for a recording job that runs on a worker thread. run marks the job as recording,
 * notifies its listeners, and loops in recodeRunning until stop clears the flag, then reports the
 * stop in reverse order. The state callback must be set before run, because it is called without a
 * null check.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

public abstract class AbstractAudioRecord implements Runnable {

    /**
     * Subclasses copy these defaults into the a-prefixed fields, and mFrequence is passed to the
     * platform recorder as the sample rate.
     */
    public static final int mFrequence = 16000;
    public static final int mChannle = 2;
    public static final int mAudioFormat = 2;
    public static final int mSource = 1;
    protected int aFrequence;
    protected int aChannle;
    protected int aFormat;
    protected int aSource;
    private long recordID;

    private int type;

    private RecordStateCallBack stateCallBack;
    private AudioRecordCallBcak callBcak;
    /**
     * Volatile so that a stop issued from another thread is seen by the recording loop on its next
     * check.
     */
    private volatile boolean isRecording;


    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setStateCallBack(RecordStateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
    }

    public AudioRecordCallBcak getCallBcak() {
        return this.callBcak;
    }

    public RecordStateCallBack getStateCallBack() {
        return this.stateCallBack;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    public AbstractAudioRecord() {

    }

    public void setCallBcak(AudioRecordCallBcak callBcak) {
        this.callBcak = callBcak;
    }
    
    /**
     * Only clears the flag, so recording ends when recodeRunning next reads isRecording, not at
     * once.
     */
    public void stop() {
        this.isRecording = false;
    }

    @Override
    public final void run() {
        isRecording = true;
        // Only -1 is replaced by the current time, and recycle resets the id to -1, so each reused
        // record gets a fresh id.
        if (recordID == -1) {
            recordID = System.currentTimeMillis();
        }
        stateCallBack.recordStarting(this);
        if (callBcak != null) {
            callBcak.recordStarting(this);
        }

        recodeRunning();

        // The data callback hears about the stop before the state callback, which may recycle this
        // record and clear both callbacks.
        if (callBcak != null) {
            callBcak.recordStoped(this);
        }
        stateCallBack.recordStoped(this);

    }

    public abstract void recodeRunning();

    public abstract void recycle();

    public abstract boolean start();

    public void updateParams(int aFrequence, int aChannle, int aSource, int aFormat) {
        this.aFrequence = aFrequence;
        this.aChannle = aChannle;
        this.aSource = aSource;
        this.aFormat = aFormat;
    }

}
