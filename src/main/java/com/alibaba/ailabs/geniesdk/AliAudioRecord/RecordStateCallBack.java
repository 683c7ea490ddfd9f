/*
 * Start and stop notices that a record sends to its owner, around the data callback.
 */
package com.alibaba.ailabs.geniesdk.AliAudioRecord;

public interface RecordStateCallBack {


    public void recordStarting(AbstractAudioRecord record);
    public void recordStoped(AbstractAudioRecord record);

}
