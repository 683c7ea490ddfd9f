/*
 * Holds one command as a domain, a command name and optional JSON parameters parsed from a string.
 */
package com.yunos.tv.alitvasr.controller.protocol;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制冗余数据
 */
public class CommandInfo {
    @Override
    public String toString() {
        return "CommandInfo{" +
                "commandDomain='" + commandDomain + '\'' +
                ", command='" + command + '\'' +
                ", commandParams=" + commandParams +
                '}';
    }

    public String commandDomain;
    public String command;
    public JSONObject commandParams;

    public CommandInfo(String domain, String command, String param) {
        commandDomain = domain;
        // A null or empty command falls back to the domain, so domain "tv" with command "" gives
        // command "tv".
        if(TextUtils.isEmpty(command)){
            this.command = domain;
        }else{
            this.command = command;
        }
        if(!TextUtils.isEmpty(param)){
            // commandParams stays null when param is empty or is not valid JSON; a parse failure
            // is only printed.
            try {
                commandParams = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
