// Stand-in for the maker's stream player (not served): plays a URL with android.media.MediaPlayer
// and reports to a MediaPlayerController.
package com.quavidex.radio;

import android.media.MediaPlayer;

public class MediaTask {
    private final MediaPlayerController mController;
    private MediaPlayer mPlayer;
    private boolean mPrepared;

    public MediaTask(MediaPlayerController controller) {
        mController = controller;
    }

    public void playMusic(String url) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            mController.onPrepared(mp);
        });
        player.setOnCompletionListener(mController);
        player.setOnErrorListener(mController);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            mController.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mPrepared) mPlayer.start();
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
