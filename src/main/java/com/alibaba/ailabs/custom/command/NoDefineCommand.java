/*
 * Accepts a command that needs no handling of its own: deal does nothing and reports success.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.fastjson.JSONObject;

public class NoDefineCommand extends BaseCommand {

    public NoDefineCommand(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean deal(int sessionId) {
        return true;
    }
}
