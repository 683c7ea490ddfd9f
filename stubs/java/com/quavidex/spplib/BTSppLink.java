package com.quavidex.spplib;

// Stands in for the maker's SPP link library (not served): an RFCOMM client to the serial-port
// UUID. A frame is the command id (1 byte), the payload length (2 bytes, big-endian), the payload.
// Once getmBTSocket() hands the socket to a caller (the OTA screen), the link stops reading it.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BTSppLink {
    private static final String TAG = BTSppLink.class.getSimpleName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static volatile BTSppLink instance;

    public enum Message {
        CONNECTED, DISCONNECTED, PACKET;

        private static final Message[] values = values();

        /** A handler's msg.what back to its Message; null for a what the link never posts. */
        public static Message valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    }

    public enum Transport {
        BT_SPP
    }

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile BluetoothSocket mBTSocket;
    private volatile BluetoothDevice device;
    private volatile boolean connected;
    private volatile boolean handedOut;
    private volatile Thread reader;

    public static BTSppLink getInstance() {
        if (instance == null) {
            synchronized (BTSppLink.class) {
                if (instance == null) {
                    instance = new BTSppLink();
                }
            }
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void addReceiveHandler(int key, Handler handler) {
        handlers.put(key, handler);
    }

    public void delReceiveHandler(int key) {
        handlers.remove(key);
    }

    /**
     * Connects off the calling thread, once the old link has ended (its DISCONNECTED goes first), then
     * reads frames until the socket closes or is handed out.
     */
    public void connect(final BluetoothDevice device, Transport transport) {
        disconnect();
        this.device = device;
        handedOut = false;
        final Thread previous = reader;
        reader = new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                if (previous != null) {
                    previous.join();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                synchronized (this) {
                    mBTSocket = socket;
                    connected = true;
                }
                post(Message.CONNECTED, device.getAddress());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!handedOut) {
                    if (in.available() == 0 && socket.isConnected()) {
                        Thread.sleep(10);
                        continue;
                    }
                    int id = in.readUnsignedByte();
                    byte[] payload = new byte[in.readUnsignedShort()];
                    in.readFully(payload);
                    post(Message.PACKET, new BTSppPacket(id, payload, payload.length));
                }
                return;
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "link ended: " + e);
            }
            close(socket);
            synchronized (this) {
                if (mBTSocket == socket) {
                    connected = false;
                }
            }
            post(Message.DISCONNECTED, device.getAddress());
        }, "BTSppLink");
        reader.start();
    }

    public void disconnect() {
        BluetoothSocket socket = mBTSocket;
        close(socket);
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendCommandData(byte[] data, byte opt) {
        write(data, opt, -1);
    }

    /** false when the write slot isn't had within timeout ms, or the write fails. */
    public boolean sendCommandData(byte[] data, byte opt, int timeout) {
        return write(data, opt, timeout);
    }

    public void setmBTSocket(BluetoothSocket socket) {
        mBTSocket = socket;
    }

    public BluetoothSocket getmBTSocket() {
        handedOut = true;
        return mBTSocket;
    }

    private boolean write(byte[] data, byte opt, int timeout) {
        BluetoothSocket socket = mBTSocket;
        if (socket == null) {
            return false;
        }
        byte[] frame = new byte[3 + data.length];
        frame[0] = opt;
        frame[1] = (byte) (data.length >> 8);
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        try {
            if (timeout < 0) {
                writeLock.lock();
            } else if (!writeLock.tryLock(timeout, TimeUnit.MILLISECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
            return false;
        } finally {
            writeLock.unlock();
        }
    }

    private void post(Message what, Object obj) {
        for (Handler handler : handlers.values()) {
            handler.obtainMessage(what.ordinal(), obj).sendToTarget();
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
        }
    }
}
