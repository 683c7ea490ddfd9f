/*
 * Hook run on a session's NLP result before normal handling, returning an integer code.
 */
package com.yunos.tv.alitvasr.controller.session;

import com.yunos.tv.alitvasr.controller.protocol.ProtocolData;

import org.json.JSONObject;

public interface IPreOnNLPResult {
    int preOnNLPResult(int sessionId, ProtocolData data, String text, String liveJSONStr, JSONObject pushJSON);
}
