/*
 * Application subclass that, on creation, publishes itself as a static singleton, installs
 * MultiDex, sets up three Retrofit clients and the GenieUtils singleton, then starts PlayService.
 * It also holds app-wide flags and log settings that other code reads and writes through plain
 * getters and setters. Activities register in a list so finishActivity can close them all at once.
 * setUpdateDeviceMac pairs a device id with one location fix from GaodeUtils, posts both to the
 * device service, and marks GaodeUtils as updated when the reply allows it.
 */
package com.quavidex.cgenie;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.quavidex.cgenie.bean.UpdateDevice;
import com.quavidex.cgenie.genie.GenieUtils;
import com.quavidex.cgenie.httprequest.manager.HttpReqManager;
import com.quavidex.cgenie.httprequest.manager.RequestServices;
import com.quavidex.cgenie.service.PlayService;
import com.quavidex.cgenie.utils.GaodeUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CGenieApplication extends Application {

    private static final String TAG = "CGenieApplication";
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static CGenieApplication instance;

    /**
     * logUrl and catchLog are only stored here; nothing in this class reads them besides their
     * getters.
     */
    private String logUrl;
    private boolean catchLog;

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public boolean isCatchLog() {
        return catchLog;
    }

    public void setCatchLog(boolean catchLog) {
        this.catchLog = catchLog;
    }

    //存放activity集合
    private List<Activity> activities = new ArrayList<>();

    /**
     * Starts true and changes only through its setter.
     */
    private boolean UPDATE_IS_UPDATE = true;
    // APK有更新
    private boolean isAPKUpdate = false;
    // CChip有更新
    private boolean isQuaviDexUpdate = false;

    public boolean isUPDATE_IS_UPDATE() {
        return UPDATE_IS_UPDATE;
    }

    public void setUPDATE_IS_UPDATE(boolean UPDATE_IS_UPDATE) {
        this.UPDATE_IS_UPDATE = UPDATE_IS_UPDATE;
    }

    public boolean isAPKUpdate() {
        return isAPKUpdate;
    }

    public void setAPKUpdate(boolean APKUpdate) {
        isAPKUpdate = APKUpdate;
    }

    public boolean isQuaviDexUpdate() {
        return isQuaviDexUpdate;
    }

    public void setQuaviDexUpdate(boolean QuaviDexUpdate) {
        isQuaviDexUpdate = QuaviDexUpdate;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the rest of onCreate, so code that runs during these initialisers can
        // already reach the application through getInstance.
        instance = this;
        MultiDex.install(this);

        // Retrofit 网络请求框架的 基本配置
        HttpReqManager.initRetrofit();
        HttpReqManager.initDeviceRetrofit();
        HttpReqManager.initAPkUpdateRetrofit();
        // The returned instance is discarded; the call only forces the singleton to be created at
        // startup.
        GenieUtils.getInstance();

        bindPlayService();
    }

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void setUpdateDeviceMac(String deviceId) {
        // Observable.just emits one item, so zip emits at most one UpdateDevice: the device id
        // paired with the first location the location source delivers.
        Observable zipObservable = Observable.zip(Observable.just(deviceId), GaodeUtils.getInstance().getMapLocation(),
                new BiFunction<String, AMapLocation, UpdateDevice>() {
                    @Override
                    public UpdateDevice apply(String s, AMapLocation aMapLocation) throws Exception {

                        logShow("apply");

                        // The app name is a fixed literal; latitude and longitude come straight
                        // from the location fix.
                        return new UpdateDevice(s, "tmall", aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    }
                });
        zipObservable.subscribe(new Observer<UpdateDevice>() {
            Disposable disposable;
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onNext can dispose the subscription after handling the single item.
                disposable = d;
            }
            @Override
            public void onNext(UpdateDevice updateDevice) {
                logShow("onNext");

                Call<ResponseBody> call = HttpReqManager
                        .createDeviceService(RequestServices.class)
                        .updatedevice(updateDevice.getDeviceId(),
                                updateDevice.getAppName(),
                                new BigDecimal(updateDevice.getLat()),
                                new BigDecimal(updateDevice.getLng()));
                // enqueue returns immediately and runs the request asynchronously, so the flag may
                // be set after onNext has finished; on Android, Retrofit delivers these callbacks
                // on the main thread by default.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (null != body) {
                                try {
                                    // string() reads and consumes the whole body; it can be read
                                    // only once and may throw IOException.
                                    String json = body.string();
                                    if (!TextUtils.isEmpty(json)) {
                                        JSONObject jsonObject = JSONObject.parseObject(json);
                                        Integer ret = jsonObject.getInteger("ret");
                                        logShow("ret: " + ret);
                                        // Only ret 0 marks the device as updated. HTTP errors, an
                                        // empty or unparsable body, a missing ret, an IOException
                                        // or onFailure all leave the flag unchanged.
                                        if (ret != null && ret == 0) {
                                            GaodeUtils.getInstance().setUpdate(true);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    logShow("IOException: " + e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });

                // Disposing cuts the link to the location source after the first item, so
                // onComplete may never be logged; it does not cancel the HTTP call, which is not
                // tied to this disposable.
                disposable.dispose();
            }

            @Override
            public void onError(Throwable e) {
                // A failing location source, or an exception thrown in apply, ends here and is
                // only logged; no request is made.
                logShow("onError: " + e);
            }

            @Override
            public void onComplete() {
                logShow("onComplete");
            }
        });

    }

    public void bindPlayService() {
        Intent intent = new Intent(this, PlayService.class);
        // From API 26 a background app must use startForegroundService, and the service must then
        // call startForeground soon or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    //1、各个activity将自己添加到集合中
    public void addActivity(Activity activity) {
        if (activities != null) {
            // 已经存在移除旧任务，加入新任务
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
            activities.add(activity);
        }
    }

    //2、各个activity将自己从集合中移除
    public void removeActivity(Activity activity) {
        // Activities that never call this stay referenced by the list and are finished again by
        // any later finishActivity.
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    //3.遍历集合中的Activity，退出活着的Activity
    public void finishActivity() {
        // finish only asks each activity to close; the entries stay in the list until each
        // activity calls removeActivity.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            activity.finish();
        }
    }

    /**
     * synchronized only guards this read; the field is written once, in onCreate.
     */
    public static synchronized CGenieApplication getInstance() {
        return instance;
    }

    private boolean noShow = false;

    public boolean isNoShow() {
        return noShow;
    }

    public void setNoShow(boolean noShow) {
        this.noShow = noShow;
    }

    private void logShow(String msg) {
        // Every message is logged at error level under the class tag, whatever its severity.
        Log.e(TAG, msg);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, not on real devices, so
        // this line normally never logs.
        logShow("onTerminate");
    }
}
