/*
 * Runs countdown-alarm sequences and mute changes on one background handler thread, as a lazily
 * created singleton Handler. A countdown starts with an MSG_COUNT_DOWN message that carries a list
 * of tasks and an index. Each step sends that task's text to the cloud, schedules its ringtone as
 * MSG_PLAY_COUNT_DOWN, and queues either the next step or a final MSG_STOP_COUNT_DOWN.
 * handleMessage acts on that chain and on MSG_AUDIO_RESUME; for any other code it only records the
 * last message. clear() cuts the chain short, and setMute forwards to AudioController and an
 * optional listener.
 */
package com.alibaba.ailabs.custom.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ailabs.custom.audio.AudioController;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.CountDownCommand;
import com.alibaba.ailabs.custom.event.TextSynthesizeEventParams;
import com.alibaba.ailabs.custom.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceController extends Handler {

    private class KeyEvent {
        int code;
        int type;
        float time;
        int value;
    }


    private Map<Integer, KeyEvent> events = new HashMap<>();
    private void init() {
    }

    public void gatewayConnected() {
    }
    public void gatewayDisconnected() {

    }

    /**
     * Values for Message.what. Among these, handleMessage acts on MSG_AUDIO_RESUME,
     * MSG_COUNT_DOWN, MSG_PLAY_COUNT_DOWN and MSG_STOP_COUNT_DOWN.
     */
    public static final int MSG_NETWORK_START_CONFIG = 0;
    public static final int MSG_NETWORK_RECEIVE_PASSWORD = 1;
    public static final int MSG_NETWORK_PASSWORD_ERROR = 2;
    public static final int MSG_NETWORK_CONNECT_SUCCEED = 3;
    public static final int MSG_NETWORK_CONNECT_FAIL = 4;
    public static final int MSG_BLUETOOTH_UNPAIR = 5;
    public static final int MSG_BLUETOOTH_START_PAIR = 6;
    public static final int MSG_BLUETOOTH_WAIT_PAIR = 7;
    public static final int MSG_BLUETOOTH_PAIR_SUCCEED = 8;
    public static final int MSG_BLUETOOTH_CONNECT_SUCCEED = 9;
    public static final int MSG_BLUETOOTH_PAIR_FAIL = 10;
    public static final int MSG_STARTUP_SYSTEM_READY = 11;
    public static final int MSG_STARTUP_CHECK_NETWORK = 12;
    public static final int MSG_STARTUP_CONNECTED = 13;
    public static final int MSG_STARTUP_STATUS_SYNC = 14;
    public static final int MSG_STARTUP_FIRST_POWER_ON = 15;
    public static final int MSG_STARTUP_DISCONNECTED = 16;
    public static final int MSG_STARTUP_BOOT_COMPLETED = 17;
    public static final int MSG_STARTUP_FIRST_ACTIVE = 18;
    public static final int MSG_STARTUP_WAIT_SPEECH = 19;
    public static final int MSG_STARTUP_CHECK_ACCESSTOKEN = 20;
    public static final int MSG_SPEECH_WAKE_UP = 21;
    public static final int MSG_SPEECH_PROCEED = 22;
    public static final int MSG_SPEECH_MUSIC_PLAY = 23;
    public static final int MSG_SPEECH_TTS_PLAY = 24;
    public static final int MSG_SPEECH_WAKE_UP_TIMEOUT = 25;
    public static final int MSG_SPEECH_RECORDING = 26;
    public static final int MSG_SLEEP = 27;
    public static final int MSG_SHUTDOWN = 28;
    public static final int MSG_NETWORK_OFFLINE = 29;
    public static final int MSG_NETWORK_OFFLINE_BREATH = 30;
    public static final int MSG_NETWORK_CONNECTED = 31;
    public static final int MSG_ERROR_GATEWAY_TIMEOUT = 32;
    public static final int MSG_ERROR_ASR_FAIL = 33;
    public static final int MSG_ERROR_COMMAND_TIMEOUT = 34;
    public static final int MSG_ERROR_ARS_FAIL_2 = 35;
    public static final int MSG_ERROR_NLU_FAIL = 36;
    public static final int MSG_ERROR_TTS_FAIL = 37;

    public static final int MSG_KEY_MUTE = 38;
    public static final int MSG_KEY_VOLUME = 39;
    public static final int MSG_AUDIO_STOP = 40;
    public static final int MSG_AUDIO_RESUME = 41;
    public static final int MSG_CLOSE_LED = 42;
    public static final int MSG_COUNT_DOWN = 43;
    public static final int MSG_PLAY_COUNT_DOWN = 44;
    public static final int MSG_STOP_COUNT_DOWN = 45;
    public static final int MSG_KEY_LONG_PRESS = 46;
    public static final int MSG_KEY_CLICK = 47;
    public static final int MSG_LIGHT_NEW_MESSAGE = 48;
    public static final int MSG_ONLINE_STATUS_NOTIFY = 49;

    /**
     * Stays at -1 until the first message is handled. After that it holds the last what, with its
     * time in SystemClock.elapsedRealtime milliseconds.
     */
    private int lastMsg = -1;
    private long lastMsgTimeStamp = 0;
    /**
     * Set once in the constructor and read by isSystemReady to measure time since this instance
     * was created.
     */
    private long bootTime = 0;

    private static DeviceController sInstance;
    private IMuteStateListener muteStateListener;
    private IGatewayConnectionListener gatewayConnectionListener;
    /**
     * Started in the static initializer, so its looper exists before getInstance builds the
     * handler; all messages are handled one at a time on this thread.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("device-controller");

    static {
        mHandlerThread.start();
    }

    private DeviceController(Looper looper) {
        super(looper);
        bootTime = SystemClock.elapsedRealtime();
        LogUtils.d("SDK Version:1.2.0.7", DeviceController.class);
    }



    /**
     * Double-checked lazy creation; getLooper waits until the started thread has prepared its
     * looper.
     */
    public static DeviceController getInstance() {
        if (sInstance == null) {
            synchronized (DeviceController.class) {
                if (sInstance == null) {
                    sInstance = new DeviceController(mHandlerThread.getLooper());
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        LogUtils.d("receive msg:" + msg.what + ",lastMsg:" + lastMsg + ",lastMsgTimeStamp:" + lastMsgTimeStamp,
                DeviceController.class);
        switch (msg.what) {
            case MSG_AUDIO_RESUME:
                MediaOutputBridge.getInstance().resumeAudioPlayingForGainFocus();
                break;

            // msg.obj is the whole task list and arg1 is the index of the current step. Each step
            // reposts the same list with arg1 + 1, so the list is walked in order, one step per
            // delivery, until the last index.
            case MSG_COUNT_DOWN: {
                LogUtils.d("receive MSG_COUNT_DOWN message");
                List<CountDownCommand.CountDownCommandTask> countDownTask = (List<CountDownCommand.CountDownCommandTask>) msg.obj;
                int arg1 = msg.arg1;
                CountDownCommand.CountDownCommandTask currentTask = countDownTask.get(arg1);
                String textString = currentTask.textString;
                long current_time = currentTask.current_time;
                String voiceUrl = currentTask.voiceUrl;
                /*发送文字*/
                TextSynthesizeEventParams params = new TextSynthesizeEventParams();
                params.setInputText(textString);
                // The task text goes out as a system frame, whether or not the task has a voice
                // URL.
                GatewayBridge.getInstance().sendSysTextFrame(params);
                /*如果有语音*/
                if (!TextUtils.isEmpty(voiceUrl)) {
                    // If the task time is more than 1 s ahead, the ringtone waits until that
                    // wall-clock time; otherwise it plays after 1000 ms. Example: current_time =
                    // now + 5000 gives about 5000 ms, and now + 800 gives 1000 ms.
                    if (current_time > System.currentTimeMillis() + 1000) {
                        Message message = obtainMessage(MSG_PLAY_COUNT_DOWN, voiceUrl);
                        LogUtils.d("send MSG_PLAY_COUNT_DOWN message after:" + (current_time - System.currentTimeMillis()));
                        sendMessageDelayed(message, current_time - System.currentTimeMillis());
                    }
                    else {
                        Message message = obtainMessage(MSG_PLAY_COUNT_DOWN, voiceUrl);
                        LogUtils.d("send MSG_PLAY_COUNT_DOWN message after 1000ms");
                        sendMessageDelayed(message, 1000);
                    }
                }
                /*非最后一次倒计时*/
                if (arg1 != countDownTask.size() - 1) {
                    currentTask = countDownTask.get(arg1 + 1);
                    Message message = obtainMessage(MSG_COUNT_DOWN, arg1 + 1, 0, countDownTask);
                    LogUtils.d("send MSG_COUNT_DOWN message after:" + (currentTask.current_time - System.currentTimeMillis()));
                    sendMessageDelayed(message, currentTask.current_time - System.currentTimeMillis());
                }
                /*最后一次倒计时*/
                else {
                    // After the last step, playback stops after currentLength halved, times 1000
                    // ms; for example, a currentLength of 10 stops it after 5000 ms.
                    Message message = obtainMessage(MSG_STOP_COUNT_DOWN, voiceUrl);
                    LogUtils.d("send MSG_STOP_COUNT_DOWN message");
                    sendMessageDelayed(message, currentTask.currentLength / 2 * 1000);
                }
            }
            break;

            case MSG_PLAY_COUNT_DOWN: {
                // 播放闹钟铃声
                LogUtils.d("receive  MSG_PLAY_COUNT_DOWN message");
                // obj is the voice URL queued by the MSG_COUNT_DOWN step.
                String voiceurl = (String) msg.obj;
                MediaOutputBridge.getInstance().startAlarmPlaying(voiceurl);
            }
            break;

            case MSG_STOP_COUNT_DOWN: {
                MediaOutputBridge.getInstance().stopAlarmPlaying();
            }
            break;

            default:
        }
        // Runs for every what, handled or not.
        lastMsg = msg.what;
        lastMsgTimeStamp = SystemClock.elapsedRealtime();
    }

    /**
     * The mute state is applied to AudioController first; the listener is told only if one is set,
     * and with a null listener only the audio changes.
     */
    public void setMute(boolean mute) {
        AudioController.getInstance().setMute(mute);
        if (muteStateListener != null) {
            if (mute) {
                muteStateListener.onMute();
            }
            else {
                muteStateListener.onUnMute();
            }
        }
    }


    private boolean isSystemReady() {
        // Ready only once more than 10,000 ms have elapsed since construction. Example: 9 s after
        // creation this returns false.
        return bootTime > 0 && SystemClock.elapsedRealtime() - bootTime > 10 * 1000;
    }

    private void startupNetworkCheck() {

    }

    /**
     * Within the first 10 s, pending messages such as queued ringtone or stop messages are kept;
     * after that every pending message is dropped. MSG_COUNT_DOWN is always removed, so any
     * running countdown chain stops either way.
     */
    public void clear() {
        if (isSystemReady()) {
            removeCallbacksAndMessages(null);
        }
        /*清除MediaOutputBridge数据*/
        MediaOutputBridge.getInstance().cleanTP();
        /*清除倒计时消息*/
        getInstance().removeMessages(MSG_COUNT_DOWN);
    }

    /**
     * Contract for reporting gateway connection state through isConnected, onConnect and
     * onDisconnect.
     */
    public interface IGatewayConnectionListener {

        boolean isConnected();

        void onConnect();

        void onDisconnect();
    }

    /**
     * Callbacks fired by setMute after the audio mute state has changed.
     */
    public interface IMuteStateListener {

        void onUnMute();

        void onMute();
    }
}
