package com.alibaba.ailabs.geniesdk.Device;

/**
 * Device hooks supplied by the host. NativeDevice adds fallbacks when none is given.
 */
public interface IDevice {
    String encrypt(String plainSN);
    String decrypt(String cipherSN);
    boolean getScreenStatus();
    String getTvContext(String keyword);
    DeviceInfo getDeviceInfo();
    void sendCommand(int cmdType, String json);
    void sendAttachment(int length, byte[] data, int type);
    void sendAttachmentEnd(int identifyNotify);
    String getMacAddr();
    String getPublicIp();
}
