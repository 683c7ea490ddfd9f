/*
 * Static helpers that read device and app state, mostly through the application singleton: SIM
 * presence, call state, the app's version name, network connectivity, dp and px conversion, screen
 * metrics, and the status bar height from the platform's resources.
 */
package com.quavidex.cgenie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;

/**
 * 应用工具类
 */
public class AppUtil {

    private static String TAG = "AppUtil";

    /**
     * 是否有sim卡
     */
    public static boolean ishasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only ABSENT and UNKNOWN count as no SIM; any other state, such as locked or not ready,
        // counts as present.
        int simState = tm.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            default:
                result = true;
        }
        Log.d(TAG, result ? "有SIM卡" : "无SIM卡");
        return result;
    }

    /**
     * 是否在通话
     */
    public static boolean getPhoneState() {
        //获取电话服务
        TelephonyManager telMgr = (TelephonyManager) CGenieApplication.getInstance().getApplicationContext()
                .getSystemService(CGenieApplication.getInstance().getApplicationContext().TELEPHONY_SERVICE);

        //获取通话状态
        int state = telMgr.getCallState();

        // The result is true only for OFFHOOK and RINGING; IDLE and any other value give false.
        boolean result = true;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e(TAG, "CALL_STATE_IDLE");
                result = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e(TAG, "CALL_STATE_OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e(TAG, "CALL_STATE_RINGING");
                break;
            default:
                result = false;
                break;
        }
        return result;
    }


    /**
     * 获取当前程序的版本号
     *
     * @return 当前程序的版本号
     */
    public static String getVersion() {
        try {
            // Looks up the app's own package with flags 0. Any failure is printed and turned into
            // an empty string.
            PackageInfo packInfo = CGenieApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(CGenieApplication.getInstance()
                    .getApplicationContext().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
      * 判断网络是否连接
      */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                CGenieApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected; no active network gives
            // false.
            return info != null && info.isConnectedOrConnecting();
        }
        Log.e(TAG, "cm is null");
        return false;
    }

    /**
     * dp转px
     */
    public static int Dp2Px(float dpValue) {
        final float scale = CGenieApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int Px2Dp(float pxvalue) {
        final float scale = CGenieApplication.getInstance().getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which truncates
        // to 10.
        return (int) (pxvalue / scale + 0.5f);
    }

    /**
     * 获取屏幕大小
     */
    public static DisplayMetrics getScreeMessage(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        // Fills the new metrics object with the size and density of the activity's default
        // display.
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    //返回状态栏高度
    public static int createStatusView(Activity activity) {
        //获取状态栏高度
        // Returns the height in pixels, or 0 when the system has no such dimension.
        return getStatusBarHeight();
    }

    //获得状态栏高度
    private static int getStatusBarHeight() {
        // Uses the platform's own resources, not the app's, to find the system dimension.
        return getInternalDimensionSize(Resources.getSystem(), "status_bar_height");
    }

    private static int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        // getIdentifier returns 0 when the name is not found, so the result stays 0 in that case.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
