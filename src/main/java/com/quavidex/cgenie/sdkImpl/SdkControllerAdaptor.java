/*
 * Wires the voice SDK into the app and relays its callbacks. initGenieSdk must run first: it
 * configures the recorder, builds the Controller with the device and UI-manager hooks, registers
 * the recorder and starts the native service. The device hook parses each directive and lets
 * ParseCommand claim it before the command handles itself, while TTS audio chunks go to
 * TtsManager. Streaming speech text, record stops and NLU results reach the handler given to
 * setUiHandler as messages 0, Constants.ON_RECORD_STOP and 1. Pretreated skill results are posted
 * on the EventBus instead.
 */
package com.quavidex.cgenie.sdkImpl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.audio.TtsManager;
import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.ui.NluRusultBridge;
import com.alibaba.ailabs.custom.util.SystemInfo;
import com.alibaba.ailabs.geniesdk.Device.DeviceInfo;
import com.alibaba.ailabs.geniesdk.Device.IDevice;
import com.alibaba.ailabs.geniesdk.NativeService;
import com.alibaba.ailabs.geniesdk.audioin.AudioRecorderAdapter;
import com.alibaba.ailabs.geniesdk.record.NativeRecorder;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.CommandParsers;
import com.quavidex.cgenie.player.ParseCommand;
import com.quavidex.cgenie.utils.Constants;
import com.yunos.tv.alitvasr.controller.Controller;
import com.yunos.tv.alitvasr.controller.IUIListener;
import com.yunos.tv.alitvasr.controller.protocol.ProtocolData;
import com.yunos.tv.alitvasr.ui.interfaces.IUiManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The app's way into the voice SDK: starts it, hands it the recorder, device and UI hooks, and
 * turns what it reports into messages for the main screen's handler and the EventBus.
 */
public class SdkControllerAdaptor {
    private static final String TAG = SdkControllerAdaptor.class.getSimpleName();
    /**
     * The same input type is passed to setParams and to registerRecordDevice, so both refer to one
     * recorder source.
     */
    private static final int INPUT_TYPE = 1;
    private static SdkControllerAdaptor instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * This stays null until setUiHandler runs. Until then send drops every message, so speech text
     * and results that arrive earlier are lost.
     */
    private Handler uiHandler;
    /**
     * Kept for getDeviceInfo, which hands it to the SDK as devSecretKey.
     */
    private String appKey;

    public static synchronized SdkControllerAdaptor getInstance() {
        if (instance == null) {
            instance = new SdkControllerAdaptor();
        }
        return instance;
    }

    public void initGenieSdk(Context context, String appKey) {
        this.appKey = appKey;
        SystemInfo.setContext(context.getApplicationContext());
        // 16 kHz mono 16-bit PCM comes to 32000 bytes per second, so a 3200-byte buffer holds 100
        // ms of audio.
        AudioRecorderAdapter.getInstance().setParams(16000, AudioFormat.CHANNEL_IN_MONO,
                MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, INPUT_TYPE);
        // device and uiManager are instance field initialisers, which run during construction, so
        // both exist before they are passed in here.
        Controller controller = Controller.getInstance(context, device, new SessionManager(context), null);
        controller.getAiLabsCore().registerRecordDevice(INPUT_TYPE, new NativeRecorder(AudioRecorderAdapter.getInstance()));
        controller.setUiManager(uiManager);
        // posted behind what the UI manager has queued, so that what was said comes first
        NluRusultBridge.getInstance().setNluResultCallback(result -> main.post(() -> send(1, "result", result)));
        // The native service is started only after the controller, the recorder and the callbacks
        // are in place.
        context.startService(new Intent(context, NativeService.class));
        DeviceConnectManager.getInstance().systemConnectDevice();
    }

    public void enableVad() {
        AudioRecorderAdapter.getInstance().enableVad();
    }

    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public int textToTts(String text) {
        return MediaOutputBridge.getInstance().playTts(text);
    }

    public void startFeed(byte[] buffer, int len) {
        AudioRecorderAdapter.getInstance().startFeed(buffer, len);
    }

    public void stopFeed() {
        AudioRecorderAdapter.getInstance().stopRecord();
    }

