/*
 * Builds a Retrofit instance on an OkHttp client with fixed timeouts, a disk cache, the
 * request-header interceptor and a logger. The logger turns escaped unicode sequences back into
 * characters before writing to Logcat.
 */
package com.belrerix.ebook.network;

import android.util.Log;

import com.belrerix.ebook.BaseApplication;
import com.belrerix.ebook.BuildConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RxRetrofit {
    private static final int CONNECT_TIME_OUT = 10;
    private static final int READ_TIME_OUT = 10;

    /**
     * Replaced on every getRetrofit call, and a new client and cache are built each time.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> Log.e("message",unicodeToUTF_8(s)));
        // Bodies are logged only in debug builds; release builds log nothing.
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        File cacheFile = new File(BaseApplication.appContext.getCacheDir(), "cache");
        // 1024 * 1024 * 100 = 104857600 bytes, kept in the app's cache directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(RxRetrofit.READ_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(RxRetrofit.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new HeaderIntercept())
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(BaseEntityConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

        return retrofit;
    }

    /**
     * unicode 转UTF-8
     */
    private static String unicodeToUTF_8(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i;
        int pos = 0;
        int len = str.length();
        while (pos < len) {
            char ch = str.charAt(pos);
            //反斜杠u加四位十六进制的转义序列解码为对应字符
            if ((pos + 6 <= len) && (ch == '\\') && (str.charAt(pos + 1) == 'u')) {
                String strHex = str.substring(pos + 2, pos + 6);
                try {
                    i = Integer.parseInt(strHex, 16);
                    sb.append((char) i);
                } catch (NumberFormatException e) {
                    e.fillInStackTrace();
                }
                pos = pos + 6;
            } else {
                sb.append(str.charAt(pos++));
            }
        }
        return sb.toString();
    }


}
