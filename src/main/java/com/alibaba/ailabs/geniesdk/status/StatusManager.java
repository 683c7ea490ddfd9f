/*
 * Single entry point for reporting device status changes to the native side. Status type codes are
 * the constants below, and payloads are StatusModel data objects.
 */
package com.alibaba.ailabs.geniesdk.status;

public class StatusManager {

    public static final int NOTIFY_WIFI_STATUS = 101;
    public static final int NOTIFY_BLUETOOTH_STATUS = 102;
    public static final int NOTIFY_SPEAKER_STATUS = 103;
    public static final int NOTIFY_POWER_STATUS = 104;
    public static final int NOTIFY_SYSTEM_STATUS = 105;
    public static final int NOTIFY_PLAYER_STATUS = 108;

    NativeStatusMgr mNativeMgr = new NativeStatusMgr();

    /**
     * 系统状态变更
     *
     * @param statusType 状态类型
     * @param obj        状态数据
     */
    public void statusChange(int statusType, Object obj, boolean sync) {
        // Null payloads, such as those returned by the failing getters in SystemStatusUtis, are
        // dropped silently.
        if (null != obj) {
            mNativeMgr.statusChange(statusType, obj, sync);
        }
    }
}
