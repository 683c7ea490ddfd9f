package com.alibaba.ailabs.geniesdk.player;

/**
 * CALLBACK of IPlayer
 */
public interface IPlayerListener {
    int PLAYER_PREPARED = 0;           // play some audio
    int PLAYER_START = 1;              // start play
    int PLAYER_PAUSE = 2;              // pause player
    int PLAYER_RESUME = 3;             // will resume
    int PLAYER_SUSPEND = 4;            //suspend for mixing audio, like ring
    int PLAYER_SUSPEND2RESUME = 5;     // suspend to resume
    int PLAYER_COMPLETE = 6;           // audio complete
    int PLAYER_INTERRUPT = 7;          // will be interrupt
    int PLAYER_STOP = 8;               // stop by third-party
    int PLAYER_FAIL = 9;               // player some error
    int PLAYER_UNDERRUN = 10;          // data under run


    /**
     * code is one of the PLAYER_ values above. NativeIPlayer passes id and code unchanged to every
     * registered listener.
     */
    void onStatus(int id, int code);
}
