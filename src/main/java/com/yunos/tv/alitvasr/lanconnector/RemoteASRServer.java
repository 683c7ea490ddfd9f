/*
 * Connects this app to a remote-control service's inter-device channel so voice data can pass to
 * and from LAN clients. start() builds a ServiceConnection once and asks the handler to bind;
 * bindService() queues a retry a minute ahead, which onServiceConnected() cancels before it
 * creates, configures and publishes an IIdcModule. When the service disconnects, the service
 * reference is cleared and a rebind is queued after 15 seconds. Outgoing packets go through the
 * module; incoming client events reach the base class through CliendListener. stop() ends the
 * module and clears the connection, which turns every later queued bind request into a no-op.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.alitvasr.utils.PkgUtil;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcModule;
import com.yunos.tv.app.remotecontrolserver.aidl.IIdcService;

import java.lang.ref.WeakReference;

public class RemoteASRServer extends BaseRemoteASRServer {

    /**
     * Holds the server only through a weak reference, so a delayed bind message still in the queue
     * does not keep the server alive; once the server is collected, the message is ignored.
     */
    public static class WeakHandler extends Handler {
        private WeakReference<RemoteASRServer> weakReference;

        public WeakHandler(WeakReference<RemoteASRServer> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BIND_SERVICE_REQUEST:
                    RemoteASRServer remoteServer = weakReference.get();
                    if (null != remoteServer) {
                        remoteServer.bindService(remoteServer.mContext);
                    }
                    break;
            }
        }
    }

    /**
     * With this false, the retry delay is BIND_SERVICE_REQUEST_INTERVIAL; both branches are 60000
     * ms, so the flag does not change the delay.
     */
    public static final boolean REMOTE_SERVER_SYNC_ENABLE = false;
    public static final int BIND_SERVICE_REQUEST_INTERVIAL = 60000; // 1 min

    private static final String TAG = "RemoteASRServer";
    /**
     * The only message the handler acts on; the same code serves as the first bind request and as
     * every retry.
     */
    private static final int MESSAGE_BIND_SERVICE_REQUEST = 0;
    private static final String REMOTE_SERVICE_ACTION = "com.yunos.tv.intent.InterDeviceCommunicatorService.ACTION_BIND";

    /**
     * Created in start() and reused across retries; it is set to null only by unbindService(), and
     * while it is null bindService() does nothing.
     */
    private ServiceConnection mIIdcServiceConn = null;
    /**
     * Non-null only while connected; bindService() checks it to skip binding when a connection
     * already exists.
     */
    private IIdcService mIIdcService = null;

    private IIdcModule mIIdcModule = null;

    private Handler mHandler;

    public RemoteASRServer(Context context) {
        super(context);

        // The handler is built with no explicit Looper, so it uses the Looper of the thread that
        // constructs the server, and bind requests run on that thread.
        mHandler = new WeakHandler(new WeakReference<RemoteASRServer>(this));
    }


    @Override
    public void start() {
        // A second start() keeps the existing connection and only posts another bind request,
        // which bindService() drops if the service is already connected.
        if (mIIdcServiceConn == null) {
            mIIdcServiceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Cancels the pending 60-second retry queued by bindService(), so a live
                    // connection is not bound again.
                    mHandler.removeMessages(MESSAGE_BIND_SERVICE_REQUEST);
                    Log.d(TAG, "onServiceConnected " + name);
                    mIIdcService = IIdcService.Stub.asInterface(service);

                    initIIdcModule();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "#onServiceDisconnected " + name);
                    mIIdcService = null;

                    // Rebinds 15 s after the service drops, instead of waiting for the one-minute
                    // retry.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_BIND_SERVICE_REQUEST, 15000);
                }

            };
        }

        mHandler.sendEmptyMessage(MESSAGE_BIND_SERVICE_REQUEST);
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop, context=" + mContext);
        if (mContext != null) {
            try {
                // The module is told to terminate before the connection is unbound; a
                // RemoteException here is logged and the unbind still runs.
                if (mIIdcModule != null) {
                    mIIdcModule.terminateIf();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "stop: " + e.getLocalizedMessage());
            }
            unbindService(mContext);
        }
    }

    /**
     * Creates the module from the connected service, tags it with a fixed module name and this
     * app's version code, installs the client listener and then publishes it. Any exception stops
     * the sequence and is only logged, so the module may stay set up only partly.
     */
    private void initIIdcModule() {
        try {
            mIIdcModule = mIIdcService.createModule();
            mIIdcModule.setModuleInfo("com.yunos.tv.asr:etao", PkgUtil.getAppVersionCode(mContext));
            mIIdcModule.setClientListener(new CliendListener());
            mIIdcModule.publish();
        } catch (Exception e) {
            Log.e(TAG, "initIIdcModule: " + e.getLocalizedMessage());
        }

    }

    /**
     * Example: start() at t=0 binds at once and queues a retry for t=60 s. If the service connects
     * at t=2 s, the retry is removed; if it never connects, the retry repeats this method every
     * minute. The retry is queued before the bind call so that a failed or silent bind is retried
     * too.
     */
    private void bindService(Context context) {
        Log.d(TAG, "bindService, mIIdcServiceConn=" + mIIdcServiceConn);
        if (mIIdcService == null && mIIdcServiceConn != null) {
            try {
                Intent intent = new Intent();
                intent.setPackage("com.yunos.tv.app.remotecontrolserver");
                intent.setAction(REMOTE_SERVICE_ACTION);
                // The extra carries the same module name that initIIdcModule() later passes to
                // setModuleInfo.
                intent.putExtra("idc_module_name", "com.yunos.tv.asr:etao");

                mHandler.sendEmptyMessageDelayed(MESSAGE_BIND_SERVICE_REQUEST,
                        REMOTE_SERVER_SYNC_ENABLE ? 60000 : BIND_SERVICE_REQUEST_INTERVIAL);

                // A false result is only logged; the retry queued above stays pending and tries
                // again.
                if (!context.bindService(intent, mIIdcServiceConn, Context.BIND_AUTO_CREATE)) {
                    Log.e(TAG, "bindService failed");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Nulls both the service and the connection, so bind requests still queued in the handler find
     * no connection and return without binding.
     */
    private void unbindService(Context context) {
        Log.d(TAG, "unbindService, mIIdcServiceConn=" + mIIdcServiceConn);
        if (mIIdcServiceConn != null) {
            context.unbindService(mIIdcServiceConn);
            mIIdcService = null;
            mIIdcServiceConn = null;
        }
    }

    @Override
    public void onSendPackageToClient(String asrName, byte[] data, int clientId) {
        // Wraps the recognizer name and raw bytes in one packet for a single client; if no module
        // exists yet, the call throws, and the exception is caught and printed.
        ASRDataPacket packet = new ASRDataPacket(asrName, data);
        Log.d(TAG, "send client, to send data: " + packet);
        try {
            mIIdcModule.sendVConnData(packet, clientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same packing as the single-client send, but delivered to every connected client via the
     * module's broadcast.
     */
    @Override
    public void onBroadcastPackageToClient(String asrName, byte[] data) {
        ASRDataPacket packet = new ASRDataPacket(asrName, data);
        Log.d(TAG, "broadcast client, to send data: " + packet);
        try {
            mIIdcModule.broadcastVConnData(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns binder callbacks from the communication service into calls on the outer server. Each
     * one catches Throwable, so a failure in the base-class handlers is printed and does not
     * propagate back into the binder call.
     */
    class CliendListener extends IIdcClientListener.Stub {

        @Override
        public void onClientEnter(int clientId) throws RemoteException {
            try {
                RemoteASRServer.this.onClientEnter(clientId);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClientLeave(int clientId) throws RemoteException {
            try {
                RemoteASRServer.this.onClientLeave(clientId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClientData(int clientId, byte[] data) throws RemoteException {
            try {
                // Incoming bytes are decoded into a name and a payload; if decode returns false,
                // the data is dropped without notice.
                ASRDataPacket packet = new ASRDataPacket();
                if (packet.decode(data)) {
                    RemoteASRServer.this.onClientReceive(clientId, packet.mASRName, packet.mData);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

}
