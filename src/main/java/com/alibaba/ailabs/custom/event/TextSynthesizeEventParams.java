/*
 * Asks the cloud to synthesize speech for inputText, sent as the speech namespace's textSynthesize
 * event. DeviceController sets only the text and sends it as a system frame.
 */
package com.alibaba.ailabs.custom.event;

import com.alibaba.ailabs.custom.BaseEventParams;

import java.util.HashMap;
import java.util.Map;

public class TextSynthesizeEventParams implements BaseEventParams {

    private String inputText;
    private boolean expectSpeech;

    @Override
    public Map<String, Object> getPayload() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("inputText", inputText);
        // expectSpeech is false unless setExpectSpeech is called, so the payload always carries
        // this key.
        stringObjectMap.put("expectSpeech", expectSpeech);

        return stringObjectMap;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setExpectSpeech(boolean expectSpeech) {
        this.expectSpeech = expectSpeech;
    }

    @Override
    public int getAttachmentCount() {
        return 0;
    }

    @Override
    public String getEventName() {
        return "textSynthesize";
    }

    @Override
    public String getEventNs() {
        return "speech";
    }
}
