/*
 * Checks that QrCodeView draws a login address as a QR image that decodes back to the same text.
 * The view is built with no attributes and initialised, then given the address. The test polls
 * until the view's first child ImageView has a drawable, decodes that bitmap with ZXing, and
 * finally shuts the view down with quit().
 */
package com.alibaba.ailabs.custom.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeViewTest {

    @Test
    public void showsTheCodeOfTheData() throws Exception {
        QrCodeView view = new QrCodeView(RuntimeEnvironment.getApplication(), null);
        view.init();
        view.showLoginQrCode("https://login.example/qr?t=42");
        ImageView image = (ImageView) view.getChildAt(0);
        // The encoding runs off the main thread and posts its result back. Each pass therefore
        // sleeps and then drains the main looper; 300 passes of 50 ms cap the wait at about 15
        // seconds.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) { // the worker thread encodes
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals("https://login.example/qr?t=42", new QRCodeReader().decode(bin).getText());
        view.quit();
    }
}
