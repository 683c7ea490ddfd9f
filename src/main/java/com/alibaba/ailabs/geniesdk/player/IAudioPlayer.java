/*
 * Contract for a session-based audio player. Each call names a session id, INVALID_SESSION_ID
 * means no session, and onError reports one of the codes below.
 */
package com.alibaba.ailabs.geniesdk.player;

public interface IAudioPlayer {
    String TAG = "audioplay";

    int INVALID_SESSION_ID = -1;

    int UNKNOWN_ERROR = 0;
    int UNSUPPORTED_FORMAT = 1;
    int IO_EXCEPTION = 2;
    int FILE_FORMAT_ERROR = 3;
    int PLAYER_INTERNAL_ERROR = 4;

    void init();

    void play(int sessionId, PcmInfo pcmInfo);

    void play(int sessionId, TtsInfo ttsInfo);

    void play(int sessionId, AudioInfo audioInfo);

    void play(int sessionId, byte[] buf, int size);

    void playEnd(int sessionId);

    void stop(int sessionId);

    void stop();

    void pause(int sessionId);

    void resume(int sessionId);

    void release();

    void setStateListener(IAudioPlayerStateListener listener);
}
