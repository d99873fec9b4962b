/*
 * Process-wide holder of the HTTP stack. getInstance lazily builds one HttpManager, whose
 * constructor prepares an OkHttp client and a Retrofit builder. getCommonApiService turns that
 * builder into a Retrofit instance the first time it is asked and wraps the generated CommonApi.
 * clear drops the singleton, so the next getInstance builds fresh clients and services.
 */
package com.hl.http;

import com.hl.http.api.AppApiService;
import com.hl.http.api.CommonApi;
import com.hl.http.api.CommonApiService;
import com.hl.http.api.LoginApiService;
import com.hl.http.converter.JsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile HttpManager instance;
    private OkHttpClient okHttpClient;
    private OkHttpClient jsonOkHttpClient;
    private Retrofit.Builder retrofit;

    private LoginApiService loginApiService;
    private CommonApiService commonApiService;
    private AppApiService appApiService;


    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    public HttpManager() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Two-minute read timeout; only request and response headers are logged, not bodies.
        okHttpClient = builder
                .readTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
                )
                .build();

        // Retrofit consults converter factories in the order added, so JsonConverterFactory gets
        // first chance, scalars then handle String and primitive types, and Gson takes the rest.
        retrofit = new Retrofit.Builder()
                .baseUrl(HttpConstant.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())//转换为String类型
                .addConverterFactory(GsonConverterFactory.create());

    }

    public CommonApiService getCommonApiService() {
        if (commonApiService == null) {
            synchronized (this) {
                if (commonApiService == null) {
                    // Built once under the instance lock; later calls reuse the same service.
                    Retrofit retro = retrofit.baseUrl(HttpConstant.BASE_URL).client(okHttpClient).build();
                    commonApiService = new CommonApiService(retro.create(CommonApi.class));
                }
            }
        }
        return commonApiService;
    }
}
