/*
 * Builds and keeps three Retrofit clients, one each for the general API host, the device host and
 * the update host, and hands out service proxies bound to them. Each init method builds an OkHttp
 * client with 10-second connect and read timeouts, full body logging and a Gson converter, then
 * stores the result in its static field. The matching create method uses that stored client when
 * it is set. Before init has run, it builds a throwaway Retrofit on every call instead, with the
 * same host and converter but OkHttp's default client. Callers such as those using RequestServices
 * should run the init methods first to get the logging and timeout setup.
 */
package com.quavidex.cgenie.httprequest.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpReqManager {

    /**
     * Set by initRetrofit and read by createService; while it is null, createService uses its
     * fallback.
     */
    private static Retrofit retrofit;
    /**
     * Set by initDeviceRetrofit and read by createDeviceService; while it is null,
     * createDeviceService uses its fallback.
     */
    private static Retrofit deviceRetrofit;
    /**
     * Set by initAPkUpdateRetrofit and read by createAPKUpdateService; while it is null,
     * createAPKUpdateService uses its fallback.
     */
    private static Retrofit apkUpdateRetrofit;

    /**
     * Builds a fresh OkHttp builder and Retrofit on each call, so calling it again replaces the
     * stored client rather than reusing it.
     */
    public static void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and the full request and response bodies, file uploads included.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_BASE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same setup as initRetrofit, bound to HOST_URL_DEVICE.
     */
    public static void initDeviceRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        deviceRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_DEVICE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same setup bound to HOST_URL_APKUPDATE, whose value is fixed when HttpUrls is first loaded.
     */
    public static void initAPkUpdateRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        apkUpdateRetrofit = new Retrofit.Builder()
                .baseUrl(HttpUrls.HOST_URL_APKUPDATE)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Returns a proxy for a Retrofit interface against the base host; Retrofit's create rejects an
     * argument that is not an interface.
     */
    public static <T> T createService(Class<T> clazz) {
        if (retrofit != null) {
            return retrofit.create(clazz);
        } else {
            // Fallback path: it has no logging and uses OkHttp's default timeouts, and it is
            // rebuilt on every call until initRetrofit runs.
            return new Retrofit.Builder().baseUrl(HttpUrls.HOST_URL_BASE).addConverterFactory(GsonConverterFactory.create()).build().create(clazz);
        }
    }

    public static <T> T createDeviceService(Class<T> clazz) {
        if (deviceRetrofit != null) {
            return deviceRetrofit.create(clazz);
        } else {
            return new Retrofit.Builder().baseUrl(HttpUrls.HOST_URL_DEVICE).addConverterFactory(GsonConverterFactory.create()).build().create(clazz);
        }
    }

    public static <T> T createAPKUpdateService(Class<T> clazz) {
        if (apkUpdateRetrofit != null) {
            return apkUpdateRetrofit.create(clazz);
        } else {
            return new Retrofit.Builder().baseUrl(HttpUrls.HOST_URL_APKUPDATE).addConverterFactory(GsonConverterFactory.create()).build().create(clazz);
        }
    }
}
