package com.alibaba.ailabs.custom.command;

import com.alibaba.fastjson.JSONObject;

public class OnResultCommand extends BaseCommand {

    public OnResultCommand(JSONObject jsonObject) {
        super(jsonObject);
        // Whether this result is the last one comes straight from isLast.
        super.setLast(jsonObject.getBoolean("isLast"));
    }

    @Override
    public boolean deal(int p) {
        return true;
    }
}
