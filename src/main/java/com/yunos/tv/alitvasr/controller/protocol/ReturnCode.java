/*
 * Integer result codes for continue, stop, stop without hiding, and pause.
 */
package com.yunos.tv.alitvasr.controller.protocol;

public class ReturnCode {
    public final static int CONTINUE = 0;
    public final static int STOP = 1;
    public final static int STOP_NO_HIDE = 2;
    public final static int PAUSE = 3;
}
