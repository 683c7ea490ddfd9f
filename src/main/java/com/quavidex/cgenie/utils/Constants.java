/*
 * Shared constants: broadcast actions and intent keys prefixed with the package name, the
 * preference file name, service URLs, playback command codes, request and result codes, event bus
 * tags, and recording time limits. PACKAGE is read from the application singleton when the class
 * is first initialized.
 */
package com.quavidex.cgenie.utils;

import com.quavidex.cgenie.CGenieApplication;

public class Constants {
    /**
     * Initializing this class calls the application singleton, so Constants must not be used
     * before that instance exists.
     */
    public static final String PACKAGE = CGenieApplication.getInstance().getPackageName();

    /**
     * With package name p, this value is p followed by ".action.update.device"; the other prefixed
     * actions and keys are built the same way.
     */
    public static final String ACTION_UPDATE_DEVICE = PACKAGE + ".action.update.device";
    /**
     * Broadcast by LogObserverService when it is destroyed.
     */
    public static final String ACTION_LOG_STOP = PACKAGE + ".action.log.stop";
    public static final String ACTION_SPEECHHISTORY_DATA = PACKAGE + ".action.speechhistory.data";
    public static final String ACTION_SPEECHHISTORY_UPDATE = PACKAGE + ".action.speechhistory.update";
    public static final String ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE = PACKAGE + ".action.speechctrhistory_sqldata_change";
    public static final String INTENT_LATITUDE = PACKAGE + ".intent.latitude";
    public static final String INTENT_LONGITUDE = PACKAGE + ".intent.longitude";
    public static final String INTENT_DESTINATION = PACKAGE + ".intent.destination";
    public static final String INTENT_TOAST = PACKAGE + ".intent.toast";
    public static final String INTENT_SELECTFIRMWARE_MESSAGE = PACKAGE + ".select_firmware.message";
    /**
     * The preference file name is the package name itself.
     */
    public static final String SP_NAME = PACKAGE;
    /**
     * Unlike its neighbours this field is not final, so it can be reassigned at run time.
     */
    public static String SP_EQ = "sp_eq";
    public static final String IFLY_APPID = "YOUR_IFLY_APPID";
    public static final String ONLINEURL = "http://h.xiami.com/song.html?tmautoplay=1&id=";
    public static final String OFFLINEURL = "http://h.wapa.xiami.com/song.html?tmautoplay=1&id=";
    /**
     * The %1$s placeholder takes the user name through String.format.
     */
    public static final String URL_PROBLEM_FEDDBACK = "https://portal.example:9443/questionFeedback/feedbackMobile?userName=%1$s&projectType=天猫精灵";
    public static final String URL_UPLOAD_LOG = "https://portal.example:9553/upload";
    public static final String URL_SKILLS = "https://shop.example:8443/files/tmall/index.html";
    /**
     * 256 * 1024 = 262144 bytes.
     */
    public static final int FILE_BUFFER_SIZE = 256 * 1024;// 256kb
    public static final String TYPE_PHOEN_1 = "telephone1";
    public static final String TYPE_PHOEN_2 = "telephone2";
    public static final String TYPE_PHOEN_3 = "telephone3";
    public static final String TYPE_NAVI_1 = "Navigation1";
    public static final String TYPE_NAVI_2 = "Navigation2";
    public static final String TYPE_NAVI_3 = "Navigation3";
    public static final String TYPE_NAVI_CLOSE = "close";
    public static final String ACTION_APK_PATH = "CGenie.apk";
    public static final String ACTION_APK_URL = "CGenieautoupdatecache/";

    /**
     * Playback command codes: 7 and then 10 through 17. PAUSE is 11, which lies between START and
     * STOP.
     */
    public static final int RESET_EQ = 0x07;
    public static final int START = 0x0a;
    public static final int STOP = 0x0c;
    public static final int PAUSE = 0x0b;
    public static final int RESET = 0x0d;
    public static final int SEEK = 0x0e;
    /**
     * These constants have lower-case names but, like the codes above, they are int codes.
     */
    public static final int getCurrentPosition = 0x0f;
    public static final int getDuration = 0x10;
    public static final int isPlaying = 0x11;

    /**
     * Pairing results, 0 for success and 1 for failure.
     */
    public static final int PAIRING_SUCCEED = 0;
    public static final int PAIRING_FAILED = 1;
    /**
     * File request and result codes, 122 for the request and 121 for the result.
     */
    public static final int RESULTCODE_fILE = 121;
    public static final int REQUESTCODE_FILE = 122;
    public static final String ACTION_CHOOSE_PRE = "action_choose_pre";
    public static final String ACTION_CHOOSE_NEXE = "action_choose_nexe";
    public static final String INTENT_UPDATE_NAME = "CGenie";
    public static final String INTENT_UPDATE_INFO = "update_info";
    public static final String INTENT_UPDATE_CCHOP_INFO = "update_quavidex_info";
    public static final int INTENT_SELECTFIRMWARE_MESSAGE_INT = 99;

    /**
     * Event tags are plain strings, with no package prefix.
     */
    public static final String EVENTBUS_DEVICE_PRE = "device_pre";
    public static final String EVENTBUS_DEVICE_NEXT = "device_next";
    public static final String EVENTBUS_DEVICE_PAUSE = "device_pause";
    public static final String EVENTBUS_DEVICE_PLAY = "device_play";
    public static final String EVENTBUS_TTS_START = "tts_start";
    public static final String EVENTBUS_TTS_STOP = "tts_stop";
    public static final String EVENTBUS_START_PHONE = "start_phone";
    public static final String EVENTBUS_PHONE_NUMBER = "phone_number";
    public static final String EVENTBUS_PHONE_CANCEL = "phone_cancel";
    public static final String EVENTBUS_PHONE_NOT = "phone_not";
    public static final String EVENTBUS_START_NAVI = "start_navi";
    public static final String EVENTBUS_NAVI_NUMBER = "navi_number";
    public static final String EVENTBUS_CLOSE_GAODE = "close_gaode";
    public static final String EVENTBUS_NAVI_CANCEL = "navi_cancel";
    public static final String EVENTBUS_NAVI_NOT = "navi_not";
    public static final String EVENTBUS_OPERATE = "operate";

    /**
     * Observer status values, 0 for success and 1 for failure.
     */
    public static final int OBSERVER_STATUS_SUCCEED = 0;
    public static final int OBSERVER_STATUS_FAILED = 1;

    public static final int ON_RECORD_STOP = 20;

    //录音超时时间
    public static final int RECORD_OVERTIME = 7;
    /**
     * 15 * 1000 = 15000, which is 15 seconds when read as milliseconds.
     */
    public static final int RECORD_OVERTIME_TIME = 15*1000;
}
