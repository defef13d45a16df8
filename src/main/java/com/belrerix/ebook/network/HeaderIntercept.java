/*
 * OkHttp interceptor that copies each outgoing request and adds five headers: a nonce, a sign
 * value, the client type, a stored device id and the cached login token.
 */
package com.belrerix.ebook.network;

import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.MD5Tools;
import com.belrerix.ebook.utils.SpUtils;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderIntercept implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Each value is URL-encoded as UTF-8, so characters that a header value cannot carry are
        // escaped before OkHttp sees them.
        builder.addHeader("noncestr", URLEncoder.encode(MD5Tools.getNonceStr(), "utf-8"));
        builder.addHeader("sign", URLEncoder.encode(MD5Tools.getSign(), "utf-8"));
        builder.addHeader("type", URLEncoder.encode("android", "utf-8"));
        builder.addHeader("did", URLEncoder.encode((String) SpUtils.get("did", ""), "utf-8"));
        builder.addHeader("token", URLEncoder.encode(CacheData.getToken(), "utf-8"));
        Request request = builder.build();
        return chain.proceed(request);
    }
}
