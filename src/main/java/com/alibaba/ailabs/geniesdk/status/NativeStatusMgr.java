package com.alibaba.ailabs.geniesdk.status;

/**
 * Hands system status changes to the native SDK.
 */
public class NativeStatusMgr {
    private long mNative;

    public native void statusChange(int statusType, Object obj, boolean sync);
}
