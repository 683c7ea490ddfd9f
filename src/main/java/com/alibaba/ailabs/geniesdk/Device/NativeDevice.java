/*
 * Wraps an optional device implementation, passing each interface call to it when one was given.
 * Otherwise it falls back to a fixed result: the input unchanged for encrypt and decrypt, true for
 * screen status, null for queries, and nothing for sends. It also uses the Android context to test
 * whether a particular package is installed.
 */
package com.alibaba.ailabs.geniesdk.Device;

import android.content.Context;
import android.content.pm.PackageInfo;

public class NativeDevice implements IDevice {

    private IDevice mDevice;
    private Context mContext;
    /**
     * Either argument may be null. A null device selects the fallbacks, and the context is only
     * used by isNeedLocalConnector.
     */
    public NativeDevice(IDevice device,Context context){
        mDevice = device;
        mContext =context;
    }
    @Override
    public String encrypt(String plainSN) {
        if(mDevice != null){
            return mDevice.encrypt(plainSN);
        }
        return plainSN;
    }

    @Override
    public String decrypt(String cipherSN) {
        if(mDevice != null){
            return mDevice.decrypt(cipherSN);
        }
        return cipherSN;
    }


    @Override
    public boolean getScreenStatus() {
        if(mDevice != null){
            return mDevice.getScreenStatus();
        }
        // With no device, the screen is treated as on.
        return true;
    }

    @Override
    public String getTvContext(String keyword) {
        if(mDevice != null){
            return mDevice.getTvContext(keyword);
        }
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        if(mDevice!= null){
            return mDevice.getDeviceInfo();
        }
        return null;
    }

    @Override
    public void sendCommand(int id, String json) {
        if(mDevice!= null){
            mDevice.sendCommand(id, json);
        }
    }

    @Override
    public void sendAttachment(int length, byte[] data, int id) {
        if(mDevice!= null){
            mDevice.sendAttachment(length, data,id);
        }
    }

    @Override
    public void sendAttachmentEnd(int id) {
        if(mDevice!= null){
            mDevice.sendAttachmentEnd(id);
        }
    }

    @Override
    public String getMacAddr() {
        if(mDevice!= null){
            return mDevice.getMacAddr();
        }
        return null;
    }

    @Override
    public String getPublicIp() {
        if(mDevice!= null){
            return mDevice.getPublicIp();
        }
        return null;
    }

    /**
     * Returns true when the package is missing, meaning the package manager lookup threw or
     * returned nothing, and false when it is installed.
     */
    public boolean isNeedLocalConnector() {
        final String YUNOS_REMOTE_PACKAGE = "com.yunos.tv.app.remotecontrolserver";

        PackageInfo info = null;

        // Any exception, such as the name-not-found error for a missing package, is swallowed and
        // leaves info null.
        try {
            info = mContext.getPackageManager().getPackageInfo(YUNOS_REMOTE_PACKAGE,0);
        }catch (Exception e){
        }

        if(info == null) {
            return true;
        }

        return false;
    }
}
