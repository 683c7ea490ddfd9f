/*
 * Runs recording jobs one at a time on a single worker thread with an unbounded queue, so records
 * submitted while one is running wait their turn. Each submitted record gets the shared state
 * callback. That callback marks the record as current when it starts and recycles it back to its
 * pool when it stops. The stop methods clear the flag of the current record and remove waiting
 * records from the queue.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioRecordHelper {

    private static final String TAG = "AudioRecordHelper";

    private static class Inner {
        public static AudioRecordHelper mInstance = new AudioRecordHelper();
    }

    /**
     * Written by the worker thread and read on callers' threads, hence volatile, and it keeps
     * pointing at the last record after that record stops.
     */
    private volatile AbstractAudioRecord currentAudioRecord;

    public static AudioRecordHelper getInstance() {
        return Inner.mInstance;
    }

    private ThreadPoolExecutor singleThreadPool;

    private RecordStateCallBack callBack = new RecordStateCallBack() {

        @Override
        public void recordStarting(AbstractAudioRecord record) {
            currentAudioRecord = record;
        }

        @Override
        public void recordStoped(AbstractAudioRecord record) {
            currentAudioRecord.recycle();
        }
    };

    private AudioRecordHelper() {

        singleThreadPool = new ThreadPoolExecutor(1,
                1,
                100,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue());
    }

    public boolean startRecordQueue(AbstractAudioRecord record) {
        record.setStateCallBack(this.callBack);
        singleThreadPool.execute(record);
        return true;
    }

    /**
     * Stops the running record but leaves queued ones in place, so they run before this one.
     */
    public boolean startRecordPreemptive(AbstractAudioRecord record) {
        record.setStateCallBack(this.callBack);
        this.stopCurrentRecord();
        singleThreadPool.execute(record);
        return true;
    }

    public void stopCurrentRecord() {
        if (this.currentAudioRecord != null && this.currentAudioRecord.isRecording()) {
            this.currentAudioRecord.stop();
        }
    }

    public void stopRcordById(long id) {
        if (this.currentAudioRecord != null && this.currentAudioRecord.getRecordID() == id) {
            this.stopCurrentRecord();
        } else {
            // Queued records are only searched when the current record doesn't match. For example,
            // with id 5 running and another id 5 queued, only the running one is stopped. The cast
            // holds because only records are submitted through this class.
            Iterator<Runnable> sListIterator = singleThreadPool.getQueue().iterator();
            while (sListIterator.hasNext()) {
                AbstractAudioRecord record = (AbstractAudioRecord) sListIterator.next();
                if (record.getRecordID() == id) {
                    sListIterator.remove();
                    record.recycle();
                }
            }
        }
    }

    public void stopRcordByType(int type) {
        if (this.currentAudioRecord != null && this.currentAudioRecord.getType() == type) {
            this.stopCurrentRecord();
        }

        // Unlike the id lookup, the queue is searched even when the current record matched, so
        // every waiting record of this type is removed and recycled.
        Iterator<Runnable> sListIterator = singleThreadPool.getQueue().iterator();
        while (sListIterator.hasNext()) {
            AbstractAudioRecord record = (AbstractAudioRecord) sListIterator.next();
            if (record.getType() == type) {
                sListIterator.remove();
                record.recycle();
            }
        }


    }


    public void stopAllRecord() {
        this.stopCurrentRecord();
        // Queued records are dropped without recycle, so they are not returned to the pool.
        singleThreadPool.getQueue().clear();
    }


}
