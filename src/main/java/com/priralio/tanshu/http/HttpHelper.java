/*
 * Builds Retrofit service proxies. Each getApiService call creates its own OkHttpClient and
 * Retrofit instance, so services do not share connections or settings. logLevel is read when a
 * client is built, so a change to it affects only services created afterwards.
 */
package com.priralio.tanshu.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpHelper {

    /**
     * Defaults to NONE, so nothing is logged unless this is set before services are created.
     */
    public static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;

    public static <T> T getApiService(Class<T> serviceClass, String baseUrl) {
        // Retrofit requires the base URL to end with "/", which HttpConfig.HOST does.
        Retrofit retrofit = new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    public static <T> T getApiService(Class<T> serviceClass) {
        // HttpConfig.HOST is read at each call, so reassigning it changes the target of services
        // built later.
        return getApiService(serviceClass, HttpConfig.HOST);
    }

    public static ApiService getApiService() {
        return getApiService(ApiService.class);
    }

    public static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connection failures are retried, and connect, read and write timeouts are each 120
        // seconds.
        builder.retryOnConnectionFailure(true)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(HttpConfig.getHeaderInterceptor());
        return builder.build();
    }


    public static Interceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(

                message -> Log.d("OkHttp", message));

        httpLoggingInterceptor.setLevel(logLevel);
        return httpLoggingInterceptor;
    }

}
