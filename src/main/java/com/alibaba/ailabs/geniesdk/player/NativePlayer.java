/*
 * Adapts a Java audio player to native code. The constructor makes this object the wrapped
 * player's state listener, so each state event that player reports goes into a native method.
 * Every control call is passed straight through to the wrapped player. The player given to the
 * constructor must be non-null, because the constructor dereferences it before any other call.
 */
package com.alibaba.ailabs.geniesdk.player;

public class NativePlayer implements IAudioPlayerStateListener, IAudioPlayer {
    public static final String TAG = "AudioPlayerJava";
    /**
     * No Java code here reads or writes this field.
     */
    private long mNative;
    private IAudioPlayer mPlayer;

    public NativePlayer(IAudioPlayer player) {
        mPlayer = player;
        // Registering before any control call means that events from the first play already reach
        // the native callbacks.
        mPlayer.setStateListener(this);
    }

    @Override
    public void setStateListener(IAudioPlayerStateListener stateListener) {

    }

    public IAudioPlayer getPlayer() {
        return mPlayer;
    }

    public void init() {
        getPlayer().init();
    }

    public void play(int playId, TtsInfo audioInfo) {
        getPlayer().play(playId, audioInfo);
    }

    public void play(int playId, AudioInfo audioInfo) {
        getPlayer().play(playId, audioInfo);
    }

    public void play(int playId, PcmInfo data) {
        getPlayer().play(playId, data);
    }

    public void play(int playId, byte[] data, int length) {
        getPlayer().play(playId, data, length);
    }

    public void playEnd(int playId) {
        getPlayer().playEnd(playId);
    }

    public void stop(int playId) {
        getPlayer().stop(playId);
    }

    public void stop() {
        getPlayer().stop();
    }

    public void pause(int playId) {
        getPlayer().pause(playId);
    }

    public void resume(int playId) {
        getPlayer().resume(playId);
    }

    public void release() {
        getPlayer().release();
    }

    @Override
    public native void onBegin(int playId);

    @Override
    public native void onEnd(int playId);

    @Override
    public native void onError(int playId, int error);

    @Override
    public native void onPause(int playId);

    @Override
    public native void onResume(int playId);

    @Override
    public native void onStopped(int playId);
}
