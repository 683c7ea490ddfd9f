package com.yunos.tv.app.remotecontrolserver.aidl;

import com.yunos.tv.app.remotecontrolserver.aidl.IIdcModule;

// The remote control server's inter-device service (RemoteASRServer binds it).
interface IIdcService {
    IIdcModule createModule();
}
