/*
 * Wraps a client listener so that enter, leave and data callbacks arriving on binder threads are
 * replayed, in arrival order, on the thread that created the wrapper. A shared set of connected
 * ids, guarded by one lock, decides which events are queued and, again at delivery, which are
 * passed on. A leave drops any still-queued events for that client. Instances come only from
 * create.
 */
package com.yunos.tv.alitvasr.lanconnector;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener;

import java.util.HashSet;

/**
 * wrapper class
 * to
 * - switch from binder thread to application thread
 */

public class IdcDelegateClientListener extends IIdcClientListener.Stub {
    private static final String TAG = "IdcDelegate";
    private enum MsgType {
        client_enter,
        client_leave,
        client_data
    }

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that constructs
     * the wrapper; that thread needs one.
     */
    private static class ThreadSwitchHandler extends Handler {
        private IdcDelegateClientListener mThis = null;

        public ThreadSwitchHandler(IdcDelegateClientListener wrapper) {
            mThis = wrapper;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries the client id in what and the event kind as an enum ordinal in
            // arg1.
            int cid = msg.what;
            MsgType type = MsgType.values()[msg.arg1];
            try {
                // Holding the same lock as the binder callbacks means the set cannot change while
                // an event is checked and delivered.
                synchronized (mThis.mLocker) {
                    boolean needDispatch = mThis.mClients.contains(cid);
                    if (MsgType.client_enter == type) {
                        if (needDispatch) {
                            mThis.mUserListener.onClientEnter(cid);
                        }
                    } else if (MsgType.client_leave == type) {
                        // A leave is delivered only if the client has not entered again since.
                        if (!needDispatch) {
                            mThis.mUserListener.onClientLeave(cid);
                        }
                    } else if (MsgType.client_data == type) {
                        if (needDispatch) {
                            mThis.mUserListener.onClientData(cid, (byte[])msg.obj);
                        }
                    } else {
                        Log.e(TAG, "invalid msg type");
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "cid: " + msg.what + ", msg: " + type + ", exception: " + e.toString());
            }
        }
    };

    private IIdcClientListener mUserListener = null;
    private HashSet<Integer> mClients = new HashSet<Integer>();
    private ThreadSwitchHandler mThreadSwitchHandler = new ThreadSwitchHandler(this);
    private Object mLocker = new Object();

    //multi-threads safe, 确保在onClientEnter进入以后, onClientLeave一定要在该listener上有onClientData之后, 将无回调
    @Override
    public void onClientEnter(int cID) throws RemoteException {
        synchronized (mLocker) {
            if (mClients.add(cID)) {
                Message msg = mThreadSwitchHandler.obtainMessage(cID);
                msg.arg1 = MsgType.client_enter.ordinal();
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClientLeave(int cID) throws RemoteException {
        synchronized (mLocker) {
            if (mClients.remove(cID)) {
                // Removing all queued messages with this id discards pending enter and data events
                // for the client before the leave is queued.
                mThreadSwitchHandler.removeMessages(cID);
                Message msg = mThreadSwitchHandler.obtainMessage(cID);
                msg.arg1 = MsgType.client_leave.ordinal();
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClientData(int cID, byte[] buf) throws RemoteException {
        synchronized (mLocker) {
            // Data from a client not in the set is dropped.
            if (mClients.contains(cID)) {
                Message msg = mThreadSwitchHandler.obtainMessage(cID);
                msg.arg1 = MsgType.client_data.ordinal();
                msg.obj = buf;
                mThreadSwitchHandler.sendMessage(msg);
            }
        }
    }

    private IdcDelegateClientListener() {}

    /**
     * Returns null for a null listener.
     */
    public static IdcDelegateClientListener create(IIdcClientListener userListener) {
        if (null == userListener) {
            return null;
        } else {
            IdcDelegateClientListener delegate = new  IdcDelegateClientListener();
            delegate.mUserListener = userListener;
            return delegate;
        }
    }
}
