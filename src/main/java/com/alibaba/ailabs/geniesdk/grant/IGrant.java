/*
 * Source of an int grant result, read by NativeGrant.requsetGrant.
 */
package com.alibaba.ailabs.geniesdk.grant;

public interface IGrant {

    int requsetGrant();
}
