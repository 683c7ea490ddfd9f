/*
 * Plain holder of device identity and paths, where deviceIDType stays -1 until set.
 */
package com.alibaba.ailabs.geniesdk.Device;

public class DeviceInfo {

    public String sn;
    public int deviceIDType = -1;
    public String devSecretKey;
    public String systemVer;
    public String configPath;
    public String caPath;
    public String workPath;
}
