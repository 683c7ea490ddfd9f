/*
 * Handles a raw Retrofit body. After a 300 ms Handler delay it reads the body as text and parses
 * it with Gson into HttpBaseBean. It calls onSuccess with the parsed bean when ret is 0, and
 * onFail with ret and msg otherwise. Every other outcome reaches onFail with -101: an HTTP error,
 * a missing or empty body, unreadable or non-JSON text, or a transport failure. Unlike
 * BaseCallback, subclasses receive the parsed bean rather than the Response, so only
 * HttpBaseBean's fields are parsed.
 */
package com.quavidex.cgenie.httprequest.callback;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.httprequest.HttpBaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class StringCallback implements Callback<ResponseBody> {
    private static final String TAG = StringCallback.class.getSimpleName();

    public abstract void onSuccess(final int ret, HttpBaseBean result);

    public abstract void onFail(final int ret, final String msg);

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
        // The Handler uses the Looper of the thread running onResponse, and all reading and
        // parsing happen inside the delayed task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            // string() reads the whole body and closes it, so it can be read only
                            // once. An IOException while reading, or a body that is not JSON, is
                            // reported as -101.
                            String result = body.string();
                            // The empty string is rejected before Gson, which would otherwise
                            // return null for it.
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                HttpBaseBean baseBean = gson.fromJson(result, HttpBaseBean.class);
                                // Gson also returns null for a body that is the JSON literal null.
                                if (baseBean != null) {
                                    if (baseBean.getRet() == 0) {
                                        onSuccess(baseBean.getRet(), baseBean);
                                    } else {
                                        onFail(baseBean.getRet(), baseBean.getMsg());
                                    }
                                } else {
                                    logShow("baseBean is null");
                                    onFail(-101, "");
                                }
                            } else {
                                logShow("result is null");
                                onFail(-101, "");
                            }
                        } catch (IOException | JsonParseException e) {
                            logShow("IOException: " + e);
                            onFail(-101, "");
                        }
                    } else {
                        logShow("body is null");
                        onFail(-101, "");
                    }
                } else {
                    logShow("response isn't successful");
                    onFail(-101, "");
                }
            }
        }, 300);
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        // The Throwable is logged here before the delay, because the delayed task reports only the
        // network error text.
        Log.e(TAG, "onFailure: " + t);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String networkError = CGenieApplication.getInstance().getResources().getString(R.string.network_error);
                onFail(-101, networkError);
            }
        }, 300);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
