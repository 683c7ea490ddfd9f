/*
 * Turns a Retrofit callback with an HttpBaseBean body into onSuccess or onFail, posting each
 * outcome 300 ms later through a Handler on the thread that received the callback. A body with ret
 * 0 is a success; any other ret goes to onFail with the body's msg. An HTTP error, a missing body
 * or a transport failure all give -101.
 */
package com.quavidex.cgenie.httprequest.callback;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.R;
import com.quavidex.cgenie.httprequest.HttpBaseBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends HttpBaseBean> implements Callback<T> {
    private static final String TAG = BaseCallback.class.getSimpleName();

    public abstract void onSuccess(final int ret, final Response<T> response);

    public abstract void onFail(final int ret, final String msg);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull final Response<T> response) {
        // new Handler() binds to the current thread's Looper, which must exist; the 300 ms delay
        // applies to success and failure alike.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    HttpBaseBean result = response.body();
                    // A missing body counts as a failure even when the HTTP status succeeded.
                    if (result != null) {
                        if (result.getRet() == 0) {
                            onSuccess(result.getRet(), response);
                        } else {
                            onFail(result.getRet(), result.getMsg());
                        }
                    } else {
                        logShow("result is null");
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
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Transport failures carry the localized network error text; the Throwable itself
                // is not passed on.
                String networkError = CGenieApplication.getInstance().getResources().getString(R.string.network_error);
                onFail(-101, networkError);
            }
        }, 300);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
