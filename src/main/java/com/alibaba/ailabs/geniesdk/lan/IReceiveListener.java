package com.alibaba.ailabs.geniesdk.lan;

/**
 * will callback when package come from internal devices
 */
public interface IReceiveListener {
    /**
     * a client enter the connection
     */
    void onClientEnter(int id);

    /**
     * receive message from client
     */
    void onClientData(int id, String data);

    /**
     * a client leave the connection
     */
    void onClientLeave(int id);
}
