/*
 * Deletes one file by path, or every plain file in one directory whose name ends with a suffix,
 * logging each result.
 */
package com.alibaba.ailabs.custom.util;

import java.io.File;

/**
 * File clean-up of the custom layer.
 */
public class FileUtil {

    public static boolean deleteFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * A missing or unlistable directory makes listFiles return null, so nothing is deleted;
     * subdirectories are never entered.
     */
    public static void deleteFileWithSuffix(String dir, String suffix) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                LogUtils.d("delete " + file.getPath() + ":" + file.delete(), FileUtil.class);
            }
        }
    }
}
