/*
 * Declares the HTTP calls as Retrofit methods. Each method returns a Call of raw ResponseBody, so
 * callers parse the body themselves and must close it once read.
 */
package com.quavidex.cgenie.httprequest.manager;

import java.math.BigDecimal;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RequestServices
{
	/**
	 * Sends the four values as form fields; the BigDecimal coordinates are written with their
	 * toString digits.
	 */
	@FormUrlEncoded
	@POST(HttpUrls.UPDATEDEVICE)
	Call<ResponseBody> updatedevice(@Field("deviceId") String deviceId, @Field("appName") String appName, @Field("lat") BigDecimal lat, @Field("lng") BigDecimal lng);

    /**
     * The description and the file go as separate multipart parts, while username and appinfo go
     * in the query string instead of the body.
     */
    @Multipart
	@POST(HttpUrls.UPLOAD)
	Call<ResponseBody> uploadFile(@Part("description") RequestBody description,
								  @Part MultipartBody.Part file,
								  @Query("username") String username,
								  @Query("appinfo") String appinfo);

	@POST
	Call<ResponseBody> getBanner(@Url String path);

	/**
	 * Resolves against the base URL of whichever client made the proxy, so it reaches the update
	 * host only through createAPKUpdateService.
	 */
	@GET(HttpUrls.URL_APKUPDATE)
	Call<ResponseBody> getApkUpdateMessage();
}
