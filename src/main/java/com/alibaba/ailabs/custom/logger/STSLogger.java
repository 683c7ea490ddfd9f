/*
 * Keeps one shared instance that holds the recognition log id and the device uuid, and writes
 * event records that carry them to the debug log through LogUtils.
 */
package com.alibaba.ailabs.custom.logger;

import com.alibaba.ailabs.custom.util.LogUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * Keeps the ids of the current turn and logs the playback and recognition records;
 * nothing uploads them here.
 */
public class STSLogger {
    private static final STSLogger INSTANCE = new STSLogger();
    private String asrLogId = "";
    private String uuid = "";

    public static STSLogger getInstance() {
        return INSTANCE;
    }

    public String getAsrLogID() {
        return asrLogId;
    }

    /**
     * Each call replaces the id that later uploadLogAsyncWithAsrLogId calls attach, so a new turn
     * must generate its id before its records are written.
     */
    public String genAsrLogId() {
        asrLogId = UUID.randomUUID().toString();
        return asrLogId;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void uploadLogAsync(String type, String event, JSONObject info) {
        LogUtils.d(type + "/" + event + " uuid=" + uuid + " " + info, STSLogger.class);
    }

    /**
     * Adds the key to the caller's own info object, which keeps it after the call; a null info
     * throws.
     */
    public void uploadLogAsyncWithAsrLogId(String type, String event, JSONObject info) {
        info.put("asrLogId", asrLogId);
        uploadLogAsync(type, event, info);
    }
}
