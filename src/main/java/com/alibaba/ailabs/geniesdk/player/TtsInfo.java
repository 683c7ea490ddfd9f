/*
 * Plain holder for one text-to-speech playback request, handed to the player's play overload. All
 * fields are public, and unset ones keep Java defaults (null or false).
 */
package com.alibaba.ailabs.geniesdk.player;

public class TtsInfo {
    /**
     * 音频格式
     */
    public String format;
    public boolean isMix;
    public boolean isWaitSpeech;
    public boolean isFeedback;
    public boolean isStreaming;
    public String wakeupType;
    /**
     * 下载音频URL
     */
    public String url;
    /**
     * 透传字段
     */
    public String extension;

    @Override
    public String toString() {
        // Null string fields print as 'null' inside the quotes.
        return "TtsInfo{" +
                "format='" + format + '\'' +
                ", isMix=" + isMix +
                ", isWaitSpeech=" + isWaitSpeech +
                ", isFeedback=" + isFeedback +
                ", isStreaming=" + isStreaming +
                ", wakeupType='" + wakeupType + '\'' +
                ", url='" + url + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
