/*
 * Singleton that runs the voice session. It pauses playback and starts the SDK recorder, sets a
 * timeout, and either reads microphone PCM in a blocking loop or takes audio from a connected
 * device, passing each chunk to the SDK feed. Capture ends through stopVad, which is called by the
 * local detector, the timeout message, a device VAD event or a caller. stopVad clears the
 * recording flags, stops feeding, stops the matching detector, cancels the timeout and notifies
 * each GenieListener. deviceSpeech must be set before stopVad runs, because it picks which
 * detector is stopped. Helpers for spoken numbers and music-stream volume sit alongside.
 */
package com.quavidex.cgenie.genie;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.geniesdk.audioin.AudioRecorderAdapter;
import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.btspeaker.DeviceInteractionManager;
import com.quavidex.cgenie.btspeaker.VadCheck;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.sdkImpl.SdkControllerAdaptor;
import com.quavidex.cgenie.utils.AudioFocusUtils;
import com.quavidex.cgenie.utils.Constants;

import java.util.ArrayList;

public class GenieUtils {
    //语音播报类型
    public static final int NOTHING = -1;
    public static final int EXPECTSPEECH = 0; //装置询问
    public static final int STARTNAVI = 1;
    public static final int STARTPHONE = 2; //是否拨打电话
    public static final int SPEECHCLOSE = 3;
    public static final int GAODECLOSE = 4;
    private static final String TAG = GenieUtils.class.getSimpleName();
    private static GenieUtils instance;
    private final VadCheck vadCheck = new VadCheck();
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance, and that thread must have a Looper. The delayed RECORD_OVERTIME
     * message ends a recording that no VAD has stopped.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler_record = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.RECORD_OVERTIME) {
                logShow("RECORD_OVERTIME");
                stopVad();
            }
        }
    };
    /**
     * True when the current capture comes from the device; stopVad then stops the device speech
     * for dialogId instead of the local VadCheck.
     */
    private boolean deviceSpeech;
    private int dialogId;
    private AudioRecord record;
    /**
     * Set by every startFeed, so stopFeed sends the SDK stop only when audio was actually fed.
     */
    private boolean isFeeding;
    /**
     * Loop condition of doRecord; volatile so a write from another thread, such as stopVad, is
     * seen by the read loop.
     */
    private volatile boolean mIsRecording;
    private int speechType = NOTHING;
    /**
     * Session flag set by startRecord and cleared by stopVad; it keeps startRecord from starting a
     * second session while one is active.
     */
    private boolean isRecording = false;
    /**
     * Last volume written by setVolume, in stream steps rather than percent; doVolumeChangeSync
     * compares against it.
     */
    private int mCurVolumeLevel;
    /**
     * Notified in registration order; add does not check for duplicates, so a listener added twice
     * is called twice.
     */
    private ArrayList<GenieListener> listeners = new ArrayList<GenieListener>();
    private boolean ttsPrepared = false;
    private int sessionId;
    private int playerId;

    private boolean expectSpeech;

    /**
     * Creates the single instance lazily with double-checked locking; later calls return the same
     * object.
     */
    public static GenieUtils getInstance() {
        if (instance == null) {
            synchronized (GenieUtils.class) {
                if (instance == null) {
                    instance = new GenieUtils();
                }
            }
        }
        return instance;
    }

    // play expect speech
    public void playExpectTTS(final String speechStr, int type) {
        // Stored before synthesis so getSpeechType reports this prompt's type; sessionId keeps the
        // id that textToTts returns for this utterance.
        speechType = type;
        ttsPrepared = true;
        logShow("playExpectTTS: " + speechStr);
        sessionId = SdkControllerAdaptor.getInstance().textToTts(speechStr);
    }

    public void nextPlay() {
        // Drops any current speech output and pauses music before the fixed text command goes to
        // NLP as if it had been spoken.
        MediaManager.getInstance().destoryTTS();
        MediaManager.getInstance().suspendAudioPlaying();// 暂停播放
        AudioRecorderAdapter.getInstance().textToNlp("下一首");
    }

    public void prePlay() {
        // Same order as nextPlay, with the opposite track command.
        MediaManager.getInstance().destoryTTS();
        MediaManager.getInstance().suspendAudioPlaying();// 暂停播放
        AudioRecorderAdapter.getInstance().textToNlp("上一首");
    }

    /**
     * Takes audio focus, clears speech output and pauses playback before the SDK recorder starts,
     * so it starts with nothing else playing.
     */
    private void startTalk() {
        AudioFocusUtils.getInstance().adjustAudioManagerListener(true);
        MediaManager.getInstance().destoryTTS();
        MediaManager.getInstance().suspendAudioPlaying();// 暂停播放
        AudioRecorderAdapter.getInstance().startRecord();
    }

    public void startRecord() {
        logShow("isRecording: " + isRecording);
        // Ignored while a session is active, so repeated triggers neither re-arm the timeout nor
        // notify listeners twice.
        if (!isRecording) {
            startTalk();
            isRecording = true;
            // stop recording automatically after 15 seconds
            handler_record.sendEmptyMessageDelayed(Constants.RECORD_OVERTIME, Constants.RECORD_OVERTIME_TIME);
            for (GenieListener listener : listeners) {
                listener.startRecord();
            }
        }
    }

    public void provoidSpeech() {
        // Math.random() * 1000 truncates to 0..999, and adding Integer.MIN_VALUE moves the id into
        // the most negative range. For example, 0.5 gives 500 + (-2147483648) = -2147483148.
        dialogId = (int) (Math.random() * 1000) + Integer.MIN_VALUE;
        DeviceInteractionManager.getInstance().provideSpeech(dialogId);
    }

    /**
     * Blocks the calling thread for the whole capture until mIsRecording is cleared. It returns at
     * once if a capture already holds record.
     */
    public void doRecord() {
        logShow("doRecord");
        // Local capture, so a later stopVad stops vadCheck rather than device speech.
        deviceSpeech = false;
        if (record != null) {
            logShow("record is not null");
            return;
        }
        // The VAD callbacks end the capture through stopVad, and they pass loudness to listeners
        // only while mIsRecording is still true.
        vadCheck.init();
        vadCheck.startVADEx(new VadCheck.VadListener() {

            @Override
            public void onVadStop() {
                stopVad();
                for (GenieListener listener : listeners) {
                    listener.onVadStop();
                }

            }

            @Override
            public void rmsDb(float dbValue) {
                if (mIsRecording) {
                    for (GenieListener listener : listeners) {
                        listener.rmsDb(dbValue);
                    }
                }
            }
        });
        //读线程
        mIsRecording = true;
        // Each read is 640 bytes, or 320 16-bit samples at 16000 Hz; the AudioRecord buffer is
        // eight times that, 5120 bytes.
        int BUFFER_SIZE = 640;
        byte[] buffers = new byte[BUFFER_SIZE];

        record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE * 8);

        try {
            record.startRecording();
            // Each chunk goes to the SDK feed first and then to vadCheck; mIsRecording is checked
            // only between reads, so a stop takes effect after the current read.
            while (mIsRecording) {
                int len = record.read(buffers, 0, buffers.length);
                startFeed(buffers, len);
                vadCheck.addVoicePCMData(buffers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //释放资源
        // A record that failed to initialize (mic denied or busy) has nothing to stop.
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.stop();
        }
        record.release();
        // Clearing record reopens the guard at the top of doRecord for the next capture.
        record = null;
    }

    /**
     * Ends any capture: both flags go false so the doRecord loop exits, and the pending timeout is
     * removed so it cannot fire a second stop.
     */
    public void stopVad() {
        logShow("stopVad");
        mIsRecording = false;
        isRecording = false;
        stopFeed();
        // For device speech, the dialogId stored by onStartSpeechReceive or provoidSpeech is
        // passed to stopSpeech.
        if (!deviceSpeech)
            vadCheck.stopVad();
        else
            DeviceInteractionManager.getInstance().stopSpeech(dialogId);
        handler_record.removeMessages(Constants.RECORD_OVERTIME);
        for (GenieListener listener : listeners) {
            listener.stopRecord();
        }
    }

    /**
     * Marks that audio was fed so stopFeed later sends the SDK stop; len is passed through
     * unchanged from the caller.
     */
    public void startFeed(byte[] buffer, int len) {
        isFeeding = true;
        SdkControllerAdaptor.getInstance().startFeed(buffer, len);
    }

    private void stopFeed() {
        // The SDK stop is sent only if startFeed ran since the last stop; both flags are cleared
        // either way.
        if (isFeeding) {
            SdkControllerAdaptor.getInstance().stopFeed();
            logShow("stopFeed");
        }
        isFeeding = false;
        mIsRecording = false;
    }

    public void stopTTSPlay() {
        MediaOutputBridge.getInstance().stopTTSPlaying();
    }

    /**
     * Each call returns a new listener that writes into this singleton's shared state.
     */
    public DeviceInteractionManager.DeviceInteractionListener getDeviceInteractionListener() {
        return new DeviceInteractionManager.DeviceInteractionListener() {
            @Override
            public void onStartSpeechReceive(int id) {
                // Storing the device's id and setting deviceSpeech before startRecord makes a
                // later stopVad stop the device speech instead of vadCheck.
                dialogId = id;
                deviceSpeech = true;
                startRecord();
            }

            @Override
            public void onAudioDataReceive(byte[] audioData) {
                // Device audio takes the same SDK feed path as microphone chunks, using the whole
                // array length.
                GenieUtils.getInstance().startFeed(audioData, audioData.length);
            }

            @Override
            public void onAudioDataReceiveFlicker(short[] audioData) {

            }

            @Override
            public void onVadDetected() {
                // The device's VAD ends the session the same way the local onVadStop does: stopVad
                // first, then onVadStop for each listener.
                logShow("onVadDetected");
                stopVad();
                for (GenieListener listener : listeners) {
                    listener.onVadStop();
                }
            }

            @Override
            public void rmsDb(float dbValue) {
                for (GenieListener listener : listeners) {
                    listener.rmsDb(dbValue);
                }
            }
        };
    }

    /**
     * Matches only the exact ordinal phrases for two to ten; any other string returns 1, and a
     * null num throws NullPointerException.
     */
    public int getNumber(String num) {
        if (num.equals("第十个")) {
            return 10;
        } else if (num.equals("第九个")) {
            return 9;
        } else if (num.equals("第八个")) {
            return 8;
        } else if (num.equals("第七个")) {
            return 7;
        } else if (num.equals("第六个")) {
            return 6;
        } else if (num.equals("第五个")) {
            return 5;
        } else if (num.equals("第四个")) {
            return 4;
        } else if (num.equals("第三个")) {
            return 3;
        } else if (num.equals("第二个")) {
            return 2;
        } else
            return 1;
    }

    /**
     * Maps each listed single character, including formal and spoken variants, to one digit; no
     * place-value characters are handled, so 三八 becomes 38 and other text is left as is.
     */
    public String replaceNum(String text) {
        return text.replaceAll("一", "1").replaceAll("壹", "1").replaceAll("幺", "1").replaceAll("二", "2").replaceAll("贰", "2").replaceAll("两", "2").replaceAll("三", "3").
                replaceAll("叁", "3").replaceAll("四", "4").replaceAll("肆", "4").replaceAll("五", "5").replaceAll("伍", "5").replaceAll("六", "6").replaceAll("陆", "6").
                replaceAll("七", "7").replaceAll("柒", "7").replaceAll("拐", "7").replaceAll("八", "8").replaceAll("捌", "8").replaceAll("九", "9").replaceAll("玖", "9").
                replaceAll("勾", "9").replaceAll("〇", "0").replaceAll("零", "0").replaceAll("洞", "0");
    }

    /**
     * Returns the music volume as a truncated percent. For example, 7 of 15 steps gives 7 / 15 *
     * 100 = 46.67, returned as 46.
     */
    public int getLocalVolume() {
        AudioManager audioManager = (AudioManager) CGenieApplication.getInstance().getSystemService(CGenieApplication.getInstance().AUDIO_SERVICE);
        float maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return (int) (currentVolumn / maxVolumn * 100);
    }

    /**
     * 设置音量直接调用接口实现
     */
    public void setVolume(float index) {
        float Volume = index;
        // Clamps to 0..100 percent, then converts to stream steps with rounding. For example, 50
        // with a 15-step maximum gives 7.5, which rounds to 8.
        if (index < 0) {
            Volume = 0;
        } else if (index > 100) {
            Volume = 100;
        }

        AudioManager audioManager = (AudioManager) CGenieApplication.getInstance().getSystemService(CGenieApplication.getInstance().AUDIO_SERVICE);
        float maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = Math.round(Volume / 100 * maxVolumn);
        // The bridge receives the clamped percent as an int, plus the current mute state, before
        // the stream itself is changed.
        MediaOutputBridge.getInstance().doVolumeChangeSync((int) Volume, audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        // Kept in steps so doVolumeChangeSync skips reporting a level this method just set.
        mCurVolumeLevel = volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Reports the stream volume to the bridge only when it differs from the level setVolume
     * stored; that level is 0 before any setVolume. For example, 10 of 15 steps gives 10 * 100 /
     * 15 = 66 percent.
     */
    public void doVolumeChangeSync() {
        AudioManager audioManager = (AudioManager) CGenieApplication.getInstance().getSystemService(CGenieApplication.getInstance().AUDIO_SERVICE);
        float maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurVolumeLevel != currentVolumn) {
            MediaOutputBridge.getInstance().doVolumeChangeSync((int) (currentVolumn * 100 / maxVolumn), audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public int getSpeechType() {
        return speechType;
    }

    public void setSpeechType(int type) {
        speechType = type;
    }

    public void addGenieListener(GenieListener listener) {
        listeners.add(listener);
    }

    public void removeGenieListener(GenieListener listener) {
        listeners.remove(listener);
    }

    public boolean isDeviceSpeech() {
        return deviceSpeech;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setTtsPrepared(boolean ttsPrepared) {
        this.ttsPrepared = ttsPrepared;
    }

    public boolean isExpectSpeech() {
        return expectSpeech;
    }

    public void setExpectSpeech(boolean expectSpeech) {
        this.expectSpeech = expectSpeech;
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * stopRecord comes from every stopVad; onVadStop follows it only when a local or device VAD
     * ended the capture.
     */
    public interface GenieListener {
        void startRecord();

        void stopRecord();

        void rmsDb(float dbValue);

        void onVadStop();
    }
}
