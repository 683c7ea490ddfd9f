/*
 * Receives frames and start and stop events from a running record on its worker thread.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

public interface AudioRecordCallBcak {

    public int bufferFrame(byte[] buffer);
    public void recordStarting(AbstractAudioRecord record);
    public void recordStoped(AbstractAudioRecord record);


}
