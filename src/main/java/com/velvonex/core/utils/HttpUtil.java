/*
 * Sends a parameter map as a JSON POST body through one shared OkHttp client, and OkHttp delivers
 * the response to the caller's callback on its own thread. Before each send the URL may be moved
 * onto the base address in the system property. The property is read on every call, so it can be
 * set or cleared at run time.
 */
package com.velvonex.core.utils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a parameter map as a JSON body, asynchronously.
 * <p>
 * The system property {@value #BASE_URL_PROPERTY}, unset by default, sends every request to
 * another base address, keeping path and query (for example to the stand-in server on this
 * machine).
 */
public class HttpUtil {

    public static final String BASE_URL_PROPERTY = "velvonex.base.url";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpUtil sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> parameters, Callback callback) {
        RequestBody body = RequestBody.create(JSON, mGson.toJson(parameters));
        Request request = new Request.Builder().url(target(url)).post(body).build();
        mClient.newCall(request).enqueue(callback);
    }

    private static String target(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.get(url);
        String query = httpUrl.encodedQuery();
        return base + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }
}
