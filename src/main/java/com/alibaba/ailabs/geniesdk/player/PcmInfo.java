package com.alibaba.ailabs.geniesdk.player;

/**
 * Format of raw PCM that AudioPlayer plays through an AudioTrack.
 */
public class PcmInfo {
    public int sampleRateInHz;
    public int channel;
    public int audioFormat;
    public int streamType;
}
