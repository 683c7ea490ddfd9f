/*
 * Defines a six-call Binder interface for recording, audio feed, streamed query text, volume and
 * error reports, with the usual Stub and Proxy pair. A caller gets an implementation through
 * Stub.asInterface. In the same process it gets the Stub subclass itself. Across processes it gets
 * a Proxy that writes each call into a Parcel and sends it with a transaction code. The receiving
 * Stub's onTransact reads the arguments back in the same order, invokes the matching abstract
 * method and writes any result into the reply. Both sides must agree on the descriptor string, the
 * transaction codes and the field order in each Parcel.
 */
package com.yunos.tv.alitvasr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInputDevice extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IInputDevice {
        /**
         * Interface token that every Proxy call writes first and the Stub checks; attachInterface
         * and queryLocalInterface also match on it.
         */
        private static final String DESCRIPTOR = "com.yunos.tv.alitvasr.IInputDevice";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, from 0 for onStartRecord to 5
         * for onStopRecord; changing one on only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onFeed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStartRecord = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStopRecord = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onStream = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onVolume = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it and in-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.yunos.tv.alitvasr.IInputDevice interface,
         * generating a proxy if needed.
         */
        public static com.yunos.tv.alitvasr.IInputDevice asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was registered with the same
            // descriptor; a remote binder falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.yunos.tv.alitvasr.IInputDevice))) {
                return ((com.yunos.tv.alitvasr.IInputDevice) iin);
            }
            return new com.yunos.tv.alitvasr.IInputDevice.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches each incoming call by its code: checks the interface token, reads the
         * arguments in the order the Proxy wrote them, calls the implementation, then writes
         * writeNoException before any return value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStartRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.onStartRecord(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onFeed: {
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array comes before the size, as Proxy.onFeed writes them; the size
                    // travels apart from the array length and is passed through unchanged.
                    int _result = this.onFeed(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onStream: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans arrive as ints, and any non-zero value means true; they are read in
                    // isLast, isError order.
                    this.onStream(data.readString(), (0 != data.readInt()), (0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.onError(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onStopRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.onStopRecord();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards each call to the remote binder; it holds no
         * state besides that binder.
         */
        private static class Proxy implements IInputDevice {
            private IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int onStartRecord(int mode) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in the finally block
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    // Flags 0 make this a blocking two-way call: the thread waits until the remote
                    // onTransact has written the reply.
                    mRemote.transact(TRANSACTION_onStartRecord, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply; only
                    // after this may the int result be read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int onFeed(byte[] pcm, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Field order here, array then size, must mirror the reads in onTransact.
                    _data.writeByteArray(pcm);
                    _data.writeInt(size);
                    mRemote.transact(TRANSACTION_onFeed, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onStream(String query, boolean isLast, boolean isError) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    // Booleans are sent as 1 or 0 because onTransact decodes them with a non-zero
                    // test.
                    _data.writeInt(((isLast) ? (1) : (0)));
                    _data.writeInt(((isError) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_onStream, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVolume(int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(volume);
                    mRemote.transact(TRANSACTION_onVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int onStopRecord() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onStopRecord, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The four int-returning methods send their result back in the reply; the two void ones only
     * report success or an exception.
     */
    int onError(int errorCode) throws RemoteException;

    int onFeed(byte[] pcm, int size) throws RemoteException;

    int onStartRecord(int recordType) throws RemoteException;

    int onStopRecord() throws RemoteException;

    void onStream(String query, boolean isLast, boolean isError) throws RemoteException;

    void onVolume(int volume) throws RemoteException;
}
