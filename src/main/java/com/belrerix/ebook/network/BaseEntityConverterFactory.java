/*
 * Retrofit converter factory that handles only BaseEntity return types. It parses the body into a
 * JSON tree, strips data unless code is 1, then lets Gson build the typed object.
 */
package com.belrerix.ebook.network;

import com.belrerix.ebook.bean.BaseEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把响应JSON解析为 BaseEntity<...>；code不为1时丢弃data，只保留code和msg
 */
public class BaseEntityConverterFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static BaseEntityConverterFactory create() {
        return new BaseEntityConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory declines the type, so a later factory can
        // convert it.
        if (getRawType(type) != BaseEntity.class) {
            return null;
        }
        return (Converter<ResponseBody, Object>) body -> {
            try {
                JsonObject json = JsonParser.parseReader(body.charStream()).getAsJsonObject();
                // Removing data first stops Gson failing on an error reply whose data has another
                // shape than T, e.g. code 0 with data as an empty string when T is an object.
                if (!json.has("code") || json.get("code").getAsInt() != 1) {
                    json.remove("data");
                }
                return gson.fromJson(json, type);
            } finally {
                body.close();
            }
        };
    }
}
