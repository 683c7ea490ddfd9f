/*
 * Receives playback events from AudioPlayer, each tagged with its session id.
 */
package com.alibaba.ailabs.geniesdk.player;

public interface IAudioPlayerStateListener {
    void onBegin(int id);

    void onPause(int id);

    void onResume(int id);

    void onStopped(int id);

    void onEnd(int id);

    // @ref {IAudioPlayer#UNKNOWN_ERROR}
    void onError(int id, int error);
}
