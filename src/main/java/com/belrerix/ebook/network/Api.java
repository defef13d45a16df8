/*
 * Builds one ApiService on first use and hands out that same instance afterwards.
 */
package com.belrerix.ebook.network;

public class Api {
    public static final String DEBUG_URL = "http://api.example/";
    public static final String BASE_URL = "http://192.168.2.193:8080";
    public static ApiService defaultService;

    public static ApiService getDefaultService() {
        if (defaultService == null) {
            // The api.url system property overrides DEBUG_URL; BASE_URL is not read here.
            defaultService = RxRetrofit.getRetrofit(System.getProperty("api.url", DEBUG_URL)).create(ApiService.class);
        }
        return defaultService;
    }
}
