/*
 * Receives audio from a remote input device over a Binder interface and presents it as an
 * IRecorder. Each incoming binder call is relayed to the listener, tagged with the input type
 * fixed at construction. Format queries answer from constructor values. The lifecycle and
 * start/stop methods do nothing, so the remote caller decides when recording runs. A listener must
 * be set, for example by wrapping this object in NativeRecorder, before binder calls arrive.
 */
package com.alibaba.ailabs.geniesdk.record;

import android.os.RemoteException;

import com.yunos.tv.alitvasr.IInputDevice;

public class ThirdRecorder extends IInputDevice.Stub implements IRecorder {

    private IRecorderListener mIRecorderListener;
    private int mFrequence;
    private int mChannel;
    private int mFormat;
    private boolean mIsNeedAsr;
    private int mVirtualInputType;
    /**
     * Sent as the record type on every listener call, whatever type the remote side passes.
     */
    private int mInputType;
    public ThirdRecorder(int inputtype, int virtualType, boolean isNeedAsr, int frequence, int channel, int format) {
        mFrequence = frequence;
        mChannel = channel;
        mFormat = format;
        mVirtualInputType = virtualType;
        mIsNeedAsr = isNeedAsr;
        mInputType = inputtype;
    }
    @Override
    public int onStartRecord(int recordType) throws RemoteException {
        // The incoming recordType is dropped in favour of mInputType, and no wake-up data is
        // passed. Returns -1 while no listener is set.
        return mIRecorderListener != null ? mIRecorderListener.onStartRecord(mInputType, null) : -1;
    }

    @Override
    public int onFeed(byte[] data, int size) throws RemoteException {
        // Returns the listener's result, or -1 with the chunk dropped if no listener is set yet.
        return mIRecorderListener != null ? mIRecorderListener.onRecordData(mInputType, data, size) : -1;
    }

    @Override
    public void onStream(String text, boolean intermediateResult, boolean endpoint) throws RemoteException {
        if  (mIRecorderListener != null) {
            mIRecorderListener.onStream(mInputType, text, intermediateResult,endpoint);
        }
    }

    @Override
    public void onVolume(int volume) throws RemoteException {
        if (mIRecorderListener != null) {
            mIRecorderListener.onVolume(mInputType, volume);
        }
    }

    @Override
    public int onError(int error) throws RemoteException {
        return mIRecorderListener != null ? mIRecorderListener.onError(mInputType, error) : -1;
    }

    @Override
    public int onStopRecord() throws RemoteException {
        return mIRecorderListener != null ? mIRecorderListener.onStopRecord(mInputType) : -1;
    }

    @Override
    public void setListener(IRecorderListener iRecordereListener) {
        mIRecorderListener = iRecordereListener;
    }

    @Override
    public void init() {
    }

    @Override
    public void deinit() {
    }

    @Override
    public int start(int recordType) {
        return 0;
    }

    @Override
    public int stop(int recordType) {
        return 0;
    }

    @Override
    public void close(int recordtype) {
    }

    @Override
    public int getSampleBytes(int recordType) {
        // Returns the constructor's format argument as the sample byte count, for every record
        // type.
        return mFormat;
    }

    @Override
    public int getSampleRate(int recordType) {
        return mFrequence;
    }

    @Override
    public int getSampleChannel(int recordType) {
        return mChannel;
    }

    @Override
    public boolean isNeedAsr(int recordType) {
        return mIsNeedAsr;
    }

    @Override
    public int getVirtualInputDeviceType(int recordType) {
        return mVirtualInputType;
    }
}
