/*
 * Two static file helpers. deleteFile removes a regular file at a path and logs when deletion
 * fails. getMIMEType maps a file's extension to a MIME type through the platform's MimeTypeMap.
 */
package com.quavidex.cgenie.utils;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    // 删除文件，路径可为空
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Directories and missing paths are skipped without a log, because isFile is false for
        // both.
        if (file.isFile() && !file.delete()) {
            logShow("deleteFile failed: " + path);
        }
    }

    // 按扩展名取MIME类型，未知时为 */*
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    private static void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
