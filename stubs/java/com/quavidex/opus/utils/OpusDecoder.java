package com.quavidex.opus.utils;

// Stands in for the maker's Opus decoder library; decodes with Concentus (pure-Java Opus).

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;
    private int channels;
    private int frameSize;

    public void init(int sampleRate, int channels, int frameSize) {
        this.channels = channels;
        this.frameSize = frameSize;
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
        } catch (OpusException e) {
            decoder = null;
        }
    }

    /**
     * Decodes one Opus packet into pcm; returns the samples per channel, or <= 0 on error.
     */
    public int decode(byte[] opus, short[] pcm) {
        if (decoder == null || opus == null || opus.length == 0) {
            return -1;
        }
        try {
            return decoder.decode(opus, 0, opus.length, pcm, 0, Math.min(frameSize, pcm.length / channels), false);
        } catch (OpusException | RuntimeException e) {
            return -1;
        }
    }
}
