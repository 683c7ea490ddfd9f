/*
 * Handles an exit command by telling the media output bridge to exit and returning the device
 * state to WAKE.
 */
package com.alibaba.ailabs.custom.command;

import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.core.DeviceState;
import com.alibaba.fastjson.JSONObject;

public class ExitCommand extends BaseCommand {

    public ExitCommand(JSONObject jsonObject) {
        super(jsonObject);
        // Overrides whatever priority the base constructor chose with 6.
        super.priority = 6;
    }

    @Override
    public boolean deal(int sessionId) {
        MediaOutputBridge.getInstance().exit();
        DeviceState.getInstance().setState(DeviceState.WAKE);
        return true;
    }
}
