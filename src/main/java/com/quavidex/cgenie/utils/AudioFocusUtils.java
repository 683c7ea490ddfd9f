/*
 * Lazily created singleton that ties audio focus to a media session. Requesting focus for music
 * registers a listener that pauses MediaManager playback on any loss, and on the next gain resumes
 * it if a loss paused it, then syncs the volume. The constructor posts a message to the main
 * looper that builds the session; the session hands media button events to a new
 * MusicIntentReceiver. updatePlaybackState builds the session itself if that message has not run
 * yet, while updateMediaCenterInfo simply does nothing until the session exists.
 */
package com.quavidex.cgenie.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.sdkImpl.MusicIntentReceiver;

/**
 * 音频焦点管理工具类
 */
public class AudioFocusUtils {
    private static final String TAG = "AudioFocusUtils";

    /**
     * Set to true on any loss and cleared on gain, so a gain resumes only playback that a loss
     * paused.
     */
    private boolean mAudioFocusLossState;

    private static AudioFocusUtils mIntance;

    private static AudioManager mAudioManager;

    private final int MSG_REGIST_EVENT = 101;
    /**
     * 获取焦点管理实例
     */
    public static AudioFocusUtils getInstance() {
        // The AudioManager is fetched only together with the first instance.
        if (null == mIntance) {
            mIntance = new AudioFocusUtils();
            mAudioManager = (AudioManager) CGenieApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mIntance;
    }

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    /**
     * 调整焦点事件监听
     */
    public void adjustAudioManagerListener(boolean isRegist) {
        if (null == mAudioManager) {
            return;
        }

        if (isRegist) {
            // True requests lasting focus for the music stream. False abandons focus, and that
            // call must pass the same listener object that was used for the request.
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    //处理焦点回调
    private void adjustAudioFocus(int focusChange) {

        logShow("focusChange: " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mAudioFocusLossState) {
                    mAudioFocusLossState = false;
                    // 恢复播放
                    MediaManager.getInstance().resumeAudioPlaying();
                }

                // Runs on every gain, including gains without an earlier loss.
                GenieUtils.getInstance().doVolumeChangeSync();
                break;
            // Every kind of loss, including the duckable one, pauses playback the same way.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusLossState = true;

                // 暂停播放
                MediaManager.getInstance().suspendAudioPlaying();
                break;
            default:
                break;
        }
    }

    private AudioFocusUtils() {
        // The session is created later on the main looper. Until that message runs, or
        // updatePlaybackState comes first, session and builder are null.
        mHandler.sendEmptyMessage(MSG_REGIST_EVENT);

        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                adjustAudioFocus(focusChange);
            }
        };


    }

    /**
     * Field initializers run before the constructor body, so this handler exists when the
     * constructor sends its message. Because it is bound to the main looper, the session is built
     * on the main thread whichever thread created the instance.
     */
    private Handler mHandler = new Handler(CGenieApplication.getInstance().getMainLooper()) {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGIST_EVENT) {
                setMediaButtonEvent();
            }

        }
    };

    private MediaSessionCompat session;
    private PlaybackStateCompat.Builder builder;
    private void setMediaButtonEvent() {
        builder = new PlaybackStateCompat.Builder();
        // These are the transport actions the session advertises; no playing or paused state is
        // set until updatePlaybackState runs.
        builder.setActions(
                PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_FAST_FORWARD);

        session = new MediaSessionCompat(CGenieApplication.getInstance(), "CGenie");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Each button event goes straight to a newly created receiver instead of through a
                // broadcast. Returning true marks the event as handled.
                new MusicIntentReceiver().onReceive(CGenieApplication.getInstance(), mediaButtonEvent);
                return true;
            }
        });

        session.setPlaybackState(builder.build());
        session.setActive(true);
    }

    /**
     *  更新当前媒体播放状态
     */
    public void updatePlaybackState(boolean isPlaying) {
        // A state that comes before the posted message has run makes the session here instead.
        if (null == session) {
            // Removes the pending message so that it cannot build a second session later.
            mHandler.removeMessages(MSG_REGIST_EVENT);
            setMediaButtonEvent();
        }

        if (isPlaying) {
            // The position is reported as unknown, and the update time comes from elapsedRealtime.
            builder.setState(PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                    SystemClock.elapsedRealtime());
        }else {
            builder.setState(PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                    SystemClock.elapsedRealtime());
        }

        session.setPlaybackState(builder.build());
    }

    public void updateMediaCenterInfo(String title, String artist) {
        // Title and artist are dropped if the session does not exist yet.
        if (null == session) {
            return;
        }
        MediaMetadataCompat.Builder mb = new MediaMetadataCompat.Builder();
        mb.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        mb.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        session.setMetadata(mb.build());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unRegisterMediaButton () {
        // Without an AudioManager neither focus nor the session is released.
        if (null == mAudioManager) {
            return;
        }

        adjustAudioManagerListener(false);

        if (null != session) {
            session.setCallback(null);
            session.setActive(false);
            session.release();
        }
    }

    private static void logShow(String msg) {
        Log.e(TAG, msg);
    }

}
