/*
 * Holds the parsed results of one recognition response (NLG, NLU and dialog-management JSON),
 * along with target URLs, a command, app details, keywords and an arbitrary payload, all as public
 * fields that callers read and write directly. setJson fills the three result objects from
 * strings, and setCommandInfo builds the command only when its names are present. getData hands
 * the payload back cast to whatever type the caller assigns it to.
 */
package com.yunos.tv.alitvasr.controller.protocol;

import android.text.TextUtils;

import com.yunos.tv.alitvasr.model.AppDetailInfo;

import java.util.List;

import org.json.JSONObject;

public class ProtocolExtra {
    public JSONObject srcJson;
    public JSONObject nlgResultJSON;
    public JSONObject nluResultJSON;
    public JSONObject dmResultJson;
    public List<String> toUrls;
    public CommandInfo commandInfo;
    public List<AppDetailInfo> appDetailInfo;
    public List<String> keywords;
    public String daSessionId;
    public Object data;

    public ProtocolExtra() {
    }

    public ProtocolExtra(JSONObject srcJson) {
        this.srcJson = srcJson;
    }

    /**
     * Does nothing when either name is null, so an earlier command stays in place; uri may be
     * null.
     */
    public void setCommandInfo(String actionName, String commandName, String uri) {
        if (actionName == null || commandName == null) return;
        commandInfo = new CommandInfo(actionName, commandName, uri);
    }

    /**
     * Each string is parsed on its own. An empty or null string, or one that fails to parse,
     * leaves that field with its previous value, and a failure in one does not stop the others.
     */
    public void setJson(String nlgResultJSONStr, String NLUResultJSONStr, String DMResultJSONStr) {
        if (!TextUtils.isEmpty(nlgResultJSONStr)) {
            try {
                nlgResultJSON = new JSONObject(nlgResultJSONStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(NLUResultJSONStr)) {
            try {
                nluResultJSON = new JSONObject(NLUResultJSONStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(DMResultJSONStr)) {
            try {
                dmResultJson = new JSONObject(DMResultJSONStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unchecked cast: a wrong target type surfaces as a ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Returns the first keyword, or null when the list is null or empty.
     */
    public String getKeyword() {
        return keywords != null && keywords.size() > 0 ? keywords.get(0) : null;
    }

    /**
     * Only the three result objects and toUrls are printed; null ones print as empty text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ProtocolExtra{");
        sb.append(", nlgResultJSON=").append(nlgResultJSON != null ? nlgResultJSON.toString() : "");
        sb.append(", nluResultJSON=").append(nluResultJSON != null ? nluResultJSON.toString() : "");
        sb.append(", dmResultJson=").append(dmResultJson != null ? dmResultJson.toString() : "");
        sb.append(", toUrls=").append(toUrls != null ? toUrls.toString() : "");
        sb.append('}');
        return sb.toString();
    }
}
