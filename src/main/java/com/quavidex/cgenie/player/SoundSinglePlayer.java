/*
 * Plays one of three bundled raw sounds through a single MediaPlayer. Each play stops and releases
 * the previous player, then creates a fresh one for the chosen resource. The wake sound releases
 * itself on completion and notifies the caller's completion listener. Every sound forwards errors
 * to the caller's error listener. pauseSound and start toggle a flag that isPlaying also counts as
 * playing.
 */
package com.quavidex.cgenie.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.quavidex.cgenie.R;

/**
 * 封装 MediaPlayer
 */
public class SoundSinglePlayer
{
    /**
     * Only these three values map to resources in playSound; any other value plays nothing.
     */
    public static final int SOUND_CANT_HEART_IT = 7;
    public static final int SOUND_WAKESOUND = 8;  //唤醒音
    public static final int SOUND_ENDPOINTING = 9;  //结束音
    /**
     * Read when a callback fires, not when the player is built. The completion listener is only
     * invoked for the wake sound.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * True from pauseSound until start or stopSound.
     */
    private boolean isPause = false;
    private Vibrator mVibrator;

    public SoundSinglePlayer(Context context)
    {
        // Keeps the application context, which outlives any activity passed in.
        mContext = context.getApplicationContext();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnErrorListener onErrorListener)
    {
        mOnCompletionListener = onCompletionListener;
        mOnErrorListener = onErrorListener;
    }

    public void playSound(int soundType, boolean isLoop)
    {
        // Stopping first leaves mMediaPlayer null, so the creation branch below runs. An unknown
        // type still silences the previous sound.
        stopSound();

        int soundId = 0;
        if (SOUND_CANT_HEART_IT == soundType)
        {
            soundId = R.raw.sorry_i_cant_hear_it;
        }
        else if (SOUND_WAKESOUND == soundType)   //唤醒音
        {
            soundId = R.raw.med_ui_wakesound_touch;
        }
        else if (SOUND_ENDPOINTING == soundType)  //点了说话键，提示="噔"
        {
            soundId = R.raw.med_ui_endpointing_touch;
        }

        if (soundId != 0)
        {
            if (mMediaPlayer == null)
            {
                // create returns an already prepared player, so start can follow without a prepare
                // call.
                mMediaPlayer = MediaPlayer.create(mContext, soundId);
                if (SOUND_WAKESOUND == soundType)   //唤醒音播放结束后释放
                {
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            Log.e("devA", "onCompletion");
                            if (mOnCompletionListener != null)
                                mOnCompletionListener.onCompletion(mediaPlayer);
                            mediaPlayer.release();
                            // A later playSound may already have replaced the field, so it is
                            // cleared only if it still holds this player.
                            if (mMediaPlayer == mediaPlayer)
                                mMediaPlayer = null;
                        }
                    });
                }
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        Log.e("devB", "single player onError==i=" + what + ",,i1=" + extra);
                        if (mOnErrorListener != null)
                            mOnErrorListener.onError(mp, what, extra);
                        // Returning false makes MediaPlayer also fire its completion listener, so
                        // a failed wake sound is released the same way as a finished one.
                        return false;
                    }
                });


                // A looping player never completes, so a looped wake sound stays loaded until
                // stopSound.
                mMediaPlayer.setLooping(isLoop);
                mMediaPlayer.start();
                isPause = false;
            }
        }
    }

    /**
     * 播放结束音是否存在或播放
     * Whether is Playing,And Whether is Paused Alse playing
     *
     * @return 是否播放 playing or not
     */
    public boolean isPlaying()
    {
        // && binds tighter than ||, so a paused player reports true.
        return mMediaPlayer != null && mMediaPlayer.isPlaying() || isPause;
    }

    public void playSound(int soundType)
    {
        playSound(soundType, false);
    }

    public void stopSound()
    {
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPause = false;
        }
    }

    public void pauseSound()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public void start()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.start();
            isPause = false;
        }
    }
}
