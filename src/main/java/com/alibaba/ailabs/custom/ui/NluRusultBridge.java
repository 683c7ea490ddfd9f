package com.alibaba.ailabs.custom.ui;

/**
 * Hands the reply text of a voice broadcast to whoever shows it.
 */
public class NluRusultBridge {
    private static final NluRusultBridge INSTANCE = new NluRusultBridge();
    private NluResultCallback nluResultCallback;

    public interface NluResultCallback {
        void onNluResult(String result);
    }

    public static NluRusultBridge getInstance() {
        return INSTANCE;
    }

    public NluResultCallback getNluResultCallback() {
        return nluResultCallback;
    }

    public void setNluResultCallback(NluResultCallback callback) {
        nluResultCallback = callback;
    }
}
