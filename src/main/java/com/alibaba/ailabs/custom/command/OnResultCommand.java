package com.alibaba.ailabs.custom.command;

import com.alibaba.fastjson.JSONObject;

public class OnResultCommand extends BaseCommand {

    public OnResultCommand(JSONObject jsonObject) {
        super(jsonObject);
        // Whether this result is the last one comes straight from isLast; a missing one is false.
        super.setLast(jsonObject.getBooleanValue("isLast"));
    }

    @Override
    public boolean deal(int sessionId) {
        return true;
    }
}
