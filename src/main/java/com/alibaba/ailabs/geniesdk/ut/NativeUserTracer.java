package com.alibaba.ailabs.geniesdk.ut;

/**
 * User trace sink handed to AiLabsCore.setUserTrace.
 */
public class NativeUserTracer {
}
