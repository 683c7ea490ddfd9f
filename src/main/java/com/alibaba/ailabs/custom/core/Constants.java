/*
 * Holds shared string constants: seven intent action names and two keys, one for QR code data and
 * one named packageName.
 */
package com.alibaba.ailabs.custom.core;

public class Constants {
    public static final String ACTION_TTS_STOP = "ACTION.tts_stop";
    public static final String ACTION_TTS_START = "ACTION.tts_start";
    public static final String ACTION_SHOW_QRCODE = "ACTION.showQrCode";
    public static final String ACTION_BIND_USER = "ACTION.bindUser";
    /**
     * Unlike the other actions this one uses a package-style name rather than the ACTION. prefix.
     */
    public static final String ACTION_KEY_INSTALL_APP = "alibaba.ailabs.genisdk.android.install.missapp";
    public static final String ACTION_STOP_ACTIVITY = "ACTION.stop_activity";
    public static final String ACTION_REMOTE_RAW_EVENT = "ACTION.remote_raw_event";

    /**
     * QrCode弹窗的二维码信息key
     */
    public static final String QRCODE_KEY = "__qrcode_key";
    public static final String KEY = "packageName";


}
