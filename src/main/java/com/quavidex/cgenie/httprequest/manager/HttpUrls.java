/*
 * Holds the host roots and endpoint paths used by the Retrofit clients. The host values become
 * base URLs, and the endpoint values are paths that Retrofit resolves against the base URL of the
 * client that made the service. Under Retrofit's URL rules, a path that starts with '/' resolves
 * from the host root and drops any base path, while a path without it is appended after the base
 * URL's last '/'.
 */
package com.quavidex.cgenie.httprequest.manager;

public class HttpUrls {

    public static final String HOST_URL_BASE = "https://api.vendor.example:9553";
    /**
     * The trailing '/' matters: a relative path such as UPDATEDEVICE is appended after it.
     */
    public static final String HOST_URL_DEVICE = "https://device.vendor.example:5443/";
    // The update server; the system property cgenie.apkupdate.url points runs elsewhere.
    public static final String HOST_URL_APKUPDATE = System.getProperty("cgenie.apkupdate.url", "http://203.0.113.10/upgrade/");
    public static final String HOST_WECHAT_BASE = "https://api.weixin.qq.com/";
    public static final String HOST_SINA_BASE = "https://api.weibo.com/";

    public static final String URL_BANNER = "https://api.vendor.example:8773/files/ad";
    /**
     * Has no leading slash, so it resolves under the path of HOST_URL_APKUPDATE rather than at the
     * host root.
     */
    public static final String URL_APKUPDATE = "update.json";

    public static final String REGISTER_USER = "/user/register";
    public static final String PASSWORD_VERIFY = "/user/password/verify";
    public static final String PASSWORD_RESET = "/user/password/reset";
    public static final String PASSWORD_MODIFY = "/user/password/modify";
    public static final String CHECK_CODE = "/user/checkCode";
    /**
     * Unlike the entries above, there is no leading slash, so any path in the base URL is kept.
     */
    public static final String LOGOUT = "user/logout";
    public static final String REFRESH_TOKEN = "user/refreshToken";
    public static final String THIRD_LOGIN = "user/thirdparty/login";

    public static final String UPLOAD = "/upload";
    public static final String UPDATEDEVICE = "devicemap/updatedevice";
    public static final String WECHAT_GET_ACCESS_TOKEN = "sns/oauth2/access_token";
    public static final String WECHAT_GET_INFO = "sns/userinfo";
    public static final String SINA_GET_INFO = "2/users/show.json";
}
