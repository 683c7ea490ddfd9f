package com.yunos.tv.alitvasr.ui.interfaces;

import com.yunos.tv.alitvasr.controller.IUIListener;
import com.yunos.tv.alitvasr.controller.protocol.ProtocolData;

import org.json.JSONObject;

/**
 * View side of the voice flow. Callbacks carry the per-request auto-increment id, which lets a
 * view match each result to its request.
 */
public interface IBaseView {
    /**
     * 即时交互结果协议
     *
     * @param requestId      本次请求的自增id
     * @param protocolResult ProtocolResult
     * @param srcQuery       源语句
     * @param skill          预定义类型，如music，alarm
     * @param parameter      json参数
     * @param respJson       即时交互结果
     * @return int
     */
    int onPretreatedResult(int requestId, ProtocolData protocolResult, String srcQuery, String skill, JSONObject parameter, String respJson);

    /**
     * 预处理查询结果
     *
     * @param requestId 本次请求的自增id
     * @param srcQuery  源语句
     * @param skill     预定义类型，如music，alarm
     * @param parameter json参数
     * @param respJson  即时交互结果
     * @return int
     */
    int onPretreatedResult(int requestId, String srcQuery, String skill, JSONObject parameter, String respJson);

    /**
     * 开始录音协议
     */
    void onRecordStart(int view_with_id);

    /**
     * 结束录音协议
     */
    void onRecordStop(int view_with_id);

    /**
     * 识别结果（识别完成后才会通知）
     *
     * @param view_with_id   本次请求的自增id
     * @param protocolResult {@link ProtocolData}
     */
    void onRecognizeResult(int view_with_id, ProtocolData protocolResult);

    /**
     * asr识别的过程结果
     */
    void onStreaming(int view_with_id, String result, boolean beginningOfSpeech);

    /**
     * 音量协议（实时推送volume变化）
     *
     * @param view_with_id 本次请求的自增id
     * @param volume       音量
     */
    void onVolume(int view_with_id, int volume);

    /**
     * nlp结果（nlp完成后返回）
     *
     * @param view_with_id 本次请求的自增id
     * @param code         nlp解析结果码
     * @param response     nlp解析结果
     */
    void onNlpResult(int view_with_id, int code, String response);

    /**
     * Lets the controller query and dismiss the view outside any request.
     */
    boolean isUiShowing();

    void hideUi();

    void setUIListener(IUIListener listener);

    // UI通知type推送
    static final int NOTIFY_TYPE_ONLINE_STATUS = 0;
    static final int NOTIFY_TYPE_ACTIVE_STATUS = 1;
    static final int NOTIFY_TYPE_LANCONNECTOR_STATUS = 2;
    static final int NOTIFY_THRIDAPP_CONTEXT = 3; // getTvContext
    static final int NOTIFY_PUSH_MESSAGE = 4; // push消息
    static final int NOTIFY_AUDIO_STATUS = 5;
    static final int NOTIFY_BINDER_USER = 6; // 绑定用户
    static final int NOTIFY_QRCODE_MESSAGE = 7; // app交互推送消息
    static final int NOTIFY_INNER_REQUEST_CALLBACK = 8;
    static final int NOTIFY_REQUEST_AUDIOFOCUS = 9; // 请求AudioFocus
    static final int NOTIFY_TTS_STATUS = 10; // tts持续显示
    static final int NOTIFY_PROMPT_STATUS = 11; // 不支持的提示语
    /**
     * No type uses 12 in this interface. Set volume and set mute are 13 and 14.
     */
    static final int NOTIFY_SET_VOLUME = 13;
    static final int NOTIFY_SET_MUTE = 14;
    /**
     * 1002 lies far from the small sequential values. New types must not reuse it.
     */
    static final int NOTIFY_AUDIOFOCUS_STATUS = 1002;
    // TVAssistant
    static final int NOTIFY_TVASSIST_BIND = 17;
    /**
     * 18 to 20 follow the bind type 17. No type here uses 15 or 16.
     */
    static final int NOTIFY_TVASSIST_BIND_SUCCESS = 18;
    static final int NOTIFY_TVASSIST_CONNECT_SUCCESS = 19;
    static final int NOTIFY_TVASSIST_SCREEN_CLEAN = 20;


    /**
     * Single entry point for every NOTIFY_* push. The type decides what notifyObj holds and how p2
     * and p3 are read.
     */
    void onNotify(int type, Object notifyObj, int p2, int p3);
}
