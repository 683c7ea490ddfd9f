/*
 * Bridges speech-session events to a wrapped IUiManager on the Android main thread. The
 * IUIListener methods pack calls into Messages for a main-looper Handler, and handleMessage
 * unpacks them. Session-scoped messages are dropped when the UI is hidden or the session differs
 * from the one recorded at record start. Notifications also feed playback and TTS status to
 * AiLabsCore's player and VoiceManager. NLP results pass through a pretreatment chain that may
 * hide the UI, skip handling or forward the result, and show changes go to native code and then to
 * a listener set through setUIListener.
 */
package com.alibaba.ailabs.geniesdk.ui;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.yunos.tv.alitvasr.controller.Controller;
import com.yunos.tv.alitvasr.controller.IUIListener;
import com.yunos.tv.alitvasr.controller.protocol.CommandInfo;
import com.yunos.tv.alitvasr.controller.protocol.ProtocolData;
import com.yunos.tv.alitvasr.controller.protocol.ProtocolExtra;
import com.yunos.tv.alitvasr.controller.session.IPreOnNLPResult;
import com.yunos.tv.alitvasr.ui.interfaces.IBaseView;
import com.yunos.tv.alitvasr.ui.interfaces.IUiManager;

import org.json.JSONObject;

public class NativeUIManager implements IUiManager,  IUIListener, Handler.Callback {

    private static final String TAG = "NativeUIManager";

    /**
     * Messages whose what lies in 1005..1011 (stream, volume, NLP result, record stop) are checked
     * against the current session. Record start (1004) is not checked, since it is the message
     * that sets the session.
     */
    private static final int MSG_CHECK_MAX = 1011;

    private static final int MSG_CHECK_MIN = 1005;
    private static final int MSG_MIN = 1001;
    private static final int MSG_MAX = 1100;
    private static final int MSG_onNLPResult = 1009;
    private static final int MSG_onRecordStart = 1004;
    private static final int MSG_onRecordStop = 1011;
    private static final int MSG_onStream = 1005;
    private static final int MSG_onVolume = 1006;
    private static final int MSG_hideMainDialog = 1013;

    /**
     * Notify and low-memory ids lie above the checked range, so they are handled whatever the
     * session or visibility.
     */
    private static final int MSG_onNotify = 1101;
    private static final int MSG_onLowMemory = 1102;
    public IUiManager mIUiManager = null;
    private long mNative;
    /**
     * The Handler runs on the main looper with this object as its callback, so every posted
     * message ends in handleMessage on the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Session id of the last record start, -1 until one arrives; session-checked messages for any
     * other id are dropped.
     */
    private int mSessionId = -1;

