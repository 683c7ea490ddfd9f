package com.alibaba.ailabs.geniesdk.grant;

/**
 * bridges an IGrant to the native part; the result is passed back through "nativeGrant"
 */
public class NativeGrant {

    private IGrant mGrant;
    private long mNative;

    public NativeGrant(IGrant granter) {
        mGrant = granter;
    }

    /**
     * @return the granter's result, or 0 when no granter is set
     */
    public int requsetGrant() {
        int result = 0;
        if (mGrant != null) {
            result = mGrant.requsetGrant();
        }
        return result;
    }

    /**
     * Implemented natively. requsetGrant does not call it; it only asks the granter.
     */
    public native void nativeGrant(boolean authorized);

}
