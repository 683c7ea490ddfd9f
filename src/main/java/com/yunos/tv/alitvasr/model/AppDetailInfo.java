/*
 * Plain holder for one app entry in the ASR protocol: its name, package, launch action, download
 * and home URLs, and the version range it supports.
 */
package com.yunos.tv.alitvasr.model;

/**
 * Asr协议内AppDetailInfo
 */
public class AppDetailInfo{

    /* 应用名字*/
    public String appName = "";
    /* 应用包名 */
    public String packageName="";
    /* 应用启动action*/
    public String action="";
    /* app下载url地址*/
    public String url = "";
    /* 应用主页url地址*/
    public String homeUrl = "";
    /**
     * 支持的最早版本
     */
    public int minVersion;
    /**
     * 支持的最新版本
     */
    public int maxVersion;

    /**
     * Fields appear in a fixed order that differs from declaration order; the version range is
     * listed before the URLs.
     */
    public String toString(){
        return "appName:" + appName + ", packageName:" + packageName + ", minVersion:" + minVersion + ", maxVersion:" + maxVersion
        		+ ", url:" + url + ", action:" + action + ", homeUrl:" + homeUrl;
    }
}
