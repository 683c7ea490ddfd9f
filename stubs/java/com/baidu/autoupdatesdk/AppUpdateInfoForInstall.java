// Stand-in for the app-store auto-update SDK's "already downloaded" description (SDK not served by
// Maven Central). The stand-in store never downloads, so it carries nothing.
package com.baidu.autoupdatesdk;

import java.io.Serializable;

public class AppUpdateInfoForInstall implements Serializable {
}
