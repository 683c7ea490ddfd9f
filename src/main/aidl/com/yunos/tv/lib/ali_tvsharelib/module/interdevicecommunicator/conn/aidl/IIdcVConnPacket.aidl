package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

// A packet sent over an IIdcModule connection.
interface IIdcVConnPacket {
    int length();
    void encode(inout byte[] buf);
    void pre_encode();
    boolean decode(in byte[] buf);
}
