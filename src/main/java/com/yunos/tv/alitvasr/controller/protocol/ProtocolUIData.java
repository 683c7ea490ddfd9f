package com.yunos.tv.alitvasr.controller.protocol;

/**
 * UI data of a ProtocolData.
 */
public class ProtocolUIData {
}
