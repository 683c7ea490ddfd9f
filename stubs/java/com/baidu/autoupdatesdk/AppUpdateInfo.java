// Stand-in for the app-store auto-update SDK's update description (SDK not served by Maven Central).
package com.baidu.autoupdatesdk;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    private final String appVersionName;

    public AppUpdateInfo(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }
}