    public NativeUIManager(IUiManager iUiManager) {
        mIUiManager = iUiManager;
        if (iUiManager != null) {
            iUiManager.setUIListener(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // arg1 carries the session id for session messages, but for notify messages it is the
        // notify type and for onNlpResult posts it is that caller's first argument.
        int sessionId = msg.arg1;
        if (mIUiManager == null) {
            return false;
        }
        try {
            if (msg.what >= MSG_CHECK_MIN && msg.what <= MSG_CHECK_MAX) {
                if (!mIUiManager.isUiShowing() || mSessionId != sessionId) {

                    Log.e(TAG, "no process what = " + msg.what + "sessionId = " + sessionId + " mSessionId = " + mSessionId);
                    // A dropped message still returns true, marking it handled. For example, a
                    // volume message for session 7 while mSessionId is 8 is logged and discarded.
                    return true;
                }

            }
            switch (msg.what) {
                case MSG_onRecordStart: // 会话开始 sessionId
                    // Recording the session here is what later lets messages 1005..1011 for this
                    // session pass the check above.
                    mSessionId = sessionId;
                    mIUiManager.onRecordStart(sessionId);

                    break;
                case MSG_onRecordStop: // 会话结束 sessionId
                    mIUiManager.onRecordStop(sessionId);
                    break;

                case MSG_onVolume:
                    mIUiManager.onVolume(sessionId, msg.arg2);
                    break;

                case MSG_onStream:
                    // arg2 carries the end-of-stream flag as 1 or 0 and obj carries the text.
                    mIUiManager.onStreaming(sessionId, (String) msg.obj, msg.arg2 == 0 ? false : true);

                    break;

                case MSG_onNotify:
                    // Audio status goes to the player with id 0, and TTS status goes to
                    // VoiceManager with id -1 so that it applies to whatever request is tracked.
                    // In both cases the notification is then still forwarded to the wrapped
                    // manager.
                    if(msg.arg1 == IBaseView.NOTIFY_AUDIO_STATUS){
                        int playStatus = msg.arg2;
                        AiLabsCore sdk = AiLabsCore.getInstance();
                        if (sdk != null) {
                            sdk.getPlayer().onStatus(0, playStatus);
                        }
                       Log.e(TAG, "status  = " + playStatus);
                    }else if(msg.arg1 == IBaseView.NOTIFY_TTS_STATUS){
                        int playStatus = msg.arg2;
                        AiLabsCore sdk = AiLabsCore.getInstance();
                        if (sdk != null) {
                            sdk.getVoiceManager().onTtsStatus(-1, playStatus);
                        }
                    }
                    mIUiManager.onNotify(msg.arg1, msg.obj, msg.arg2, 0);
                    break;

                case MSG_onLowMemory:
                    // 需要判断 号定是否在识别过程中, Android dialog层面控制
                    if (!mIUiManager.isUiShowing()) {
                        mIUiManager.onLowMemory();
                        Log.e(TAG, "MSG_onLowMemory");
                    }
                    break;

                case MSG_onNLPResult:
                    // onRecognizeResult always posts arg2 0, so the value 3 can arrive only
                    // through onNlpResult; in that case protocol parsing is skipped and an empty
                    // text is passed.
                    if( msg.arg2 == 3){
                        mIUiManager.onNlpResult(msg.arg1, msg.arg2, "");
                    }else {
                        ProtocolData protocolData = (ProtocolData) msg.obj;
                        if (protocolData != null) {
                            ProtocolExtra extra = protocolData.getExtraData();
                            String commandDomain = null;
                            String command = null;
                            JSONObject commandParams = null;
                            int ret = 0;//0 继续处理识别结果，1正常结果，直接hide，2不执行逻辑，什么都不执行，但是保持状态
                            if (extra != null && extra.commandInfo != null) {
                                CommandInfo ci = extra.commandInfo;
                                commandDomain = ci.commandDomain;
                                command = ci.command;
                                commandParams = ci.commandParams;
                                if (mIUiManager.isUiShowing()) {
                                    Log.e(TAG, "commandDomain = " + commandDomain + ",command = " + command + ", commandParams= " + commandParams);
                                    ret = mIUiManager.onPretreatedResult(sessionId, protocolData, commandDomain, command, commandParams, protocolData.getQuestion());
                                }
                            }

                            // Only an undecided result (0) from the UI gives the controller's
                            // pre-result callback a turn, and its return uses the same 0/1/2
                            // meaning.
                            if (ret == 0) {
                                IPreOnNLPResult callback = Controller.getInstance().getPreOnResultCallback();
                                if (callback != null) {
                                    ret = callback.preOnNLPResult(sessionId, protocolData, commandDomain, command, commandParams);
                                }
                            }
                            // A ret of 1 hides the UI and 2 does nothing, while 0 or any other
                            // value hands the full result to onRecognizeResult.
                            if (ret != 2) {
                                if (ret == 1) {
                                    mIUiManager.hideUi();
                                } else {
                                    mIUiManager.onRecognizeResult(sessionId, protocolData);
                                }
                            }
                        }
                    }
                    break;
                case MSG_hideMainDialog:
                    if (mIUiManager.isUiShowing()) {
                        mIUiManager.hideUi();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public IUiManager getUiManager() {
        return mIUiManager;
    }

    @Override
    public void onRecordStart(int sessionId) {

        // A background thread waits 500 ms and, if the UI is still showing, injects a key down/up
        // with key code 0. Instrumentation's synchronous key injection may not be called from the
        // main thread, so it runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    if (isUiShowing()) {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        Message msg = Message.obtain(mMainHandler, MSG_onRecordStart, sessionId, 0);
        msg.sendToTarget();
        Log.e(TAG, "onRecordStart what = " + msg.what + "sessionId = " + sessionId);

    }

    @Override
    public void onRecordStop(int sessionId) {
        Message.obtain(mMainHandler, MSG_onRecordStop, sessionId, 0).sendToTarget();
    }

    @Override
    public void onStreaming(int sessionId, String streamText, boolean isEndStream) {
        Message.obtain(mMainHandler, MSG_onStream, sessionId, isEndStream ? 1 : 0, streamText).sendToTarget();
    }

    @Override
    public void onVolume(int sessionId, int volume) {
        //回到主线程之前sessionid可能已改变
        if (mSessionId == sessionId) {
            Message msg = Message.obtain(mMainHandler, MSG_onVolume, sessionId, volume);
            handleMessage(msg);
            msg.recycle();
        }
    }

    @Override
    public void onRecognizeResult(int sessionId, ProtocolData protocolData) {
        // A null result is dropped before posting.
        if (protocolData != null) {
            Message.obtain(mMainHandler, MSG_onNLPResult, sessionId, 0, protocolData).sendToTarget();
        }
    }

    @Override
    public void hideUi() {
        Message.obtain(mMainHandler, MSG_hideMainDialog).sendToTarget();
    }

    @Override
    public void onNotify(int msg, Object obj, int arg1, int arg2) {
        // A set-volume notification without an object gets arg2 boxed into obj as an Integer. This
        // is needed because the posted message carries msg as arg1 and arg1 as arg2, leaving no
        // slot for arg2.
        if (obj == null && msg == IBaseView.NOTIFY_SET_VOLUME) {
            obj = arg2;
            Log.e("FangaoDialogManager", "arg2=" + arg2);
        }
        Message.obtain(mMainHandler, MSG_onNotify, msg, arg1, obj).sendToTarget();
    }

    @Override
    public void onLowMemory() {
        // The low-memory message reaches the wrapped manager only if the UI is hidden when it is
        // handled, but the delayed collection below runs in either case.
        Message.obtain(mMainHandler, MSG_onLowMemory).sendToTarget();

        //延迟5秒做 gcAndFinalize
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gcAndFinalize();
                Log.e(TAG, "NativeUIManager System gc");
            }
        }, 5000);
    }

    @Override
    public boolean isUiShowing() {
        if(mIUiManager == null){
            return false;
        }

        return mIUiManager.isUiShowing();
    }

    @Override
    public void onNlpResult(int arg1, int arg2, String resultText) {
        Log.d(TAG, "onNlpResult:" + arg1 + arg2);
        Message.obtain(mMainHandler, MSG_onNLPResult, arg1, arg2, resultText).sendToTarget();
    }

    /**
     * The params JSON is left null when absent or malformed. The method returns 0, meaning
     * continue, when the UI is hidden or the wrapped manager throws.
     */
    public int onNativePretreatedResult(int sessionId, String commandDomain, String commandJson, String commandParamsJson, String question) {
        int ret = 0;
        if (isUiShowing()) {
            JSONObject commandParams = null;
            if (commandParamsJson != null) {
                try {
                    commandParams = new JSONObject(commandParamsJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                ret = onPretreatedResult(sessionId, commandDomain, commandJson, commandParams, question);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int onPretreatedResult(int sessionId, ProtocolData protocolData, String commandDomain, String commandJson, JSONObject commandParams, String question) {

        return 0;
    }

    @Override
    public int onPretreatedResult(int sessionId, String commandDomain, String commandJson, JSONObject commandParams, String question) {
        if (mIUiManager != null) {
            return mIUiManager.onPretreatedResult(sessionId, commandDomain, commandJson, commandParams, question);
        }

        // Without a wrapped manager the answer is 0, continue.
        return 0;
    }

    @Override
    public void setUIListener(IUIListener listener) {
        mIUIListener = listener;
    }

    /**
     * Listener set through setUIListener; it receives show changes after native code has been
     * told.
     */
    private IUIListener mIUIListener;

    @Override
    public void onShow(boolean show) {
        // Native code hears of the show change before the registered listener does.
        onNativeShow(show);
        if (mIUIListener != null) {
            mIUIListener.onShow(show);
        }
    }

    @Override
    public String getTvContext(boolean idType, String arg) {
        String tvContext = null;
        if (getUiManager() != null) {
            tvContext = getUiManager().getTvContext(idType, arg);
        }

        return tvContext;
    }

    /**
     * Collecting, running pending finalizers, then collecting again lets objects released by
     * finalizers be reclaimed in the same call.
     */
    static void gcAndFinalize() {
        System.gc();
        System.runFinalization();
        System.gc();
    }

    private native void onNativeShow(boolean show);
}
