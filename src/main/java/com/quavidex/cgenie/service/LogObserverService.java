/*
 * Captures the device log into a file on external storage for a limited time. On creation it picks
 * a timestamped file name, records it in the application, marks log capture as on, starts a thread
 * that copies the logcat output into the file, and schedules its own stop after five minutes.
 * onDestroy marks capture as off, broadcasts ACTION_LOG_STOP and cancels the pending stop if the
 * service was stopped earlier. The thread reads one dump of logcat and ends when that dump ends.
 */
package com.quavidex.cgenie.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogObserverService extends Service implements Runnable {

    private String TAG = "LogObserverService";

    private boolean isObserverLog = false;
    private StringBuffer logContent = null;
    private Bundle mBundle = null;
    private Intent mIntent = null;

    /**
     * Gives fourteen digits, year down to second, so the log files that different runs create sort
     * in order of start time.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    private String fileName;
    private final String FILE_PATH = "/CGenieLog/";
    File path;

    private Runnable mRunnable;
    Handler mHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e(TAG, "rao:onStartCommand");

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        mIntent = new Intent();
        mBundle = new Bundle();
        logContent = new StringBuffer();

        // fileName and path are set only when storage is mounted; otherwise fileName stays null
        // and the application's log URL is not set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String time = formatter.format(new Date());
            String dirPath = Environment.getExternalStorageDirectory().getPath() + FILE_PATH;
            // The result is the external storage root, then /CGenieLog/, then the timestamp, then
            // .log.
            fileName = dirPath + time + ".log";
            CGenieApplication.getInstance().setLogUrl(fileName);
            path = new File(dirPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }

        // 更改日志系统启动标志
        CGenieApplication.getInstance().setCatchLog(true);

        // 启动日志监听服务
        startLogObserver();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "rao:stopSelf");
                LogObserverService.this.stopSelf();
            }
        };
        // 5 * 60 * 1000 = 300000 ms, so the service stops itself five minutes after creation
        // unless it was destroyed sooner.
        mHandler.postDelayed(mRunnable, 5 * 60 * 1000);
    }

    /**
     * 开始监听日志信息
     */
    public void startLogObserver() {
        Log.i(TAG, "startObserverLog");

        isObserverLog = true;
        // Each call starts a new thread that runs this service's run method.
        new Thread(this).start();
    }

    /**
     * 停止监听日志信息
     */
    public void stopLogObserver() {
        isObserverLog = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 停止日志监听
        stopLogObserver();
        // Sent after the stop flag is cleared, so receivers learn that capture has ended.
        sendBroadcast(new Intent(Constants.ACTION_LOG_STOP));

        // 更改日志系统启动标志
        CGenieApplication.getInstance().setCatchLog(false);

        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        Log.e(TAG, "rao onDestroy");
    }

    /**
     * The same Intent and Bundle are reused for every broadcast, and the "log" key is overwritten
     * each time.
     */
    private void sendLogContent(String log) {
        mBundle.putString("log", log);
        mIntent.putExtras(mBundle);
        mIntent.setAction("LOG_ACTION");
        sendBroadcast(mIntent);
    }

    @Override
    public void run() {
        BufferedReader reader = null;
        Process mLogcatProc = null;
        try {
            // With -d, logcat prints the current buffer and exits, so readLine returns null at the
            // end of that dump instead of waiting for new lines.
            mLogcatProc = Runtime.getRuntime().exec("logcat -d");

            reader = new BufferedReader(
                    new InputStreamReader(mLogcatProc.getInputStream()));
            String line = null;
            while (null != ((line = reader.readLine()))) {
                // The buffer is cleared for each line, so each write holds exactly one line plus
                // its newline.
                logContent.delete(0, logContent.length());
                logContent.append(line).append("\n");
                // Each line opens the file, appends to it and closes it again.
                writeToSdCard(logContent.toString());
                Thread.yield();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams, and with them the reader.
            if (mLogcatProc != null) {
                mLogcatProc.destroy();
            }
        }

    }

    /**
     * Writes only while storage is mounted; opening or writing errors are printed and the content
     * is dropped.
     */
    public void writeToSdCard(String content) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建FileOutputStream对象
            try (FileOutputStream fos = new FileOutputStream(fileName, true)) {
                // 写入文件
                fos.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
