/*
 * Records an error code and message from a command payload and logs them; deal only adds a warning
 * for code 401.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class ErrorCom extends BaseCommand {

    private int errCode;
    private String errMsg;

    public ErrorCom(JSONObject jsonObject) {
        super(jsonObject);

        // errorCode must be present, because the Integer from getInteger is unboxed into an int
        // field.
        errCode = jsonObject.getJSONObject(CommandAttr.payload.name()).getInteger("errorCode");
        errMsg = jsonObject.getJSONObject(CommandAttr.payload.name()).getString("errorMsg");
        LogUtils.e("###ErrorCommand errorCode is: " + errCode + "; errorMsg is: " + errMsg + ";");
    }

    @Override
    public boolean deal(int msgId) {
        // No action beyond the warning; every code returns true.
        if (errCode == 401) {
            LogUtils.w("account unbinded, now register as a guest");
        }
        return true;
    }
}
