/*
 * Static path-based helpers that wrap the path in a File and check that it exists before acting.
 * None of them throws: failure shows only as false, as -1, or as a printed stack trace.
 */
package com.yunos.tv.alitvasr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    // 删除指定的文件
    public static void delete(String filePath) {
        File file = new File(filePath);
        try {
            if (file.exists()) {
                // The boolean result of delete is dropped, so a file that could not be removed
                // goes unnoticed.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean renameTo(String filePath, String newPath) {
        boolean flag = false;
        File file = new File(filePath);
        // A missing source returns false without touching the destination.
        if (file.exists()) {
            File newFile = new File(newPath);
            flag = file.renameTo(newFile);
        }
        return flag;
    }

    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        // Returns -1 for a missing file or a read error; otherwise it returns the int from
        // available() on a freshly opened stream.
        if (!file.exists())
            return -1;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 追加数据到文件时调用
     *
     * @param filepath
     * @param data
     * @param len
     */
    public static boolean append(String filepath, byte[] data, int len) {
        FileOutputStream out;
        File file;
        try {
            file = new File(filepath);
            if (file.exists()) {
                out = new FileOutputStream(file, true); //如果文件存在,则追加内容
            } else {
                file.createNewFile();
                out = new FileOutputStream(file);   //如果文件不存在，则创建
            }
            try {
                // Writes only the first len bytes; a null data array or a len larger than
                // data.length throws, is caught below, and the method returns false.
                out.write(data, 0, len);
            } finally {
                // Closing in finally releases the stream even when the write fails.
                out.close();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
