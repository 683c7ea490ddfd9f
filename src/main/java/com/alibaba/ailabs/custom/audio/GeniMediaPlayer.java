/*
 * Extends MediaPlayer to also carry an id fixed at construction, a data path, an integer volume
 * and a status code, each kept as a plain field with accessors.
 */
package com.alibaba.ailabs.custom.audio;

import android.media.MediaPlayer;

public class GeniMediaPlayer extends MediaPlayer {

    private int mPlayerId = -1;
    private String mDataPath;
    private int mVolume;

    private int mStatus = 0;

    public GeniMediaPlayer(int id) {
        super();
        mPlayerId = id;
    }
    public void setPlayerStatus(int value) {
        this.mStatus = value;
    }
    public int getPlayerStatus() {
        return mStatus;
    }

    public int getPlayerId() {
        return mPlayerId;
    }
    public String getDataPath() {
        return mDataPath;
    }
    public void setDataPath(String s) {
        mDataPath = s;
    }

    public int getVolume() {
        return mVolume;
    }
    /**
     * Overloads MediaPlayer.setVolume(float, float) but only stores the value, so it does not
     * change playback loudness.
     */
    public void setVolume(int value) {
        mVolume = value;
    }

}
