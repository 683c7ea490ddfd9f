/*
 * Returns a GeniePlayer for an integer player type code.
 */
package com.alibaba.ailabs.custom.audio;

public interface IPlayerFactory {
    public GeniePlayer getPlayer(int type);
}
