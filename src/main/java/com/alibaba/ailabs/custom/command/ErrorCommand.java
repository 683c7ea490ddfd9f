/*
 * Wraps an error reply: the constructor reads errorCode and errorMsg from the payload object and
 * logs them, and deal only adds a warning for code 401 before reporting the command handled.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class ErrorCommand extends BaseCommand {

    private int errCode;
    private String errMsg;
    public ErrorCommand(JSONObject jsonObject) {
        super(jsonObject);
        // A missing payload or errorCode throws here, since a null Integer cannot unbox into int.
        errCode = jsonObject.getJSONObject(CommandAttr.payload.name()).getInteger("errorCode");
        errMsg = jsonObject.getJSONObject(CommandAttr.payload.name()).getString("errorMsg");
        LogUtils.e("###ErrorCommand errorCode is: " + errCode + "; errorMsg is: " + errMsg + ";");
    }

    @Override
    public boolean deal(int sessionId) {
        if(errCode == 401) {
            LogUtils.w("account unbinded, now register as a guest");
        }
        return true;
    }
}
