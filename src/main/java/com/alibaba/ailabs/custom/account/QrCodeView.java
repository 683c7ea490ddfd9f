/*
 * Shows a QR code image in a LinearLayout and builds the bitmap off the main thread. init() starts
 * a HandlerThread with a WorkHandler on its looper. showLoginQrCode queues the text to that
 * worker, which encodes it into mQrCodeBitmap and then signals mUIHandler to put the bitmap into
 * the ImageView. mQrCodeBitmap is the state the two threads share. init() must run before
 * showLoginQrCode or quit, because mWorkerHandler stays null until then.
 */
package com.alibaba.ailabs.custom.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.taobao.xcode.szxing.WriterException;
import com.taobao.xcode.szxing.qrcode.QRCodeWriter;

public class QrCodeView extends LinearLayout {
    private static final String QR_CODE_LOGIN_URL = "https://qrlogin.taobao.com/qrcodelogin/generateQRCode4Login.do?shortURL=true&from=tb";
    private static final String QR_CODE_CHECK_LOGIN_URL = "https://qrlogin.taobao.com/qrcodelogin/qrcodeLoginCheck.do?lt=m&lgToken=";

    private static final int QR_CODE_CHEK_NEW_LOGIN_MSG = 1;
    private static final int QR_CODE_REFRESH_MSG = 2;

    private ImageView mQrCodeView;
    private HandlerThread mHandlerThread;

    private Handler mWorkerHandler;

    private Bitmap mQrCodeBitmap;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view, normally the main thread, where setImageBitmap may be called.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == QR_CODE_REFRESH_MSG) {
                mQrCodeView.setImageBitmap(mQrCodeBitmap);
            }
        };
    };

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQrCodeView = new ImageView(context);
        addView(mQrCodeView);
    }

    public void init() {
        mHandlerThread = new HandlerThread("qrcode-login");
        mHandlerThread.start();
        mWorkerHandler = new WorkHandler(mHandlerThread.getLooper());
    }

    public void showLoginQrCode(String data) {
        if (mQrCodeView != null)
            mWorkerHandler.obtainMessage(QR_CODE_CHEK_NEW_LOGIN_MSG, data).sendToTarget();
    }

    /**
     * Drops every pending worker message before stopping the thread, then frees the bitmap's
     * pixels.
     */
    public void quit() {
        mWorkerHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();

        if (mQrCodeBitmap != null)
            mQrCodeBitmap.recycle();
    }

    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QR_CODE_CHEK_NEW_LOGIN_MSG:
                    try {
                        String data = (String) msg.obj;
                        LogUtils.d(data, QrCodeView.class);
                        mQrCodeBitmap = QRCodeWriter.encode2Bitmap(data, 400);
                        mUIHandler.sendEmptyMessage(QR_CODE_REFRESH_MSG);
                    } catch (WriterException e) {
                        LogUtils.e("Error creating qrcode.");
                    }

                    break;
            }
        }
    }
}
