/*
 * Plays one audio item at a time through one of two backends: an Android MediaPlayer when isMusic
 * is true, or a MediaTask otherwise. It tracks a four-value play state. Each control method drives
 * the selected backend and then reports the change three ways: a status record to the SDK status
 * manager through doPlayerChangeSync, a numeric media event to AiLabsCore, and onAudioState to the
 * listener. Playback starts asynchronously: playAudio only begins loading, and a prepared callback
 * later calls start. If recording is active at that point, start moves straight on to the
 * suspended state. Completion releases both backends and sets the state back to STATE_INIT.
 */
package com.quavidex.cgenie.player;

import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.ailabs.geniesdk.AiLabsCore;
import com.alibaba.ailabs.geniesdk.status.StatusManager;
import com.alibaba.ailabs.geniesdk.status.StatusModel;
import com.alibaba.fastjson.JSONObject;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.radio.MediaPlayerController;
import com.quavidex.radio.MediaTask;
import com.yunos.tv.alitvasr.controller.Controller;

import java.io.IOException;

public class AudioPlayerController implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayerController";
    //定义当前的播放状态
    private int playState = STATE_INIT;
    //播放器状态，初始化
    public static final int STATE_INIT = 100;
    //播放器状态，开始
    public static final int STATE_START = 101;
    //播放器状态，暂停
    public static final int STATE_PAUSE = 102;
    //播放器状态，挂起
    public static final int STATE_SUSPEND = 103;
    private MediaPlayer mediaPlayer;
    private int playerId;
    /**
     * Metadata of the current item. doPlayerChangeSync writes status and reason into this same
     * object, and it sends no status record while the field is null.
     */
    private JSONObject mediaInfo = null;
    private AudioEventListener mAudioEventListener;

    /**
     * Selects the backend that every control method acts on: true means mediaPlayer, false means
     * mMediaTask. releaseAudio sets it back to true.
     */
    private boolean isMusic = true;
    private MediaTask mMediaTask = null;

    /**
     * Package-private. Builds the MediaTask backend and routes its callbacks into the same
     * listener, start and finish path that the MediaPlayer callbacks use.
     */
    AudioPlayerController() {

        MediaPlayerController controller = new MediaPlayerController();

        if (mMediaTask == null) {
            mMediaTask = new MediaTask(controller);
        }

        controller.setMediaPlayerListener(new MediaPlayerController.MediaPlayerListener() {
            @Override
            public void onMusicCompletion() {

                if (mAudioEventListener != null)
                    mAudioEventListener.onPlayAudioComplete();

                finishAudioPlaying();
            }

            @Override
            public void onMusicPrepared() {

                if (mAudioEventListener != null)
                    mAudioEventListener.onPlayAudioPrepared();

                start();
            }

            @Override
            public void onMusicError() {
                // Only the listener is told here; the play state stays as it was.
                Log.e("player_dbg", "onPlayError");

                if (mAudioEventListener != null)
                    mAudioEventListener.onPlayAudioOnError();

            }
        });
    }

    /**
     * Ends any MediaPlayer item and releases the MediaTask, then starts loading the new path;
     * playback begins later from a prepared callback. Example: playAudio(url, false) sets isMusic
     * to false and calls mMediaTask.playMusic(url).
     */
    public void playAudio(String path, boolean music) {
        logShow("playAudio: " + path + "; isMusic: " + music);

        isMusic = music;

        // A live MediaPlayer goes through the full stop path with its notifications; a MediaTask
        // item is only released, just below.
        if (mediaPlayer != null) {
            stopAudioPlaying();
        }

        if (mMediaTask != null) {
            mMediaTask.release();
        }

        // releaseAudio() resets isMusic, so set it again
        isMusic = music;

        if (music) {
            playMusic(path);
        } else {
            if (mMediaTask != null) {
                mMediaTask.playMusic(path);
            }
        }
    }

    /**
     * Registers this object as every listener on a new player and prepares it asynchronously, so
     * onPrepared calls start later. On an IOException the stack trace is printed and the state is
     * left unchanged.
     */
    private void playMusic(String path) {

        logShow("playAudio: " + path);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached only from prepared callbacks: it starts the backend, reports play, and suspends at
     * once if recording is active.
     */
    private void start() {

        if (isMusic) {
            if (null != mediaPlayer) {
                mediaPlayer.start();
            }
        } else {
            if (mMediaTask != null) {
                mMediaTask.start();
            }
        }

        doPlayerChangeSync("play");
        // media event, state: play
        AiLabsCore.getInstance().notifyState(5, 1);

        // This must come before the recording check, because suspendAudioPlaying acts only from
        // STATE_START.
        setAudioState(STATE_START);

        if (GenieUtils.getInstance().isRecording()) {
            logShow("isRecording puase");
            suspendAudioPlaying();
        }
    }

    /**
     * Resumes after a pause or a seek, reporting 'resume' rather than 'play'; it does nothing
     * before an item has been prepared.
     */
    public void startAudioPlaying() {
        if (playState == STATE_INIT) return;

        if (isMusic) {
            if (null != mediaPlayer) {
                mediaPlayer.start();
            }
        } else {
            if (mMediaTask != null) {
                mMediaTask.start();
            }
        }

        doPlayerChangeSync("resume");
        AiLabsCore.getInstance().notifyState(5, 1);

        setAudioState(STATE_START);

        if (GenieUtils.getInstance().isRecording()) {
            suspendAudioPlaying();
        }
    }

    /**
     * Pauses whatever the current state is. The 'suspend' reason is written by doPlayerChangeSync
     * as status play, reason pause.
     */
    public void pauseAudioPlaying() {

        if (isMusic) {
            if (null != mediaPlayer) {
                mediaPlayer.pause();
            }
        } else {
            if (mMediaTask != null) {
                mMediaTask.pause();
            }
        }

        doPlayerChangeSync("suspend");
        // media event, state: pause
        AiLabsCore.getInstance().notifyState(5, 4);
        setAudioState(STATE_PAUSE);
    }

    /**
     * Undoes only suspendAudioPlaying; a STATE_PAUSE item is not resumed here. Unlike
     * startAudioPlaying, it sends no AiLabsCore event.
     */
    public void resumeAudioPlaying() {
        logShow("resumeAudioPlaying: " + playState);
        if (playState == STATE_SUSPEND) {

            if (isMusic) {
                if (null != mediaPlayer) {
                    mediaPlayer.start();
                }
            } else {
                if (mMediaTask != null) {
                    mMediaTask.start();
                }
            }

            doPlayerChangeSync("resume");
            setAudioState(STATE_START);
        }
    }

    // 后台播放
    public void suspendAudioPlaying() {
        // Moves to STATE_SUSPEND only from STATE_START, so that resumeAudioPlaying can restore it
        // later. From STATE_PAUSE it sets the same state again, which notifies the listener once
        // more. Any other state does nothing.
        if (playState == STATE_START) {

            if (isMusic) {
                if (null != mediaPlayer) {
                    mediaPlayer.pause();
                }
            } else {
                if (mMediaTask != null) {
                    mMediaTask.pause();
                }
            }

            setAudioState(STATE_SUSPEND);
            doPlayerChangeSync("suspend");
            // media event, state: background
            AiLabsCore.getInstance().notifyState(5, 2);
        } else if (playState == STATE_PAUSE) {
            setAudioState(STATE_PAUSE);
        }
    }

    // 音乐正在播放
    public boolean isAudioPlaying() {
        // Paused and suspended items both count as not playing.
        return playState == STATE_START;
    }

    /**
     * A suspended item counts as not prepared here, even though it is loaded.
     */
    public boolean isAudioPrepared() {
        return isAudioPlaying() || playState == STATE_PAUSE;
    }

    /**
     * finishAudioPlaying follows the same steps with the reason 'finish', which doPlayerChangeSync
     * maps to the same stop status.
     */
    public void stopAudioPlaying() {

        releaseAudio();

        doPlayerChangeSync("stop");
        // media event, state: stop
        AiLabsCore.getInstance().notifyState(5, 6);
        DeviceState.getInstance().removeState(DeviceState.PLAYING);
        setAudioState(STATE_INIT);
    }

    public void finishAudioPlaying() {

        releaseAudio();

        /**
         * 响应播放结束
         */
        doPlayerChangeSync("finish");
        AiLabsCore.getInstance().notifyState(5, 6);
        DeviceState.getInstance().removeState(DeviceState.PLAYING);
        setAudioState(STATE_INIT);
    }

    /**
     * Stops, resets and releases the MediaPlayer, then nulls it so later calls skip it. The
     * MediaTask is released but kept for reuse.
     */
    public void releaseAudio() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mMediaTask != null) {
            mMediaTask.release();
        }

        isMusic = true;
    }

    /**
     * Takes seconds and converts them to milliseconds; when relative is true, the value is added
     * to the current position. Example: at 30000 ms, seekTo(15, true) seeks to 45000. It works
     * only with the MediaPlayer backend, and onSeekComplete then resumes through
     * startAudioPlaying.
     */
    public void seekTo(int value, boolean relative) {
        if (mediaPlayer != null && isMusic) {
            if (relative) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + value * 1000);
            } else {
                mediaPlayer.seekTo(value * 1000);
            }
        }
    }

    /**
     * The single place where playState changes, so the listener sees every transition, including
     * repeated sets of the same state.
     */
    private void setAudioState(int state) {
        playState = state;
        if (mAudioEventListener != null) {
            mAudioEventListener.onAudioState(state);
        }
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mAudioEventListener != null)
            mAudioEventListener.onPlayAudioPrepared();

        logShow("onPrepared");
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (mAudioEventListener != null)
            mAudioEventListener.onPlayAudioComplete();

        finishAudioPlaying();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        if (isMusic) startAudioPlaying();
    }


    public void setAudioEventListener(AudioEventListener listener) {
        mAudioEventListener = listener;
    }

    /**
     * Stores the caller's object itself, so the status and reason writes in doPlayerChangeSync
     * show up in it too.
     */
    public void setMediaInfo(JSONObject mediaInfo) {
        logShow("setMediaInfo:" + JSONObject.toJSONString(mediaInfo));
        this.mediaInfo = mediaInfo;
        if (mAudioEventListener != null) {
            mAudioEventListener.onAudioInfo(mediaInfo);
        }
    }

    /**
     * Maps the reason to a status and reason pair in mediaInfo, then copies the item fields into a
     * status record; the record's reason keeps the raw argument. Example: 'suspend' becomes
     * play/pause, 'finish' becomes stop/stop, and an unknown value is used for both.
     */
    public void doPlayerChangeSync(String reason) {
        logShow("doPlayerChangeSync:" + reason);

        StatusModel.AudioPlayerStatusData statusData = new StatusModel.AudioPlayerStatusData();
        statusData.reason = reason;
        if (mediaInfo != null) {
            if (reason.equals("play")) {
                mediaInfo.put("status", "play");
                mediaInfo.put("reason", "play");
            } else if (reason.equals("pause")) {
                mediaInfo.put("status", "play");
                mediaInfo.put("reason", "pause");
            } else if (reason.equals("resume")) {
                mediaInfo.put("status", "resume");
                mediaInfo.put("reason", "resume");
            } else if (reason.equals("suspendToResume")) {
                mediaInfo.put("status", "suspendToResume");
                mediaInfo.put("reason", "suspendToResume");
            } else if (reason.equals("stop") || reason.equals("finish")) {
                mediaInfo.put("status", "stop");
                mediaInfo.put("reason", "stop");
            } else if (reason.equals("suspend")) {
                mediaInfo.put("status", "play");
                mediaInfo.put("reason", "pause");
            } else {
                mediaInfo.put("status", reason);
                mediaInfo.put("reason", reason);
            }

            statusData.status = mediaInfo.getString("status");
            statusData.source = mediaInfo.getString("source");
            statusData.audioUid = mediaInfo.getString("audioUid");
            statusData.audioId = mediaInfo.getString("audioId");
            statusData.audioSource = mediaInfo.getString("audioSource");
            statusData.audioName = mediaInfo.getString("audioName");
            statusData.audioAnchor = mediaInfo.getString("audioAnchor");
            statusData.audioAlbum = mediaInfo.getString("audioAlbum");
            statusData.progress = mediaInfo.getString("progress");
            statusData.audioExt = mediaInfo.getString("audioExt");
            Controller.getInstance().getStatusManager().statusChange(StatusManager.NOTIFY_PLAYER_STATUS, statusData, true);
        }
    }

    private void logShow(String string) {
        Log.e(TAG, string);
    }

    /**
     * Receives prepared, complete and error events, every state change, and new media info.
     */
    public interface AudioEventListener {
        void onPlayAudioPrepared();

        void onPlayAudioComplete();

        void onAudioState(int state);

        void onAudioInfo(JSONObject mediaInfo);

        void onPlayAudioOnError();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion,
     * which finishes playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (mAudioEventListener != null)
            mAudioEventListener.onPlayAudioOnError();

        return false;
    }
}
