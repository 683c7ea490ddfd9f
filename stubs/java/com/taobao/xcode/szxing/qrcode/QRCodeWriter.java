// Stand-in for the QR encoder library (not served): encodes with zxing core into a Bitmap.
package com.taobao.xcode.szxing.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.taobao.xcode.szxing.WriterException;

public class QRCodeWriter {

    public static Bitmap encode2Bitmap(String data, int size) throws WriterException {
        BitMatrix m;
        try {
            m = new com.google.zxing.qrcode.QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
