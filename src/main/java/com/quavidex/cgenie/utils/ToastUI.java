/*
 * Shows a toast for a string resource, resolved and displayed through the application context so
 * no activity is needed; showShort and showLong differ only in duration.
 */
package com.quavidex.cgenie.utils;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.cgenie.CGenieApplication;

/**
 * 统一管理Toast显示的工具
 */
public class ToastUI {
    public static void showShort(int resId) {
        Context cxt = CGenieApplication.getInstance().getApplicationContext();
        String text = cxt.getResources().getString(resId);

        Toast.makeText(cxt, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Context cxt = CGenieApplication.getInstance().getApplicationContext();
        String text = cxt.getResources().getString(resId);

        Toast.makeText(cxt, text, Toast.LENGTH_LONG).show();
    }
}
