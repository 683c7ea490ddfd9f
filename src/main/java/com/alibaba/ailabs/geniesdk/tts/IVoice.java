/*
 * Speaks text with a callback; stopVoice takes playVoice's returned id.
 */
package com.alibaba.ailabs.geniesdk.tts;

public interface IVoice {
    int playVoice(String ttsContent, VoiceCallback voiceCallback);

    void stopVoice(int requestId);
}
