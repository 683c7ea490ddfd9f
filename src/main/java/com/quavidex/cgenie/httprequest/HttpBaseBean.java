package com.quavidex.cgenie.httprequest;

/**
 * The common answer of the vendor's servers: ret 0 is success, msg tells why not.
 */
public class HttpBaseBean {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
