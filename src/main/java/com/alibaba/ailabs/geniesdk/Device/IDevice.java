/*
 * Host-side device services: serial encryption, screen and context queries, device details, and
 * outbound commands and attachments by id.
 */
package com.alibaba.ailabs.geniesdk.Device;

public interface IDevice {
    String encrypt(String plainSN);
    String decrypt(String cipherSN);
    boolean getScreenStatus();
    String getTvContext(String keyword);
    DeviceInfo getDeviceInfo();
    void sendCommand(int id, String json);
    void sendAttachment(int length, byte[] data, int id);
    void sendAttachmentEnd(int id);
    String getMacAddr();
    String getPublicIp();
}
