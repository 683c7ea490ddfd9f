/*
 * Shows the found version name, or a generic text when no update info came with the intent, plus
 * confirm and cancel buttons. Confirm disables itself, shows a downloading text and streams the
 * file from the update host on a worker thread. The UI thread then either opens the installer or
 * shows a network error toast, and both paths close the screen.
 */
package com.quavidex.cgenie.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.httprequest.manager.HttpUrls;
import com.quavidex.cgenie.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Offers an update of the app. Confirm downloads the APK from the update server into
 * CGenieautoupdatecache/CGenie.apk (MainActivity deletes it at the next start) and opens the
 * package installer on it; cancel closes.
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = UpdateDialogActivity.class.getSimpleName();

    /**
     * Name of the APK on the server, appended to HttpUrls.HOST_URL_APKUPDATE; null when the intent
     * carries none.
     */
    private String file;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        tvContent = findViewById(R.id.tv_content);
        file = getIntent().getStringExtra(Constants.INTENT_UPDATE_CCHOP_INFO);
        AppUpdateInfo info = (AppUpdateInfo) getIntent().getSerializableExtra(Constants.INTENT_UPDATE_INFO);
        tvContent.setText(info != null ? getString(R.string.update_version, info.getAppVersionName()) : getString(R.string.update_found));
        findViewById(R.id.tv_comfirm).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a file name, confirm behaves like cancel and just closes.
        if (v.getId() == R.id.tv_comfirm && file != null) {
            // Disabling the button stops a second tap from starting a second download into the
            // same file.
            v.setEnabled(false);
            tvContent.setText(R.string.update_downloading);
            download();
        } else {
            finish();
        }
    }

    private void download() {
        // The same folder MainActivity cleans up.
        String sdPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() + File.separator : getCacheDir().getPath() + File.separator;
        // With storage mounted, the path is the external storage root followed by the two
        // Constants parts; otherwise it is the same parts under the app's cache folder.
        final File apk = new File(sdPath + Constants.ACTION_APK_URL + Constants.ACTION_APK_PATH);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mkdirs result is ignored. If the folder can't be made, the FileOutputStream
                // throws an IOException and the toast path runs.
                apk.getParentFile().mkdirs();
                Request request = new Request.Builder().url(HttpUrls.HOST_URL_APKUPDATE + file).build();
                // try-with-resources closes the response on every path, including the HTTP error
                // thrown just below.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    // A non-2xx status becomes an IOException, so it takes the same
                    // toast-and-close path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Both streams are closed before the installer is started, so the installer
                    // reads a complete file.
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[Constants.FILE_BUFFER_SIZE];
                        // The loop ends at end of stream, when read returns -1.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Starting the installer and finishing must run on the UI thread; the worker
                    // thread only downloads.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // Android 7+ refuses file:// Uris; the installer before it reads only those.
                            Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(UpdateDialogActivity.this,
                                    "com.quavidex.cgenie.fileprovider", apk) : Uri.fromFile(apk);
                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                            // NEW_TASK lets the installer outlive this closing screen, and the
                            // read grant lets it open the content Uri.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(install);
                            finish();
                        }
                    });
                } catch (IOException e) {
                    logShow("download: " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateDialogActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
