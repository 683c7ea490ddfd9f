package com.quavidex.cgenie.shadows;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side: a BluetoothSocket whose far end the test plays (the speaker). Its streams work from
 * any thread, unlike the stock shadow's pipes. Registered for all tests in robolectric.properties,
 * with Device.
 */
@Implements(BluetoothSocket.class)
public class ShadowSpeakerSocket {
    /** Sockets as the app connects them. */
    public static final BlockingQueue<ShadowSpeakerSocket> CONNECTED = new LinkedBlockingQueue<>();

    /** What the speaker sends the app, and what the app writes to the speaker. */
    public final Pipe toApp = new Pipe(0);
    public final Pipe fromApp = new Pipe(5);
    private volatile boolean open;

    @Implementation
    protected void connect() {
        open = true;
        CONNECTED.add(this);
    }

    @Implementation
    protected boolean isConnected() {
        return open;
    }

    @Implementation
    protected InputStream getInputStream() {
        return toApp.in;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return fromApp.out;
    }

    @Implementation
    public void close() {
        open = false;
        toApp.close();
        fromApp.close();
    }

    /** Each createRfcommSocketToServiceRecord call gives its own socket, as on Android. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            super.createRfcommSocketToServiceRecord(uuid); // the host's permission check
            return Shadow.newInstanceOf(BluetoothSocket.class);
        }
    }

    /** A byte pipe; a read waits at most timeout s (0: no limit), after close it ends (-1) once drained. */
    public static class Pipe {
        private static final int EOF = -1;
        private final BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
        private final int timeout;
        private volatile boolean closed;

        Pipe(int timeout) {
            this.timeout = timeout;
        }

        public final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    Integer b = timeout > 0 ? bytes.poll(timeout, TimeUnit.SECONDS) : bytes.take();
                    if (b == null) {
                        throw new IOException("pipe: nothing to read");
                    }
                    if (b == EOF) {
                        bytes.add(EOF);
                    }
                    return b;
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                int n = 0;
                while (n < len && (n == 0 || available() > 0)) {
                    int b = read();
                    if (b == EOF) {
                        return n == 0 ? EOF : n;
                    }
                    buf[off + n++] = (byte) b;
                }
                return n;
            }

            @Override
            public int available() {
                return Pipe.this.available();
            }
        };

        public final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (closed) {
                    throw new IOException("pipe closed");
                }
                bytes.add(b & 0xff);
            }

            /** A message arrives whole, as one socket packet: available() never sees part of it. */
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (bytes) {
                    super.write(b, off, len);
                }
            }
        };

        public int available() {
            synchronized (bytes) {
                return Math.max(0, bytes.size() - (closed ? 1 : 0));
            }
        }

        public void close() {
            if (!closed) {
                closed = true;
                bytes.add(EOF);
            }
        }
    }
}
