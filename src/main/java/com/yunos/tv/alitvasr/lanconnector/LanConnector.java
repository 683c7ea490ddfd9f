/*
 * Bridges the generic LAN connector interface to a remote ASR server, and only does so when the
 * remote-control server package is installed. start creates the server once, registers itself as
 * its receive listener and uses it as the send listener. Outgoing strings become bytes sent under
 * a command type. Incoming bytes and client state changes are turned back into strings and enter
 * or leave calls on the receive listener.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.content.Context;
import android.util.Log;

import com.alibaba.ailabs.geniesdk.lan.ILanConnector;
import com.alibaba.ailabs.geniesdk.lan.IReceiveListener;
import com.yunos.tv.alitvasr.utils.PkgUtil;

public class LanConnector implements ILanConnector, IVCServerDataReceiveListener {
    private static final String TAG = LanConnector.class.getSimpleName();
    private RemoteASRServer mRemoteASRServer;
    private IVCServerDataSendListener mIVCServerDataSendListener;
    private Context mContext;
    private IReceiveListener mReceiveListener;


    public LanConnector(Context context){
        this.mRemoteASRServer = null;
        mContext = context;
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        // Without the package, no server is created or registered as the send listener.
        if(hasTvAssistant()) {
            startRemoteVCServer();

            setIVCServerDataSendListener(mRemoteASRServer);
        }

    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        if(hasTvAssistant()) {
            if(mRemoteASRServer != null){
                // The server instance is kept, so a later start reuses it.
                mRemoteASRServer.stop();
            }
        }
    }


    @Override
    public void onBroadcastPackageToClient(String commandType, String data) {
        Log.d(TAG, "onBroadcastPackageToClient: data = " + data + " ;commandType = " + commandType);
        try{
            if(mIVCServerDataSendListener != null){
                byte[] bytes = data.getBytes();
                mIVCServerDataSendListener.onBroadcastPackageToClient(commandType == null || commandType.length() <= 0?RemoteASRServer.ASR_MODULE_NAME:commandType, bytes);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSendPackageToClient(String commandType, String data, int cid) {
        Log.d(TAG, "sendPackageToClient: data = " + data + " ;cid = " + cid);
        try{
            if(mIVCServerDataSendListener != null){
                // Bytes use the platform default charset, matching the decoding in
                // onReceivePackageFromClient.
                byte[] bytes = data.getBytes();
                mIVCServerDataSendListener.onSendPackageToClient(commandType == null || commandType.length() <= 0?RemoteASRServer.ASR_MODULE_NAME:commandType, bytes, cid);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setReceiveListener(IReceiveListener listener) {
        mReceiveListener = listener;
    }

    @Override
    public void onClientStateChanged(int cID, int state, int count) {
        Log.i(TAG,"state = " +state+";cid = "+cID);
        if(mReceiveListener!=null){
            // States other than online and offline are ignored.
            if(state == RemoteASRServer.CLIENT_ONLINE){
                mReceiveListener.onClientEnter(cID);
            }else if(state == RemoteASRServer.CLIENT_OFFLINE){
                mReceiveListener.onClientLeave(cID);
            }
        }
    }

    @Override
    public void onReceivePackageFromClient(byte[] bytes, int cID) {
        String data = new String(bytes);
        Log.i(TAG,"onReceivePackage,dataString = " +data);
        if(mReceiveListener!=null){
            mReceiveListener.onClientData(cID,data);
        }
    }

    private boolean hasTvAssistant(){
        return PkgUtil.getPkgInfo(mContext, "com.yunos.tv.app.remotecontrolserver") != null;
    }

    private void startRemoteVCServer(){
        Log.d(TAG, "startRemoteVCServer, mRemoteASRServer:" + mRemoteASRServer);
        // Created once; repeated start calls restart the same instance.
        if(mRemoteASRServer == null){
            mRemoteASRServer = new RemoteASRServer(mContext);
            mRemoteASRServer.setVCServerDataReceiveListener(this);
        }
        Log.d(TAG, "startRemoteVCServer, to start remote server:" + mRemoteASRServer);
        mRemoteASRServer.start();
    }

    public void setIVCServerDataSendListener(IVCServerDataSendListener listener) {
        mIVCServerDataSendListener = listener;
    }
}
