/*
 * Keeps an online-status notification: the raw JSON is logged, the command is marked last and its
 * integer state stored, while deal does nothing.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class OnLineStatusNotifyCommand extends BaseCommand {

    private int state;

    public OnLineStatusNotifyCommand(JSONObject jsonObject) {
        // The base class gets null, so no base field is filled from this JSON.
        super(null);
        LogUtils.d(jsonObject.toString());
        super.setLast(true);
        this.state = jsonObject.getInteger("state");
    }

    @Override
    public boolean deal(int sessionId) {
        return true;
    }
}
