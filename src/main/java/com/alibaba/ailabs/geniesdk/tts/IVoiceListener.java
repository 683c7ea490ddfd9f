/*
 * Callbacks for speech start with its text, stop and errors.
 */
package com.alibaba.ailabs.geniesdk.tts;

public interface IVoiceListener {
    void onTtsStart(String content);

    void onTtsStop();

    void onException(String errorCode);
}
