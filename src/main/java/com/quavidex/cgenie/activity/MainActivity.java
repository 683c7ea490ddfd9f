/*
 * Runs the main voice-assistant screen. onCreate wires the speech SDK, the media player, the
 * Bluetooth speaker link, a banner download and an update check. Their callbacks then drive the
 * voice animation view and switch between the tip panel and the request/result panel. Recognised
 * speech reaches the UI handler in two steps: message 0 carries the request text and message 1 the
 * answer, which is shown and written to history. The application-wide NoShow flag, set before
 * skipping tracks, stops the next result from changing the panels. Bluetooth, adapter and volume
 * broadcasts plus EventBus messages start and stop playback and reset the screen.
 */
package com.quavidex.cgenie.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.ailabs.geniesdk.audioin.AudioRecorderAdapter;
import com.alibaba.ailabs.geniesdk.record.IRecorder;
import com.alibaba.ailabs.geniesdk.record.IRecorderListener;
import com.alibaba.fastjson.JSONObject;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.adapter.TipAdapter;
import com.quavidex.cgenie.bean.BannerBean;
import com.quavidex.cgenie.bean.EventBusMessage;
import com.quavidex.cgenie.bean.SpeechCtrHistoryEntity;
import com.quavidex.cgenie.btspeaker.CheckBlePermissions;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.btspeaker.DeviceInteractionManager;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;
import com.quavidex.cgenie.httprequest.manager.RequestServices;
import com.quavidex.cgenie.player.AudioPlayerController;
import com.quavidex.cgenie.player.MediaManager;
import com.quavidex.cgenie.sdkImpl.SdkControllerAdaptor;
import com.quavidex.cgenie.utils.AppUtil;
import com.quavidex.cgenie.utils.AudioFocusUtils;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.ContactUtils;
import com.quavidex.cgenie.utils.GaodeUtils;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.cgenie.utils.SqlUtilSpeechCtrHistory;
import com.quavidex.cgenie.utils.ViewStyleSetter;
import com.quavidex.cgenie.weidge.BannerView;
import com.quavidex.cgenie.weidge.VoiceChromeView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is also registered as the SDK's custom recorder. Only start() does work, handing
 * off to device or local speech. Every other IRecorder method here does nothing or returns zero or
 * false.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements IRecorder, GenieUtils.GenieListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.iv_play_pause)
    ImageView ivPlayPause;
    @BindView(R.id.voiceChromeView)
    VoiceChromeView mVoiceChromeView;

    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_request)
    TextView tvRequest;
    @BindView(R.id.lay_result)
    LinearLayout layResult;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.banner_view)
    BannerView mBannerView;
    @BindView(R.id.img_sppconnect_status)
    ImageView mImg_sppconnect_status;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.lv_tip)
    ListView lvTip;
    @BindView(R.id.ll_banner)
    LinearLayout llBanner;
    @BindView(R.id.lay_show)
    LinearLayout layShow;
    private long exitTime = 0;
    /**
     * Created while the activity is built on the main thread, so it handles messages on the main
     * looper. It returns false from every case, so the Handler's own handleMessage still runs
     * after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Holds the recognised request between message 0 and message 1. It is only replaced by
        // non-empty text, so an empty message 0 keeps the previous request until a result clears
        // it.
        String resquest = "";

        @Override
        public boolean handleMessage(Message msg) {
            logShow("msg.what: " + msg.what);
            switch (msg.what) {
                case 0://真实请求文字
                    if (msg.getData() != null) {
                        logShow(msg.getData().getString("contant"));
                        if (!TextUtils.isEmpty(msg.getData().getString("contant"))) {
                            resquest = msg.getData().getString("contant");
                        }
                        if (!TextUtils.isEmpty(resquest)) {
                            // Strips every space, e.g. "play some music" becomes "playsomemusic";
                            // the same is done to the result below.
                            resquest = resquest.replaceAll(" ", "");
                        }
                    }
                    break;
                case 1://真实请求结果
                    if (msg.getData() != null) {
                        logShow(msg.getData().getString("result"));
                        String result = msg.getData().getString("result");
                        if (!TextUtils.isEmpty(result)) {
                            result = result.replaceAll(" ", "");
                        }
                        // Shows the request and result unless NoShow is set; the flag is then
                        // cleared, so one skip command hides exactly one result.
                        showResult(true, resquest, result);
                        if (CGenieApplication.getInstance().isNoShow()) {
                            CGenieApplication.getInstance().setNoShow(false);
                        }
                        // History is written even when the display was suppressed, then the held
                        // request is emptied for the next turn.
                        saveHistory(resquest, result);
                        resquest = "";
                    }
                    break;
                case 2://复位VoiceChromeView
                    mVoiceChromeView.setDefBgColor(true);
                    mVoiceChromeView.reset2Idle();
                    break;
                case 10:
                    break;
                // Stops voice activity detection and, only if Bluetooth SCO is on, clears the SCO
                // routing flag and then closes the SCO link.
                case Constants.ON_RECORD_STOP://停止VAD，关闭蓝牙SCO
                    GenieUtils.getInstance().stopVad();
                    if (mAudioManager.isBluetoothScoOn()) {
                        mAudioManager.setBluetoothScoOn(false);
                        mAudioManager.stopBluetoothSco();
                    }
                    break;
                case 11:

                    break;
                case 12:

                    break;
                case 3:
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private boolean isConnected = false;
    private CheckBlePermissions checkBlePermissions = new CheckBlePermissions();
    /**
     * Kept in a final field so the very instance added in initBT is the one removed in unInitBT; a
     * fresh listener would not be removed.
     */
    private final DeviceConnectManager.ConnectStateListener connectStateListener = getConnectStateListener();
    private AudioManager mAudioManager;
    /**
     * Limits the permission-denied toast to one showing per activity instance, however many
     * permissions are refused.
     */
    boolean firstToast = true;
    private CGenieReceiver mCGenieReceiver;
    private int audioState;
    /**
     * Set by the update callback when a different version is reported, and passed to the update
     * dialog.
     */
    private AppUpdateInfo appUpdateInfo;

    /**
     * ButterKnife must bind before initUI and initBT touch the views. The SDK is initialised
     * before VAD is enabled and before the handler and custom recorder are handed to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        getPermissions();
        registBluetoothA2dp();
        initUI();
        initBT();

        // Starts the speech SDK with this activity and the app key; the following SDK calls depend
        // on this having run.
        SdkControllerAdaptor.getInstance().initGenieSdk(this, "YOUR_GENIE_APP_KEY");
        SdkControllerAdaptor.getInstance().enableVad();
        SdkControllerAdaptor.getInstance().setUiHandler(handler);
        // From here the SDK calls this activity's IRecorder methods; onDestroy sets the recorder
        // back to null.
        AudioRecorderAdapter.getInstance().setCustomRecorder(this);
        GenieUtils.getInstance().doVolumeChangeSync();
        AudioFocusUtils.getInstance();

        MediaManager.getInstance().setMediaEventListener(getMediaEventListenerr());

        // Any SCO link already on at launch is shut, both the routing flag and the connection, so
        // audio does not start out on the SCO path.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //关闭蓝牙SCO
        if (mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        } else {
            Log.d(TAG, "SOC is off");
        }
        // The banner loads asynchronously, the update check runs at most once per process, and any
        // stale downloaded APK is deleted.
        initBanner();
        checkUpdata();
        deleteAPK();

    }

    @NonNull
    private MediaManager.MediaEventListener getMediaEventListenerr() {
        return new MediaManager.MediaEventListener() {

            @Override
            public void onTTSPrepared() {//tts播报监听
                // While TTS speaks, the chrome view drops its default background and runs its
                // speaking animation; completion restores both and shows the tip panel again.
                mVoiceChromeView.setDefBgColor(false);
                mVoiceChromeView.startSpeaking();
            }

            @Override
            public void onTTSComplete() {//tts播报结束监听
                mVoiceChromeView.setDefBgColor(true);
                mVoiceChromeView.reset2Idle();
                showResult(false, "", "");
                UIBseeInitSpeech(); // the turn has ended
            }

            @Override
            public void onAudioInfo(JSONObject data) {//当前播放音频所属信息
                // audioExt arrives as a JSON string inside the data object, so it is parsed a
                // second time to read audioType.
                JSONObject audioExt = (JSONObject) JSONObject.parse(data.getString("audioExt"));
                String audioType = audioExt.getString("audioType");
                logShow("audioType: " + audioType);
                // Jokes clear the info line and do not update the media-center info.
                if ("joke".equals(audioType)) {
                    updateAudioInfo("", "");//笑话不显示
                } else {
                    String audioName = data.getString("audioName");
                    String audioAnchor = data.getString("audioAnchor");
                    String audioAlbum = data.getString("audioAlbum");
                    // Without a track name the album is used as the title. For example, name ""
                    // with album "A" and anchor "B" shows "A-B", and the same pair goes to the
                    // media center.
                    if (TextUtils.isEmpty(audioName)) {
                        updateAudioInfo(audioAlbum, audioAnchor);
                        AudioFocusUtils.getInstance().updateMediaCenterInfo(audioAlbum, audioAnchor);
                    } else {
                        updateAudioInfo(audioName, audioAnchor);
                        AudioFocusUtils.getInstance().updateMediaCenterInfo(audioName, audioAnchor);
                    }
                }

            }

            @Override
            public void onAudioState(int state) {//音频播放状态
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any state other than STATE_START is treated as not playing: the media
                        // center is told it stopped and the play icon is shown.
                        if (state == AudioPlayerController.STATE_START) {
                            AudioFocusUtils.getInstance().updatePlaybackState(true);
                            ivPlayPause.setImageResource(R.drawable.selector_bg_pause);
                        } else {
                            AudioFocusUtils.getInstance().updatePlaybackState(false);
                            ivPlayPause.setImageResource(R.drawable.selector_bg_play);
                        }
                    }
                });

            }

            @Override
            public void onPlayAudioOnError() {//播放音频错误监听
                // On a playback error the screen returns to the tip panel and the track info line
                // is cleared, as on normal completion.
                UIInitSpeech();
                ivPlayPause.setImageResource(R.drawable.selector_bg_play);
                tvInfo.setText("");
            }

            @Override
            public void onPlayAudioPrepared() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivPlayPause.setImageResource(R.drawable.selector_bg_pause);
                    }
                });
            }

            @Override
            public void onPlayAudioComplete() {//音频播放结束监听
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIInitSpeech();
                        ivPlayPause.setImageResource(R.drawable.selector_bg_play);
                        tvInfo.setText("");
                    }
                });
            }
        };
    }

    /**
     * Builds the download path from the external storage root when it is mounted, otherwise from
     * the app cache directory. Constants.ACTION_APK_URL and ACTION_APK_PATH are appended, and the
     * file is deleted only if it exists. The delete result is only logged.
     */
    private void deleteAPK() {
        String appCachePath = null;
        String SDPATH = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().toString() + File.separator : MainActivity.this.getCacheDir().getPath() + File.separator;

        appCachePath = SDPATH + Constants.ACTION_APK_URL;

        File apkFile = new File(appCachePath + Constants.ACTION_APK_PATH);

        boolean delete;
        if (apkFile.exists()) {
            delete = apkFile.delete();
            Log.e(TAG, "delete==" + delete);
        }
    }

    /**
     * Runs only with a network and while the application flag is set. The flag is cleared right
     * after starting the check, so later creations of this activity in the same process skip it.
     * The answer arrives in MyCPCheckUpdateCallback.
     */
    private void checkUpdata() {
        if (AppUtil.isNetworkConnected()) {
            logShow("UPDATE_IS_UPDATE: " + CGenieApplication.getInstance().isUPDATE_IS_UPDATE());
            if (CGenieApplication.getInstance().isUPDATE_IS_UPDATE()) {

                // 百度自动更新
                logShow("UPDATE_IS_UPDATE start___1");
                BDAutoUpdateSDK.cpUpdateCheck(MainActivity.this, new MyCPCheckUpdateCallback());
                logShow("UPDATE_IS_UPDATE start___2");
                CGenieApplication.getInstance().setUPDATE_IS_UPDATE(false);
                logShow("UPDATE_IS_UPDATE start___3");
            }
        } else {
            logShow("isNetworkConnected is null");
        }
    }

    /**
     * The static image stays visible until a successful response holds at least one banner entry.
     * A failed call, an empty list or a parse or read error leaves the static image in place.
     */
    private void initBanner() {
        mBannerView.setVisibility(View.GONE);
        ivBanner.setVisibility(View.VISIBLE);

        RequestServices requestServices = HttpReqManager.createService(RequestServices.class);
        final String url = "https://banner.example:8773/files/ad";
        retrofit2.Call<ResponseBody> call = requestServices.getBanner(url);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            // Reads the whole body once into a string; this read can throw
                            // IOException, which is caught below with Gson parse errors.
                            String s = body.string();

                            BannerBean bannerBean = new Gson().fromJson(s, BannerBean.class);
                            if (bannerBean.getContent().size() > 0) {
                                mBannerView.setVisibility(View.VISIBLE);
                                ivBanner.setVisibility(View.GONE);
                                mBannerView.setList(bannerBean.getContent());
                            }
                            logShow("response: " + bannerBean);
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Sizes both banner views to the screen width minus 30 dp at a 983:308 ratio. For example,
     * 1080 px at density 3 gives 1080 - 90 = 990 wide and 990 * 308 / 983 = 310 high after integer
     * division.
     */
    private void initUI() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float density = dm.density;
        int screenWidth = (int) (dm.widthPixels - 30 * density);
        int bannerHeight = screenWidth * 308 / 983;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
        ivBanner.setLayoutParams(layoutParams);
        mBannerView.setLayoutParams(layoutParams);

        mVoiceChromeView.setDefBgColor(true);
        // Rounded corners of radius 17 are applied only on API 21 and later; older devices keep
        // square banners.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewStyleSetter bannerStyleSetter = new ViewStyleSetter(mBannerView);
            float radius = 17;
            bannerStyleSetter.setRound(radius);
            ViewStyleSetter viewStyleSetter = new ViewStyleSetter(ivBanner);
            viewStyleSetter.setRound(radius);
        }

        final String[] tipTypes = getResources().getStringArray(R.array.genie_tip_type);
        final String[] tipDetails = getResources().getStringArray(R.array.genie_tip_detail);

        llBanner.setVisibility(View.VISIBLE);
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        lvTip.measure(width, height);
        final TipAdapter adapter = new TipAdapter(this);
        lvTip.setAdapter(adapter);
        // The list height is only known after layout, so it is read in a posted runnable. Rows are
        // counted at 40 dp each, e.g. a 600 px list at density 3 gives 600 / 120 = 5 rows.
        lvTip.post(new Runnable() {
            @Override
            public void run() {
                float v = lvTip.getHeight();
                int itemNum = (int) (v / (40 * density));
                logShow("itemNum: " + itemNum);
                adapter.setItemHeight(lvTip.getHeight(), itemNum);

                // This already runs on the main thread, so runOnUiThread executes the data load at
                // once rather than queueing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(tipTypes, tipDetails);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        tvStatus.setText(R.string.status_init);
        // With a connected device its address is stored as the update MAC. Otherwise the first-run
        // tip screen may open and the phone's wlan0 address is stored instead.
        if (DeviceConnectManager.getInstance().isConnected()) {
            CGenieApplication.getInstance().setUpdateDeviceMac(DeviceConnectManager.getInstance().getDevice().getAddress());
            mImg_sppconnect_status.setImageResource(R.mipmap.sppconnect);
        } else {
            if (SharePreferecnceUtils.getFirstTip()) {
                startActivity(new Intent(this, TipActivity.class));
            }
            mImg_sppconnect_status.setImageResource(R.mipmap.sppdisconnect);
            // getMacAddr may wait for Wi-Fi to come on, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CGenieApplication.getInstance().setUpdateDeviceMac(getMacAddr());
                }
            }).start();
        }
    }

    /**
     * UIStartSpeech and UIInitSpeech both show the tip panel with empty request and result text,
     * posted to the main thread so any thread may call them.
     */
    public void UIStartSpeech() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(false, "", "");
            }
        });
    }

    private void UIInitSpeech() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(false, "", "");
            }
        });
    }

    /**
     * While listening, the tip area is hidden and the chrome view runs its listening animation.
     * The banner views are hidden only when no banner entries were loaded; otherwise they stay as
     * they were.
     */
    @Override
    public void startRecord() {
        super.startRecord();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llBanner.setVisibility(View.GONE);
                UIStartSpeech();
                mVoiceChromeView.setDefBgColor(false);
                mVoiceChromeView.startListenting();
                if (mBannerView.getmList().size() == 0) {
                    ivBanner.setVisibility(View.GONE);
                    mBannerView.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * After recording the tip area returns and the chrome view shows thinking. Exactly one banner
     * view is made visible: the static image when the list is empty, the banner view otherwise.
     */
    @Override
    public void stopRecord() {
        super.stopRecord();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llBanner.setVisibility(View.VISIBLE);
                UIInitSpeech();
                mVoiceChromeView.setDefBgColor(false);
                mVoiceChromeView.startThinking();
                if (mBannerView.getmList().size() == 0) {
                    ivBanner.setVisibility(View.VISIBLE);
                    mBannerView.setVisibility(View.GONE);
                } else {
                    ivBanner.setVisibility(View.GONE);
                    mBannerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Playback buttons act only when MediaManager.canChange() allows it. Previous and next set
     * NoShow first, so the result produced by that command does not change the panels.
     */
    @OnClick({R.id.iv_play_pause, R.id.lay_left, R.id.lay_right, R.id.iv_pre, R.id.iv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_play_pause:
                if (MediaManager.getInstance().canChange()) {
                    if (MediaManager.getInstance().isAudioPlaying()) {
                        MediaManager.getInstance().pauseAudioPlaying();
                    } else {
                        MediaManager.getInstance().startAudioPlaying();
                    }
                }
                break;
            case R.id.lay_left:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.lay_right:
                startActivity(new Intent(this, SpeechCtrHistoryActivity.class));
                break;
            case R.id.iv_pre:
                if (MediaManager.getInstance().canChange()) {
                    CGenieApplication.getInstance().setNoShow(true);
                    GenieUtils.getInstance().prePlay();
                }
                break;
            case R.id.iv_next:
                if (MediaManager.getInstance().canChange()) {
                    CGenieApplication.getInstance().setNoShow(true);
                    GenieUtils.getInstance().nextPlay();
                }
                break;
        }
    }

    /**
     * Formats the info line as "name-artist", e.g. "Song" and "Singer" give "Song-Singer". Either
     * one alone is shown by itself, and both empty clear the line.
     */
    private void updateAudioInfo(final String musicName, final String artist) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(musicName) && TextUtils.isEmpty(artist)) {
                    tvInfo.setText("");
                } else if (TextUtils.isEmpty(musicName)) {
                    tvInfo.setText(artist);
                } else if (TextUtils.isEmpty(artist)) {
                    tvInfo.setText(musicName);
                } else {
                    tvInfo.setText(musicName + "-" + artist);
                }
            }
        });
    }

    /**
     * Does nothing while NoShow is set. Otherwise isResult picks the result panel over the tip
     * panel, and both text fields are always overwritten, with empty strings when resetting.
     */
    private void showResult(boolean isResult, String request, String result) {
        logShow("showResult>>>noShow: " + CGenieApplication.getInstance().isNoShow());
        if (!CGenieApplication.getInstance().isNoShow()) {
            if (isResult) {
                layShow.setVisibility(View.GONE);
                layResult.setVisibility(View.VISIBLE);
            } else {
                layShow.setVisibility(View.VISIBLE);
                layResult.setVisibility(View.GONE);
            }
            tvRequest.setText(request);
            tvResult.setText(result);
        }

    }

    /**
     * The permission check runs before the listeners are attached; isConnected only records the
     * connection state at this moment.
     */
    private void initBT() {
        checkBlePermissions.checkPermission(this);
        DeviceInteractionManager.getInstance().setDeviceInteractionListener(GenieUtils.getInstance().getDeviceInteractionListener());
        DeviceConnectManager.getInstance().addConnectStateListener(connectStateListener);
        isConnected = DeviceConnectManager.getInstance().isConnected();
    }

    /**
     * Undoes initBT in reverse and also disconnects the device, so destroying this activity drops
     * the speaker connection.
     */
    private void unInitBT() {
        DeviceInteractionManager.getInstance().setDeviceInteractionListener(null);
        DeviceConnectManager.getInstance().removeConnectStateListener(connectStateListener);
        DeviceConnectManager.getInstance().disconect();
    }

    private DeviceConnectManager.ConnectStateListener getConnectStateListener() {
        return new DeviceConnectManager.ConnectStateListener() {
            @Override
            public void onConnected() {
                Log.e(TAG, "isConnected = true");
                mImg_sppconnect_status.setImageResource(R.mipmap.sppconnect);
            }

            @Override
            public void onDisConnected() {
                Log.e(TAG, "isConnected = false");
                mImg_sppconnect_status.setImageResource(R.mipmap.sppdisconnect);
                GenieUtils.getInstance().stopVad();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVoiceChromeView.setDefBgColor(true);
                        mVoiceChromeView.reset2Idle();
                        UIBseeInitSpeech();
                    }
                }, 200);
            }
        };
    }

    /**
     * EventBus delivers on the main thread. For the telephone and navigation cases, value must be
     * a String or the cast throws. Device playback commands are ignored while a recording is in
     * progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        if (message == null) {
            return;
        }
        switch (message) {
            case "telephone1":
                // Contacts are loaded on demand if the permission callback has not filled the list
                // yet, before the phone screen opens.
                if (ContactUtils.getInstance().getContactInfos().size() == 0) {

                    ContactUtils.getInstance().SearchAllContact();
                }
                startPhoneActivity((String) eventBusMessage.value);
                break;
            case "Navigation1":
                startNaviActivity((String) eventBusMessage.value);
                break;
            case "operate":
                // The same device-or-local branch as IRecorder.start(), so a speech turn can be
                // started by an event as well as by the SDK.
                if (GenieUtils.getInstance().isDeviceSpeech()) {
                    provoidSpeech();
                } else {
                    localSpeech();
                }
                break;
            case "tts_start":
                mVoiceChromeView.setDefBgColor(false);
                mVoiceChromeView.startSpeaking();

                break;
            case "tts_stop":
                mVoiceChromeView.setDefBgColor(true);
                mVoiceChromeView.reset2Idle();
                showResult(false, "", "");
                break;
            case "device_play":
                if (!GenieUtils.getInstance().isRecording()) {//录音过程中不进入
                    MediaManager.getInstance().startAudioPlaying();
                }
                break;
            case "device_pause":
                if (!GenieUtils.getInstance().isRecording()) {
                    MediaManager.getInstance().pauseAudioPlaying();
                }
                break;
            case "device_next":
                if (!GenieUtils.getInstance().isRecording()) {
                    CGenieApplication.getInstance().setNoShow(true);
                    GenieUtils.getInstance().nextPlay();
                }
                break;
            case "device_pre":
                if (!GenieUtils.getInstance().isRecording()) {
                    CGenieApplication.getInstance().setNoShow(true);
                    GenieUtils.getInstance().prePlay();
                }
                break;
        }
    }

    private void startPhoneActivity(String value) {
        Intent intent = new Intent(this, PhoneActivity.class);
        intent.putExtra("value", value);
        startActivity(intent);
    }

    private void startNaviActivity(String value) {
        Intent intent = new Intent(this, NaviActivity.class);
        intent.putExtra("value", value);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        checkBlePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    int dbCount;

    @Override
    public void rmsDb(float db) {
        super.rmsDb(db);
        dbCount++;
        if (dbCount % 2 == 0) mVoiceChromeView.listenRmsDB(db);
    }

    @SuppressLint("CheckResult")
    private void getPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .requestEach(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(new Consumer<Permission>() {
                    // A field of the consumer, so once any permission is refused it stays true for
                    // the rest of the emissions; both refusal branches below set it the same way.
                    boolean isDeniy = false;

                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (permission.name.equals(Manifest.permission.READ_CONTACTS)) {
                                ContactUtils.getInstance().SearchAllContact();
                            } else if (permission.name.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                    permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                logShow("ACCESS_FINE_LOCATION");
                                GaodeUtils.getInstance().startLocation();
                            }

                        } else if (permission.shouldShowRequestPermissionRationale)

                        {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            isDeniy = true;
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            isDeniy = true;
                        }
                        if (isDeniy && firstToast) {
                            firstToast = false;
                            Toast.makeText(MainActivity.this, getString(R.string.permissions_deniy), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Bluetooth listeners are removed before super.onDestroy. The recorder hook is cleared and
        // the receiver registered in onCreate is unregistered.
        unInitBT();
        super.onDestroy();
        AudioRecorderAdapter.getInstance().setCustomRecorder(null);
        unregisterReceiver(mCGenieReceiver);
    }

    /**
     * Timestamps the entry in "yyyy-MM-dd HH:mm:ss" form, inserts it into the database and adds
     * one to the stored total count. It then broadcasts the entity so listening screens can update
     * without re-querying.
     */
    private void saveHistory(String request, String result) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SpeechCtrHistoryEntity entity = new SpeechCtrHistoryEntity(request, format.format(Calendar.getInstance().getTime()), result);
        SqlUtilSpeechCtrHistory.insertHistory(this, entity);
        SharePreferecnceUtils.setSpeechCtrHistoryAllCount(SharePreferecnceUtils.getSpeechCtrHistoryAllCount() + 1);
        //发送广播，数据变化
        Intent intent = new Intent(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE);
        intent.putExtra(Constants.ACTION_SPEECHHISTORY_DATA, entity);
        sendBroadcast(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public int getSampleBytes(int recordType) {
        return 0;
    }

    @Override
    public void init() {

    }

    /**
     * The SDK calls this to begin recording; control passes to device or local speech and 0 is
     * always returned.
     */
    @Override
    public int start(int recordType) {
        logShow("recordType: " + recordType);
        if (GenieUtils.getInstance().isDeviceSpeech()) {
            provoidSpeech();
        } else {
            localSpeech();
        }
        return 0;
    }

    @Override
    public int stop(int recordType) {
        return 0;
    }

    @Override
    public boolean isNeedAsr(int recordType) {
        return false;
    }

    @Override
    public void close(int recordType) {

    }

    @Override
    public int getVirtualInputDeviceType(int recordType) {
        return 0;
    }

    @Override
    public void deinit() {

    }

    @Override
    public int getSampleChannel(int recordType) {
        return 0;
    }

    @Override
    public int getSampleRate(int recordType) {
        return 0;
    }

    @Override
    public void setListener(IRecorderListener iRecorderListener) {

    }

    private void logShow(String line) {
        Log.e(TAG, line);
    }

    //获取wifi物理地址
    public String getMacAddr() {
        String macAddress = "02:00:00:00:00:00";
        //获取wlan0网络硬件信息
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean enabled = false;
        try {
            if (null != wm) {
                if (!wm.isWifiEnabled()) {
                    enabled = true;
                    wm.setWifiEnabled(true);
                    int n = 0;
                    while (!wm.isWifiEnabled() && n < 100) {
                        Thread.sleep(50);
                        n++;
                    }
                }
            }
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();   //wifi的物理地址这里通过mac[0]-mac[5]组成
                if (macBytes == null) {
                    macAddress = "";
                    break;
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon; Formatter treats
                    // bytes as unsigned, so -1 prints "FF". The trailing colon is removed below,
                    // e.g. bytes 0A 1B give "0A:1B".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //系统的wifi之前是关闭的话，恢复关闭
        if (enabled) {
            wm.setWifiEnabled(false);
        }
        return macAddress;

    }

    /**
     * Back must be pressed twice within 2000 ms to exit. For example, a press at t=10000 shows the
     * toast and stores the time, and a press at 11500 (1500 ms later) stops all playback and
     * finishes. Other keys return false, so they are left unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MediaManager.getInstance().destoryAllPlaying();
                finish();
            }
            return true;
        } else {

            return false;

        }
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }


    /**
     * Handles A2DP and adapter connection changes, adapter power-off and volume changes; each path
     * ends with a volume sync through GenieUtils.
     */
    private class CGenieReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) ||
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int bluestate;
                int extraState;

                // The A2DP state defaults to -1 and the adapter state to ERROR when absent, so a
                // missing extra matches no state below.
                bluestate = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                // receive connect/disconnect notify.
                extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                if (BluetoothA2dp.STATE_CONNECTED == bluestate || BluetoothProfile.STATE_CONNECTED == extraState) {
                    logShow("STATE_CONNECTED");
                    GenieUtils.getInstance().doVolumeChangeSync();
                } else if (BluetoothA2dp.STATE_DISCONNECTED == bluestate) {
                    logShow("STATE_DISCONNECTED");
                    GenieUtils.getInstance().doVolumeChangeSync();
                    MediaManager.getInstance().puaseAllPlaying();
                    GenieUtils.getInstance().stopVad();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVoiceChromeView.setDefBgColor(true);
                            mVoiceChromeView.reset2Idle();
                            UIBseeInitSpeech();
                        }
                    }, 200);

                }
            }

            // An adapter power-off syncs volume and pauses all playback; other adapter states are
            // ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF: {
                        logShow("STATE_OFF");
                        GenieUtils.getInstance().doVolumeChangeSync();
                        MediaManager.getInstance().puaseAllPlaying();
                    }
                    break;

                }

            }

            if ("android.media.VOLUME_CHANGED_ACTION".equalsIgnoreCase(action)) {
                GenieUtils.getInstance().doVolumeChangeSync();
            }

        }
    }

    /**
     * The null check keeps the receiver from being registered twice. The filter covers the two
     * connection-state actions, adapter power state and the volume-changed action.
     */
    private void registBluetoothA2dp() {
        if (mCGenieReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mCGenieReceiver = new CGenieReceiver();
        registerReceiver(mCGenieReceiver, filter);

    }

    /**
     * Any difference between the reported version name string and the installed one, not an
     * ordering, opens the update dialog and marks an APK update on the application.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall install) {
            if (info != null) {
                logShow("arg0.getAppVersionName(): " + info.getAppVersionName());
                logShow("AppUtil.getVersion(): " + AppUtil.getVersion());
            } else {
                logShow("AppUpdateInfo is null");
            }

            if (info != null && !info.getAppVersionName().equals(AppUtil.getVersion())) {
                appUpdateInfo = info;
                Intent intent = new Intent(MainActivity.this, UpdateDialogActivity.class);
                intent.putExtra(Constants.INTENT_UPDATE_INFO, appUpdateInfo);
                startActivity(intent);
                CGenieApplication.getInstance().setAPKUpdate(true);

            }
        }
    }

}
