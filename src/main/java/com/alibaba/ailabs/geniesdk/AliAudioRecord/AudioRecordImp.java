/*
 * Records audio through the platform AudioRecord and keeps finished records in a static linked
 * free list of up to 20 for reuse. obtainAudioRecord pops the head of the list, or builds a new
 * record with the default or given parameters. recycle resets parameters, buffer and callbacks and
 * pushes the record back. recodeRunning reads fixed-size frames in a loop and passes each to the
 * data callback until the recording flag is cleared.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

import android.media.AudioRecord;
import android.util.Log;

import java.util.Arrays;

public class AudioRecordImp extends AbstractAudioRecord {

    private byte[] buffer;
    private static final String TAG = "AudioRecordImp";
    private static AudioRecordImp sPool;
    private AudioRecordImp next;
    /**
     * Every instance is tagged with this type, which stopRcordByType in the helper matches
     * against.
     */
    private static final int type = 1;

    /**
     * Guarded by sPoolSync together with sPool.
     */
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 20;
    private static final Object sPoolSync = new Object();
    private boolean isInUse = true;

    public AudioRecordImp(int aFrequence, int aChannle, int aSource, int aFormat) {
        this.aFrequence = aFrequence;
        this.aChannle = aChannle;
        this.aSource = aSource;
        this.aFormat = aFormat;
        this.setType(type);
    }

    public AudioRecordImp() {
        this(mFrequence, mChannle, mSource, mAudioFormat);
    }

    @Override
    public void stop() {
        this.setRecording(false);
    }

    @Override
    public void recodeRunning() {
        int size = 0;
        AudioRecord audioRecord = null;
        try {
            // A fresh platform recorder is created on each run with a 128000-byte internal buffer,
            // and released when the run ends. Only the 640-byte frame buffer is reused.
            audioRecord = new AudioRecord(aSource, aFrequence, aChannle, aFormat, 128000);
            if (buffer == null) {
                buffer = new byte[640];
            }
            audioRecord.startRecording();
            // getCallBcak must be non-null here. Every frame is delivered in the same array, so
            // the receiver must use or copy the bytes before returning.
            while (this.isRecording()) {
                audioRecord.read(buffer, 0, buffer.length);
                this.getCallBcak().bufferFrame(buffer);
            }
            audioRecord.stop();
            Log.e(TAG, "record is stop the length" + size);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    public static AudioRecordImp obtainAudioRecord() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                AudioRecordImp m = sPool;
                sPool = m.next;
                m.next = null;
                m.isInUse = true;
                sPoolSize--;
                return m;
            }
        }
        return new AudioRecordImp();
    }

    /**
     * Same as the no-argument form, except that a reused record receives the given parameters
     * through updateParams.
     */
    public static AudioRecordImp obtainAudioRecord(int aFrequence, int aChannle, int aSource, int aFormat) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                AudioRecordImp m = sPool;
                sPool = m.next;
                m.next = null;
                m.isInUse = true;
                m.updateParams(aFrequence, aChannle, aSource, aFormat);
                sPoolSize--;
                return m;
            }
        }
        return new AudioRecordImp(aFrequence, aChannle, aSource, aFormat);
    }

    @Override
    public void recycle() {
        aFrequence = mFrequence;
        aSource = mSource;
        aChannle = mChannle;
        aFormat = mAudioFormat;
        // buffer is only allocated once the record has run
        if (buffer != null) {
            Arrays.fill(buffer, (byte) 0);
        }
        isInUse = false;
        setRecording(false);
        setCallBcak(null);
        setStateCallBack(null);
        setRecordID(-1);
        synchronized (sPoolSync) {
            // Once 20 records are pooled, further recycled ones are not linked in and are left to
            // the garbage collector. With 20 already pooled, the 21st is dropped and sPoolSize
            // stays at 20.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public boolean start() {
        return false;
    }
}
