// Stand-in for the QR encoder library's exception (not served).
package com.taobao.xcode.szxing;

public class WriterException extends Exception {
    public WriterException(Throwable cause) {
        super(cause);
    }
}
