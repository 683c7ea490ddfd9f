// Stand-in for the chip maker's OTA helper Conversion (not served): 16-bit packing.
package com.beken.brtest.brtest;

public class Conversion {

    /** Unsigned 16-bit value of two bytes, high byte first. */
    public static long buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte loUint16(long v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(long v) {
        return (byte) ((v >> 8) & 0xFF);
    }
}
