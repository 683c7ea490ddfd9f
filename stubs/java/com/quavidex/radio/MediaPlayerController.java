// Stand-in for the maker's stream player controller (not served): passes MediaTask's player
// events on to the listener.
package com.quavidex.radio;

import android.media.MediaPlayer;

public class MediaPlayerController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayerListener mListener;

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mListener != null) mListener.onMusicPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) mListener.onMusicCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mListener != null) mListener.onMusicError();
        return true;
    }

    public interface MediaPlayerListener {
        void onMusicCompletion();

        void onMusicPrepared();

        void onMusicError();
    }
}
