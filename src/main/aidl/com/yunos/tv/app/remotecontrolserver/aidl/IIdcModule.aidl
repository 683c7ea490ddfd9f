package com.yunos.tv.app.remotecontrolserver.aidl;

import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

// A module published on IIdcService.
interface IIdcModule {
    void setModuleInfo(String name, int version);
    void setClientListener(IIdcClientListener listener);
    void publish();
    void terminateIf();
    void sendVConnData(IIdcVConnPacket packet, int clientId);
    void broadcastVConnData(IIdcVConnPacket packet);
}
