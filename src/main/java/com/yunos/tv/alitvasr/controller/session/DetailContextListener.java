/*
 * Lets a page report its sound type and data for business-data requests.
 */
package com.yunos.tv.alitvasr.controller.session;

/**
 * @describe: 详情信息
 */
public interface DetailContextListener {
    // 详情信息
    int getSoundType();
    String getSoundData();

}
