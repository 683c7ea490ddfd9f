package com.alibaba.ailabs.geniesdk.player;

/**
 * Control surface for one player. The results of play, stop, pause, resume, suspend and seek are
 * status codes with 0 meaning success. getStatus returns one of the IPlayerListener PLAYER_
 * values, and listeners are told of changes through onStatus.
 */
public interface IPlayer {
    /**
     * play some audio
     *
     * @return 0, success
     */
    int play(String jsonString);

    /**
     * stop all multimedia voice
     *
     * @return 0, success
     */
    int stop();

    /**
     * pause current audio
     *
     * @return 0, success
     */
    int pause();

    /**
     * resume audio
     *
     * @return 0, success
     */
    int resume();

    /**
     * suspend player for mixing
     *
     * @return 0, success
     */
    int suspend();

    /**
     * seek progress
     *
     * @return 0, success
     */
    int seek(String seekMode, int seekTime);

    /**
     * get current status
     *
     * @return @see IPlayerListener's PLAYER_XXX
     */
    int getStatus();

    /**
     * get play progress
     *
     * @return progress
     */
    int getProgress();

    /**
     * get current audio id and value
     *
     * @return audio info
     */
    String getAudioInfo();

    /**
     * return the duration of the current audio
     *
     * @return duration
     */
    int getDuration();

    /**
     * stop audio the specified id
     *
     * @return 0, success
     */
    int stop(String id);

    /**
     * register an IPlayerListener to IPlayer
     */
    void registerListener(IPlayerListener l);

    /**
     * unregister an IPlayerListener to IPlayer
     */
    void unregisterListener(IPlayerListener l);
}
