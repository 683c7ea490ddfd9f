/*
 * Builds the settings screen, which shows the app version, the speaker connection state and a
 * log-capture switch, and checks for app updates. onCreate binds the views, registers a connection
 * listener and a broadcast receiver, and fills the UI. It then either shows the update dot at once
 * from the app-wide flag, or runs a silent server query that may set that flag. Tapping the
 * version row later either repeats that query with the dialog enabled or asks the auto-update SDK.
 * Turning the log switch off offers an upload, whose progress dialog a delayed handler message
 * also closes. onDestroy undoes each registration made in onCreate.
 */
package com.quavidex.cgenie.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.bean.QuaviDexUpdateApkMessage;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.dialog.FirmwareUpdateDialog;
import com.quavidex.cgenie.dialog.ToastDialogFragment;
import com.quavidex.cgenie.dialog.UploadLogDialogFragment;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;
import com.quavidex.cgenie.httprequest.manager.RequestServices;
import com.quavidex.cgenie.service.LogObserverService;
import com.quavidex.cgenie.utils.AppUtil;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.ToastUI;
import com.quavidex.cgenie.weidge.CircleRedDot;
import com.quavidex.cgenie.weidge.SwitchView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseWhiteActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;

    /**
     * Set to the activity itself in onCreate; the progress dialog and the upload toasts use it.
     */
    private Context mContext;

    @BindView(R.id.img_ali_cover)
    ImageView imgCover;
    @BindView(R.id.tv_ali_name)
    TextView tvName;

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_spp_status)
    TextView tvSppStatus;
    @BindView(R.id.lay_reset_pwd)
    LinearLayout layResetPwd;
    @BindView(R.id.lay_firmware)
    LinearLayout layFirmware;
    @BindView(R.id.view_line)
    View viewLine;

    @BindView(R.id.sv_sync)
    SwitchView svSync;
    /**
     * Created by showDialog and set back to null by dismissDialog, so a late second dismiss does
     * nothing.
     */
    private ProgressDialog mProgressDialog; //进度条
    @BindView(R.id.lay_root)
    LinearLayout layRoot;
    @BindView(R.id.circlereddot)
    CircleRedDot mCirclereddot;
    /**
     * Ten seconds in milliseconds (1000 * 10 = 10000); the upload dialog closes itself after this
     * even if no reply arrives.
     */
    private static final int TIME_DELAY = 1000 * 10;
    private static final int MSG_CLOSE_DIALOG = 10000;

    private CsmartReceiver mReceiver;
    /**
     * Holds the last SDK result whose version name differs from the installed one; only
     * MyCPCheckUpdateCallback assigns it.
     */
    private AppUpdateInfo appUpdateInfo;
    /**
     * Kept so that stopping the service can reuse the intent that started it.
     */
    private Intent logObserverIntent;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, which reads the bound fields; an id missing from the layout
        // makes the binding throw here.
        ButterKnife.bind(this);
        mContext = this;
        // The listener is removed again in onDestroy.
        DeviceConnectManager.getInstance().addConnectStateListener(connectStateListener);
        initUI();
        // When the app already knows of an update, the dot is shown and no request is made;
        // otherwise the silent check runs with isStartActivity false, so it can only light the
        // dot.
        if (CGenieApplication.getInstance().isAPKUpdate()) {
            mCirclereddot.setVisibility(View.VISIBLE);
        } else {
            mCirclereddot.setVisibility(View.GONE);
            getQuaviDexUpdateMessage(false);
        }
        // onReceive acts only on ACTION_LOG_STOP.
        mReceiver = new CsmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        filter.addAction(Constants.ACTION_LOG_STOP);
        registerReceiver(mReceiver, filter); // Don't forget to unregister during onDestroy

    }

    /**
     * Fetches the update list and looks for the first entry whose project is "CGenie". For
     * example, a server versionCode of "12" against an installed code of 10 sets both update flags
     * and shows the dot. With isStartActivity true it also opens UpdateDialogActivity, passing the
     * entry's file path.
     */
    private void getQuaviDexUpdateMessage(final boolean isStartActivity) {
        RequestServices requestServices = HttpReqManager.createAPKUpdateService(RequestServices.class);
        final Call<ResponseBody> getApkUpdateMessage = requestServices.getApkUpdateMessage();
        getApkUpdateMessage.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();

                    if (responseBody != null) {
                        try {
                            // The body can be read only once, so the text is kept in result.
                            String result = responseBody.string();
                            if (!TextUtils.isEmpty(result)) {

                                Log.e(TAG, "result==" + result);

                                Gson gson = new Gson();
                                QuaviDexUpdateApkMessage quaviDexUpdateApkMessage = gson.fromJson(result, QuaviDexUpdateApkMessage.class);

                                List<QuaviDexUpdateApkMessage.UpdatesBean> updates = quaviDexUpdateApkMessage.getUpdates();

                                // An empty or absent list leaves the dot and the flags as they
                                // were.
                                if (updates == null || updates.size() == 0) {
                                    return;
                                }

                                for (int i = 0; i < updates.size(); i++) {
                                    if ("CGenie".equals(updates.get(i).getProject())) {
                                        String versionCode = updates.get(i).getVersionCode();
                                        // The value stays 0 when parsing fails, and the
                                        // installed-code guard below means 0 is never flagged, so
                                        // a non-numeric server value counts as no update.
                                        Integer serverVersionCode = 0;
                                        try {
                                            serverVersionCode = Integer.valueOf(versionCode);

                                        } catch (Exception e) {
                                            Log.e(TAG, "versionCode is integer");
                                        }
                                        if (serverVersionCode > getVersionCode()) {

                                            // getVersionCode returns 0 when the package lookup
                                            // throws; this guard stops an update from being
                                            // flagged in that case.
                                            if (getVersionCode() > 0) {
                                                // isQuaviDexUpdate routes later taps on the version
                                                // row back to this method, and isAPKUpdate makes the
                                                // next onCreate show the dot without a request.
                                                CGenieApplication.getInstance().setQuaviDexUpdate(true);
                                                CGenieApplication.getInstance().setAPKUpdate(true);
                                                if (mCirclereddot != null) {
                                                    mCirclereddot.setVisibility(View.VISIBLE);
                                                    if (isStartActivity) {
                                                        Intent intent = new Intent(SettingsActivity.this, UpdateDialogActivity.class);
                                                        String file = updates.get(i).getFile();
                                                        // Drops one leading slash; for example "/a/b.apk"
                                                        // becomes "a/b.apk", while "a/b.apk" passes through
                                                        // unchanged.
                                                        intent.putExtra(Constants.INTENT_UPDATE_CCHOP_INFO, file.startsWith("/") ? file.substring(1, file.length()) : file);
                                                        startActivity(intent);
                                                    }

                                                }
                                            }
                                        }

                                        // Only the first matching entry is examined, whether or
                                        // not it is newer.
                                        break;
                                    }


                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            // A read or JSON error is only logged; the UI is left unchanged.
                            logShow("IOException: " + e);
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The silent check stays silent; a tap on the version row is told.
                if (isStartActivity) {
                    ToastUI.showShort(R.string.network_error);
                }
            }
        });
    }

    /**
     * Both states hide the firmware row and show the divider; only the status text and its colour
     * differ.
     */
    private DeviceConnectManager.ConnectStateListener connectStateListener = new DeviceConnectManager.ConnectStateListener() {
        @Override
        public void onConnected() {
            tvSppStatus.setText(R.string.ble_connected);
            tvSppStatus.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.ble_connect));
            layFirmware.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDisConnected() {
            tvSppStatus.setText(R.string.ble_none);
            tvSppStatus.setTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.ble_unconnect));
            layFirmware.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        }
    };

    private void initUI() {

        layRoot.setPadding(0, AppUtil.createStatusView(this), 0, 0);
        tvTitle.setText(R.string.title_settings);
        // For a versionName of "1.2.3" this shows "V1.2.3"; if the lookup fails it shows just "V".
        tvVersion.setText("V" + getVersion());
        imgLeft.setBackgroundResource(R.drawable.icon_back);
        tvName.setText(getString(R.string.app_name));
        // Same branches as connectStateListener, so the first state drawn matches what later
        // callbacks would draw.
        if (DeviceConnectManager.getInstance().isConnected()) {
            tvSppStatus.setText(R.string.ble_connected);
            tvSppStatus.setTextColor(ContextCompat.getColor(this, R.color.ble_connect));
            layFirmware.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            tvSppStatus.setText(R.string.ble_none);
            tvSppStatus.setTextColor(ContextCompat.getColor(this, R.color.ble_unconnect));
            layFirmware.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        }

        // The switch starts from the app-wide isCatchLog flag; turning it on here only starts the
        // service, while turning it off also clears that flag.
        if (CGenieApplication.getInstance().isCatchLog()) {
            svSync.setOpened(true);
        } else {
            svSync.setOpened(false);
        }
        svSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svSync.setOpened(true);
                startLogObserverService();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // The order is: stop the service, clear the flag, then offer to upload the
                // captured log; commitAllowingStateLoss still commits after the activity state has
                // been saved.
                svSync.setOpened(false);
                stoptLogObserverService();
                CGenieApplication.getInstance().setCatchLog(false);
                final UploadLogDialogFragment uploadLogDialogFragment = new UploadLogDialogFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(uploadLogDialogFragment, "");
                transaction.commitAllowingStateLoss();
                uploadLogDialogFragment.setOnClickListenr(new UploadLogDialogFragment.OnClickListenr() {
                    @Override
                    public void sure() {
                        // The dialog is shown before the upload starts; the upload callbacks or
                        // the ten-second timer close it. The file path comes from the app's
                        // getLogUrl.
                        SettingsActivity.this.showDialog();
                        uploadLogDialogFragment.dismiss();
                        String logUrl = CGenieApplication.getInstance().getLogUrl();
                        Log.e("Upload", "logUrl==" + logUrl);
                        uadFile(new File(logUrl));
                    }

                    @Override
                    public void cancel() {
                        uploadLogDialogFragment.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the file as a multipart part named "file" under its own name. The same RequestBody is
     * passed both raw and inside that part. Both callbacks close the progress dialog and show a
     * toast.
     */
    private void uadFile(File file) {
        RequestServices requestServices = HttpReqManager.createService(RequestServices.class);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        try {
            // If this encoding throws, no request is sent and the dialog closes only by the
            // ten-second timer.
            String spp_log = URLEncoder.encode(new String(getString(R.string.tmjl).getBytes("UTF-8")), "UTF-8");
            Call<ResponseBody> requestCall = requestServices.uploadFile(requestBody, part, "18011111111", spp_log);

            requestCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.e("Upload", "success");
                    SettingsActivity.this.dismissDialog();
                    Toast.makeText(mContext, SettingsActivity.this.getString(R.string.file_upload_succee), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("Upload error:", String.valueOf(t.getMessage()));
                    SettingsActivity.this.dismissDialog();
                    Toast.makeText(mContext, SettingsActivity.this.getString(R.string.file_upload_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        // Indeterminate progress dialog with an empty title.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.loading_upload), true);
        // Removing any pending close first means a close left over from an earlier upload cannot
        // cut this one short; at most one close is ever pending.
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void startLogObserverService() {
        logObserverIntent = new Intent(SettingsActivity.this, LogObserverService.class);
        startService(logObserverIntent);
    }

    private void stoptLogObserverService() {
        // The service may have been started before this screen opened, for example when the switch
        // starts on from isCatchLog; stopService matches by component, so a freshly built intent
        // still stops it.
        if (logObserverIntent == null) {
            logObserverIntent = new Intent(SettingsActivity.this, LogObserverService.class);
        }
        stopService(logObserverIntent);
    }


    @Override
    protected int getContentView() {
                return R.layout.activity_settings;
    }



    /**
     * lay_reset_pwd is wired to this method as well, but its id has no case and falls through to
     * default.
     */
    @OnClick({R.id.lay_eq, R.id.lay_firmware, R.id.lay_left, R.id.lay_problem_feedback,
            R.id.lay_reset_pwd, R.id.lay_skills, R.id.lay_update, R.id.tv_login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_eq:
                //EQ设置
                Intent eq = new Intent(this, EQActivity.class);
                startActivity(eq);
                break;
            case R.id.lay_firmware:
                // 最新固件
                ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                Bundle bundleToa = new Bundle();
                bundleToa.putString(Constants.INTENT_TOAST, getString(R.string.toast_lastest_firmware));
                toastDialogFragment.setArguments(bundleToa);
                FragmentManager fmToa = getSupportFragmentManager();
                FragmentTransaction transactionToa = fmToa.beginTransaction();
                transactionToa.add(toastDialogFragment, "");
                transactionToa.commitAllowingStateLoss();
                break;
            case R.id.lay_skills:
                //操作技巧
                Intent intentSkills = new Intent(SettingsActivity.this, SkillsActivity.class);
                startActivity(intentSkills);
                break;
            case R.id.lay_problem_feedback:
                //我有问题要反馈
                Intent intentFeedback = new Intent(SettingsActivity.this, ProblemFeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.lay_left:
                //返回
                finish();
                break;
            case R.id.lay_update:
                //版本更新
                if (CGenieApplication.getInstance().isQuaviDexUpdate()) {
                    getQuaviDexUpdateMessage(true);
                } else {
                    checkUpdata();
                }
                break;
            case R.id.tv_login_out:
                //退出
                loginout();
                break;
            default:
                break;
        }
    }

    private void loginout() {

    }

    private void OpenBleDialog() {
        // CANCEL does nothing, DONE opens OtaActivity, and any other flag is ignored.
        new FirmwareUpdateDialog(this, new FirmwareUpdateDialog.DeleDialogCallback() {
            @Override
            public void onDeleDialogSelect(int flag) {
                if (flag == FirmwareUpdateDialog.CANCEL) {

                } else {
                    if (flag == FirmwareUpdateDialog.DONE) {
                        Intent ota = new Intent(SettingsActivity.this, OtaActivity.class);
                        startActivity(ota);
                    }
                }
            }
        });
    }

    //获取当前程序的版本号
    public String getVersion() {
        //获取packagemanager的实例
        String version = "";
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns an empty string if the package lookup throws.
        return version;
    }

    //get app version code
    public int getVersionCode() {
        //获取packagemanager的实例
        int versionCode = 0;
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 if the lookup throws, which is the case the installed-code guard in
        // getQuaviDexUpdateMessage tests for.
        return versionCode;
    }

    private void checkUpdata() {
        if (isNetworkConnected()) {

            // The SDK answers asynchronously in MyCPCheckUpdateCallback; the flag below is cleared
            // right after the check starts, before any answer arrives.
            BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
            CGenieApplication.getInstance().setUPDATE_IS_UPDATE(false);
        } else {
            ToastUI.showShort(R.string.network_error);
        }

    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected; with no active network the
        // result is false.
        return (info != null && info.isConnectedOrConnecting());
    }

    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,
                                          AppUpdateInfoForInstall appUpdateInfoForInstall) {
            // Any difference from the installed version name opens the update dialog, not only a
            // higher version. A null info means no update.
            if (appUpdateInfo != null && !appUpdateInfo.getAppVersionName().equals(getVersion())) {
                // The dialog receives the SDK info as an extra; setting isAPKUpdate makes the next
                // onCreate show the dot.
                SettingsActivity.this.appUpdateInfo = appUpdateInfo;
                Intent intent = new Intent(SettingsActivity.this, UpdateDialogActivity.class);
                intent.putExtra(Constants.INTENT_UPDATE_INFO, appUpdateInfo);
                startActivity(intent);
                CGenieApplication.getInstance().setAPKUpdate(true);
                logShow("kai true");
            } else {
                ToastUI.showShort(R.string.tip_isnew);
                logShow("kai false");

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver, the connection listener and any pending close message are all cleared, so
        // none of them can touch this screen after it is destroyed.
        unregisterReceiver(mReceiver);
        DeviceConnectManager.getInstance().removeConnectStateListener(connectStateListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only ACTION_LOG_STOP changes anything: it turns the switch off on screen without touching
     * the service or the capture flag.
     */
    private class CsmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Constants.ACTION_LOG_STOP)) {
                svSync.setOpened(false);
            }
        }
    }

    private void logShow(String msg) {
        // Logs at error level under TAG.
        Log.e(TAG, msg);
    }

    private void dismissDialog() {
        // Safe to call twice, since the timer, both upload callbacks and the handler may each call
        // it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
