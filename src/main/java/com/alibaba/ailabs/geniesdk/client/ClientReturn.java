package com.alibaba.ailabs.geniesdk.client;

/**
 * A client's answer to a command it handled (see NativeClientCallback.handleASRCommand).
 */
public class ClientReturn {
    public String successMessage;
    public String errorMessage;
    public String errorCode;
    public String spokenMessage;
    public boolean isHandled;
}
