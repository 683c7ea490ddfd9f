package com.alibaba.ailabs.geniesdk.dns;

/**
 * resolves a domain name to an ip address
 */
public interface IDnsParser {
    /**
     * NativeDnsParser passes a null result through unchanged and turns exceptions into null.
     */
    String getIpByDomain(String domain);
}
