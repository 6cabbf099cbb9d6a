/*
 * Volley GET request that parses JSON into the caller's Type and writes its own cache entry.
 * Volley calls setRequestQueue from RequestQueue.add, so setManuallyRefresh must be called before
 * add or it has no effect. parseNetworkResponse builds the entry on a network thread. Because that
 * entry is stale at once, a cache hit makes the listener fire twice, first with cached data and
 * then with fresh data.
 */
package com.brabevel.mobile.doctorclient.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brabevel.mobile.doctorclient.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * GET 请求，用 Gson 把返回的 JSON 解析成 type。忽略服务器的缓存头，自己生成缓存项：
 * 可缓存的请求先返回缓存内容，随后仍从网络刷新一次（缓存保留一天）。
 * 手动刷新（setManuallyRefresh(true)）加入队列时先删掉这条缓存，只走网络。
 */
public class GsonIgnoreCacheHeadersRequest<T> extends Request<T> {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long CACHE_TTL = 24 * 60 * 60 * 1000L;

    private final Type mType;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;
    private boolean mManuallyRefresh;

    public GsonIgnoreCacheHeadersRequest(String url, Type type, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mType = type;
        mHeaders = headers;
        mListener = listener;
    }

    public void setManuallyRefresh(boolean manuallyRefresh) {
        mManuallyRefresh = manuallyRefresh;
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // RequestQueue.add 时调用：手动刷新不读缓存，结果仍写回缓存
        if (mManuallyRefresh && requestQueue != null) {
            // Removal happens before the request reaches Volley's cache dispatcher, so that
            // dispatcher finds no entry and sends the request to the network.
            requestQueue.getCache().remove(getCacheKey());
        }
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and UTF-8 is used when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GsonUtils.fromJson(json, mType);
            long now = System.currentTimeMillis();
            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
            entry.serverDate = now;
            // A softTtl equal to now marks the entry stale at once, so Volley delivers it and
            // still refreshes from the network; a ttl one day ahead means older entries skip the
            // cache entirely.
            entry.softTtl = now;
            entry.ttl = now + CACHE_TTL;
            return Response.success(result, entry);
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON, reaches the error listener as a
            // ParseError; an empty body parses to a null result that is delivered as a success.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