    /**
     * Obtains a message of type what from the UI handler. With a key, the text travels in the
     * message's Bundle under that key; without one the message carries no data. A null handler
     * makes this a silent no-op.
     */
    private void send(int what, String key, String text) {
        if (uiHandler == null) {
            return;
        }
        Message msg = uiHandler.obtainMessage(what);
        if (key != null) {
            Bundle data = new Bundle();
            data.putString(key, text);
            msg.setData(data);
        }
        msg.sendToTarget();
    }

    /** The SDK's directives and their attachments (the TTS audio). */
    private final IDevice device = new IDevice() {
        @Override
        public void sendCommand(int id, String json) {
            try {
                BaseCommand command = CommandParsers.getInstance().parse(json, id);
                // ParseCommand gets the first look at the directive. The command deals with it
                // itself only when getCommand returns false, and a null parse result is ignored.
                if (command != null && !ParseCommand.getInstance().getCommand(command, id)) {
                    command.deal(id);
                }
            } catch (Exception e) {
                // Any exception from parsing or handling is logged here and not rethrown into the
                // SDK.
                logShow("refused directive " + json + ": " + e);
            }
        }

        @Override
        public void sendAttachment(int length, byte[] data, int id) {
            // Audio chunks are appended under the directive id, and sendAttachmentEnd closes the
            // stream for that id.
            TtsManager.getInstance().appendData(id, data, length);
        }

        @Override
        public void sendAttachmentEnd(int id) {
            TtsManager.getInstance().appendDataFinish(id);
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo info = new DeviceInfo();
            // This is the only field filled in: the app key is handed over as the device secret.
            info.devSecretKey = appKey;
            return info;
        }

        @Override
        public String encrypt(String plainSN) {
            // Serial numbers pass through unchanged in both directions.
            return plainSN;
        }

        @Override
        public String decrypt(String cipherSN) {
            return cipherSN;
        }

        @Override
        public boolean getScreenStatus() {
            // The screen is reported as on at every call.
            return true;
        }

        @Override
        public String getTvContext(String keyword) {
            return null;
        }

        @Override
        public String getMacAddr() {
            return null;
        }

        @Override
        public String getPublicIp() {
            return null;
        }
    };

    /** What was said goes to the main screen, skill results to the screens that subscribe. */
    private final IUiManager uiManager = new IUiManager() {
        @Override
        public void onStreaming(int id, String result, boolean end) {
            // Streaming text goes out as message 0 under the key "contant". Partial and final
            // results are treated alike, because end is not read.
            send(0, "contant", result);
        }

        @Override
        public void onRecordStop(int id) {
            send(Constants.ON_RECORD_STOP, null, null);
        }

        @Override
        public int onPretreatedResult(int id, String domain, String command, JSONObject params, String question) {
            // Only the params' value entry is forwarded. Null params or a missing value give a
            // null payload.
            Object value = params == null ? null : params.opt("value");
            // For navigation-number or phone-number commands, a string value is run through
            // GenieUtils.getNumber before posting. Every other command passes its value unchanged.
            if (value instanceof String && (Constants.EVENTBUS_NAVI_NUMBER.equals(command)
                    || Constants.EVENTBUS_PHONE_NUMBER.equals(command))) {
                value = GenieUtils.getInstance().getNumber((String) value);
            }
            EventBus.getDefault().post(new EventBusMessage(command, value));
            return 0;
        }

        @Override
        public int onPretreatedResult(int id, ProtocolData data, String domain, String command, JSONObject params, String question) {
            // This ProtocolData variant posts nothing and returns 0.
            return 0;
        }

        @Override
        public boolean isUiShowing() {
            // The UI is reported as showing at every call.
            return true;
        }

        @Override
        public void onRecordStart(int id) {
        }

        @Override
        public void onRecognizeResult(int id, ProtocolData data) {
        }

        @Override
        public void onVolume(int id, int volume) {
        }

        @Override
        public void onNlpResult(int id, int code, String response) {
        }

        @Override
        public void hideUi() {
        }

        @Override
        public void setUIListener(IUIListener listener) {
        }

        @Override
        public void onNotify(int type, Object obj, int p2, int p3) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public String getTvContext(boolean traverse, String extra) {
            return null;
        }

        @Override
        public void onShow(boolean show) {
        }
    };

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
