/*
 * Holds one process-wide device status as an int of bit flags. UNKNOW, NO_AUTH, SLEEP and WAKE
 * replace the whole value, while other flags are merged in after the three lowest bits are
 * cleared.
 */
package com.alibaba.ailabs.custom.core;

public class DeviceState {
    public static final int UNKNOW = 1;
    public static final int SLEEP = 1 << 2;
    public static final int NO_AUTH = 1 << 1;
    public static final int WAKE = 1 << 3;
    public static final int WORKING = 1 << 4;
    public static final int PLAYING = 1 << 5;
    public static final int TTS = 1 << 6;
    private int state = NO_AUTH;

    DeviceState() {

    }

    private static volatile DeviceState instance;

    public static DeviceState getInstance() {
        if (instance == null) {
            synchronized (DeviceState.class) {
                if (instance == null) {
                    instance = new DeviceState();
                }
            }
        }
        return instance;
    }

    public void setState(int state) {
        if (state != DeviceState.UNKNOW && state != DeviceState.SLEEP && state != NO_AUTH && state != WAKE) {
            // Example: the state is NO_AUTH (2) and setState(WORKING) runs: 2 & 0xfff8 = 0, then 0
            // | 16 = 16. From WAKE (8), setState(PLAYING) gives 8 | 32 = 40, because WAKE is kept.
            this.state = this.state & 0xfff8;
            this.state = this.state | state;
        } else
            this.state = state;
    }

    public void removeState(int removeState) {
        // Clears only the given bits and leaves the rest unchanged.
        this.state = this.state & (~removeState);
    }

    public int getState() {
        return state;
    }
}
