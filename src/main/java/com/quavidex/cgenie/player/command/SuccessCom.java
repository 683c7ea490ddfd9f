/*
 * Accepts a success command and does nothing beyond returning true.
 */
package com.quavidex.cgenie.player.command;

import com.alibaba.ailabs.custom.command.BaseCommand;
import com.alibaba.fastjson.JSONObject;

public class SuccessCom extends BaseCommand {

    public SuccessCom (JSONObject jsonObject){
        super(jsonObject);
    }

    public boolean deal() {
        return true;
    }
}
