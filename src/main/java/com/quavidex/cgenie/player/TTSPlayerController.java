/*
 * Plays one audio item at a time through a single MediaPlayer: a TTS file, a countdown or prompt
 * sound, or a bundled network-error clip. Each play method first tears down any current player
 * with finishTTSPlaying. It then builds a new player and registers this object for its callbacks,
 * so onPrepared starts playback and onCompletion cleans up. playState, mediaPlayer and the
 * volume-restore fields are shared by all these paths. finishTTSPlaying is the one place that
 * releases the player, puts back a forced volume and returns the state to STATE_INIT. After a
 * completion, the speech type held in GenieUtils picks which EventBus message is posted next.
 */
package com.quavidex.cgenie.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.utils.FileUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地开始播放tts音频
 */

public class TTSPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = TTSPlayerController.class.getSimpleName();

    public static final int STATE_INIT = 100;
    public static final int STATE_PREPARE = 102;
    public static final int STATE_START = 101;
    public static final int STATE_STOP = 102;

    private MediaPlayer mediaPlayer;
    /**
     * Starts at STATE_INIT, and isTTSPlaying treats every other value as busy, including the
     * prepare state.
     */
    private int playState = STATE_INIT;
    /**
     * Set only by playTTS; it is the path of the file deleted after a completion.
     */
    private String ttsUrl;
    private int sessionId;
    /**
     * Works with beforeFixVolume: while this flag is set, finishTTSPlaying writes beforeFixVolume
     * back as the device volume.
     */
    private boolean needFixVolume = false;
    private int beforeFixVolume = 0;

    private TTSEventListener mTTSEventListener;

    public void playCountDown(MediaOutputBridge.AudioSource countdownAudioSource) {
        Log.e(TAG, "playCountDown: " + countdownAudioSource.path);

        playState = STATE_PREPARE;
        if (mediaPlayer != null) {
            finishTTSPlaying();
        }
        // This is set after the old player is finished, so that player's forced volume is put back
        // first. beforeFixVolume then captures the restored level, not a previous countdown's
        // level.
        needFixVolume = true;
        beforeFixVolume = GenieUtils.getInstance().getLocalVolume();
        // A volume of 0 keeps the current level. For example, with a volume of 8 and a current
        // level of 5, the volume becomes 8 now and goes back to 5 in finishTTSPlaying.
        if (countdownAudioSource.volume != 0){
            GenieUtils.getInstance().setVolume(countdownAudioSource.volume);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(countdownAudioSource.path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // As for TTS, a bad source releases the player, restores the volume and returns
                // the state to STATE_INIT.
                finishTTSPlaying();
            }
        }
    }

    public void playCountDown(String path) {
        Log.e(TAG, "playCountDown: " + path);

        playState = STATE_PREPARE;
        if (mediaPlayer != null) {
            finishTTSPlaying();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // As for TTS, a bad source releases the player and returns the state to STATE_INIT.
                finishTTSPlaying();
            }
        }
    }

    /**
     * Playback does not start here; prepareAsync hands off to onPrepared, which starts it. ttsUrl
     * is kept so onCompletion can delete the file afterwards.
     */
    public void playTTS(int sessionId, String ttsUrl) {
        logShow("playTTS: " + ttsUrl);
        playState = STATE_PREPARE;
        if (mediaPlayer != null) {
            finishTTSPlaying();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        this.sessionId = sessionId;
        this.ttsUrl = ttsUrl;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(ttsUrl);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                logShow("IOException: " + e);
                if (mediaPlayer != null) {
                    finishTTSPlaying();
                }
            }
        }
    }

    public void playErrorTTS(Context context) {
        logShow("playErrorTTS");
        playState = STATE_PREPARE;

        if (mediaPlayer != null) {
            finishTTSPlaying();
        }

        // MediaPlayer.create returns an already prepared player, so it is started at once without
        // onPrepared. Only the completion callback is wired.
        mediaPlayer = MediaPlayer.create(context, R.raw.network_error_tts);
        playState = STATE_START;
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Lets a caller mark the controller busy or idle without touching the player, for example
     * STATE_PREPARE while a TTS file is still being fetched.
     */
    public void setTTSPlaying(int playState) {
        this.playState = playState;
    }

    public boolean isTTSPlaying() {
        return playState != STATE_INIT;
    }

    public void stopTTS() {
        finishTTSPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.e(TAG, "onPrepared");
        if (mTTSEventListener != null) mTTSEventListener.onPlayTTSPrepared();
        playState = STATE_START;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        logShow("onCompletion");
        // The listener is told before the player is released. finishTTSPlaying then puts back any
        // forced volume and resets the state to STATE_INIT.
        if (mTTSEventListener != null) mTTSEventListener.onPlayTTSComplete();
        finishTTSPlaying();
        // 根据语音类型分发播放结束后的动作
        if (GenieUtils.getInstance().getSpeechType() == GenieUtils.EXPECTSPEECH) {
            EventBus.getDefault().post(new EventBusMessage("operate"));
        } else if (GenieUtils.getInstance().getSpeechType() == GenieUtils.STARTNAVI) {
            EventBus.getDefault().post(new EventBusMessage("start_navi"));
        } else if (GenieUtils.getInstance().getSpeechType() == GenieUtils.STARTPHONE) {
            EventBus.getDefault().post(new EventBusMessage("start_phone"));
        } else if (GenieUtils.getInstance().getSpeechType() == GenieUtils.SPEECHCLOSE) {
            EventBus.getDefault().post(new EventBusMessage("navi_cancel"));
            EventBus.getDefault().post(new EventBusMessage("phone_cancel"));
            MediaManager.getInstance().playTTS();
        } else if (GenieUtils.getInstance().getSpeechType() == GenieUtils.GAODECLOSE) {
            EventBus.getDefault().post(new EventBusMessage("close_gaode"));
            MediaManager.getInstance().playTTS();
        } else {
            // Only EXPECTSPEECH, STARTNAVI and STARTPHONE skip MediaManager.playTTS(); every other
            // speech type reaches it.
            MediaManager.getInstance().playTTS();
        }
        // The type is reset so the next completion takes the default branch unless a command sets
        // a type again.
        GenieUtils.getInstance().setSpeechType(GenieUtils.NOTHING);

        // Deletion runs on its own thread, so the completion callback does not wait on storage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logShow("deleteFile start");
                FileUtils.deleteFile(ttsUrl);
                logShow("deleteFile end");
            }
        }).start();
    }

    /**
     * Called by every play method, by stopTTS, by onCompletion and on prepare failures. The volume
     * is put back whenever needFixVolume is set, but the flag is cleared only when a player was
     * released. stop, reset and release run in that order, and nulling the field makes a repeat
     * call do nothing apart from the volume step.
     */
    private void finishTTSPlaying() {
        if (needFixVolume){
            GenieUtils.getInstance().setVolume(beforeFixVolume);
        }
        if (mediaPlayer != null) {
            logShow("finishTTSPlaying");
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            AiLabsCore.getInstance()
                    .notifyState(10, 6);
            playState = STATE_INIT;
            needFixVolume = false;
        }
    }

    /**
     * Prepared fires before playback starts, and complete fires before the player is released.
     */
    public interface TTSEventListener {
        void onPlayTTSPrepared();

        void onPlayTTSComplete();
    }

    public void setTTSEventListenerr(TTSEventListener mTTSEventListener) {
        this.mTTSEventListener = mTTSEventListener;
    }

    private void logShow(String msg){
        Log.e(TAG,msg);
    }
}
