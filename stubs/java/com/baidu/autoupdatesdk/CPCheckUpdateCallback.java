// Stand-in for the app-store auto-update SDK's check callback (SDK not served by Maven Central).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall install);
}
