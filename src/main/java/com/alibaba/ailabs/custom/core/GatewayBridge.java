/*
 * Sends event parameter objects to the cloud through the ASR controller's core. Each object's
 * namespace, name, attachment count and fastjson-serialized payload are passed to
 * sendEventToCloud. System frames and user frames differ only in the final boolean, false for
 * system and true for user. fakeWakeup imitates a wake-up: with no network it plays an error
 * prompt, and otherwise it runs a system wakeup command on a new thread.
 */
package com.alibaba.ailabs.custom.core;

import com.alibaba.ailabs.custom.BaseEventParams;
import com.alibaba.ailabs.custom.R;
import com.alibaba.ailabs.custom.audio.MediaOutputBridge;
import com.alibaba.ailabs.custom.command.CommandAttr;
import com.alibaba.ailabs.custom.command.CommandName;
import com.alibaba.ailabs.custom.command.WakeUpCommand;
import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.ailabs.custom.util.SystemInfo;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.alitvasr.controller.Controller;

public class GatewayBridge {
    private static GatewayBridge INSTANCE;

    public static GatewayBridge getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GatewayBridge();
        }
        return INSTANCE;
    }

    /**
     * Returns whatever int sendEventToCloud gives back; DeviceController uses this path for
     * countdown text.
     */
    public int sendSysTextFrame(BaseEventParams params) {
        LogUtils.d("SEND sys event:" + JSONObject.toJSONString(params));
        return Controller.getInstance().getAiLabsCore().sendEventToCloud(params.getEventNs(), params.getEventName(),
                JSONObject.toJSONString(params.getPayload()), params.getAttachmentCount(), false);
    }

    /**
     * Same call as sendSysTextFrame but with the final flag set to true; the result is not
     * returned.
     */
    public void sendUserTextFrame(BaseEventParams params) {
        LogUtils.d("SEND user event:" + JSONObject.toJSONString(params));
        Controller.getInstance().getAiLabsCore().sendEventToCloud(params.getEventNs(), params.getEventName(),
                JSONObject.toJSONString(params.getPayload()), params.getAttachmentCount(), true);
    }

    /**
     * Returns true as soon as the thread starts, before WakeUpCommand has finished, so true only
     * means the network check passed.
     */
    public static boolean fakeWakeup() {
        if (!SystemInfo.isNetworkAvailable()) {
            LogUtils.d("NetWork error, return!", WakeUpCommand.class);
            MediaOutputBridge.getInstance().startPromptPlaying(R.raw.network_error);
            return false;
        }
        (new Thread() {
            @Override
            public void run() {
                // The JSON uses the same attribute keys a cloud command would carry: the system
                // domain, the wakeup name, isLast true and no attachments.
                JSONObject json = new JSONObject();
                    json.put(CommandAttr.commandDomain.name(), "system");
                    json.put(CommandAttr.commandName.name(), CommandName.wakeup.name());
                    json.put(CommandAttr.isLast.name(), true);
                    json.put(CommandAttr.attachmentCount.name(), 0);

                new WakeUpCommand(json).deal(0);
            }
        }).start();
        return true;
    }
}
