package com.alibaba.ailabs.geniesdk.ut;

/**
 * Analytics sink handed to AiLabsCore.setUTAnalytics.
 */
public class NativeUTAnalytics {
}
