/*
 * Wraps another IDnsParser so that a failing lookup returns null instead of throwing, and logs
 * every domain with its result.
 */
package com.alibaba.ailabs.geniesdk.dns;

import android.util.Log;

public class NativeDnsParser implements IDnsParser {

    private static final String TAG = "NativeDnsParser";

    private IDnsParser mIDnsParser;

    public NativeDnsParser(IDnsParser handler) {
        mIDnsParser = handler;
    }

    public String getIpByDomain(String domain) {
        String ipAddr = null;
        if (mIDnsParser != null) {
            try {
                ipAddr = mIDnsParser.getIpByDomain(domain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged on each call, including when no parser is set or the lookup failed and ipAddr is
        // null.
        Log.e(TAG, "domain = " + domain + ", ip = " + ipAddr);
        return ipAddr;
    }
}
