/*
 * Binder interface that tells a listener a client, identified by an int id, has entered, left, or
 * sent a byte array. Stub is the receiving side: implementers extend it, and onTransact unpacks
 * each incoming Parcel and calls the matching method. Proxy is the sending side that asInterface
 * returns for a binder in another process; each call packs its arguments into a Parcel and blocks
 * on transact until the reply arrives. Both sides must agree on DESCRIPTOR, the transaction codes
 * and the order of the arguments.
 */
package com.yunos.tv.app.remotecontrolserver.aidl;

public interface IIdcClientListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener {
        /**
         * Interface token written first into every request and checked by enforceInterface; both
         * ends must use exactly the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it
            // directly, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener interface,
         * generating a proxy if needed.
         */
        public static com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a Proxy that wraps nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object found under the descriptor is returned as it is; otherwise the binder
            // lives in another process and is wrapped in a Proxy that marshals each call.
            if (((iin != null) && (iin instanceof com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener))) {
                return ((com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener) iin);
            }
            return new com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onClientEnter: {
                    // Rejects any parcel whose leading token differs from DESCRIPTOR before
                    // reading an argument.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onClientEnter(_arg0);
                    // An empty exception header tells the Proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClientLeave: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onClientLeave(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClientData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // Reads the fields in the order the Proxy wrote them, id first and then the
                    // array; a null array sent by the Proxy arrives as null.
                    _arg1 = data.createByteArray();
                    this.onClientData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.yunos.tv.app.remotecontrolserver.aidl.IIdcClientListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onClientEnter(int clientid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientid);
                    // Flags of 0 make the call synchronous: the thread waits until the remote
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onClientEnter, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool whether or not transact or readException
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClientLeave(int clientid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientid);
                    mRemote.transact(Stub.TRANSACTION_onClientLeave, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onClientData(int clientid, byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientid);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onClientData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are shared by Stub and Proxy; renumbering them
         * on only one end would send calls to the wrong method.
         */
        static final int TRANSACTION_onClientEnter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onClientLeave = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onClientData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void onClientEnter(int clientid) throws android.os.RemoteException;

    public void onClientLeave(int clientid) throws android.os.RemoteException;

    public void onClientData(int clientid, byte[] data) throws android.os.RemoteException;
}
