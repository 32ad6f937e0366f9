/*
 * Sends a GET through the shared Volley queue and hands its outcome to one ResponseCallback: the
 * body on success, the VolleyError on failure. getCached first looks for the address in Volley's
 * disk cache. On a hit it answers from there without sending anything, and on a miss it falls back
 * to get.
 */
package com.valrinor.weatherforecast2018.data.remote;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrinor.weatherforecast2018.AppBase;

import java.nio.charset.StandardCharsets;

/**
 * GET requests through the app's Volley queue, tagged so that callers can cancel them with
 * AppBase.getRequestQueue().cancelAll(tag). The answer reaches the callback on the main thread.
 */
public class HttpRequest {

    /**
     * @param shouldCache whether Volley keeps the answer in its disk cache
     */
    public void get(String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error goes to the same onResponse, so callbacks tell failure from success by
                // checking whether they got a String.
                callback.onResponse(error);
            }
        });
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        AppBase.getInstance().getRequestQueue().add(request);
    }

    /**
     * Answers from Volley's cache when it holds this address; otherwise as get.
     */
    public void getCached(String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        RequestQueue queue = AppBase.getInstance().getRequestQueue();
        Cache.Entry entry = queue.getCache().get(url);
        if (entry == null) {
            get(url, tag, shouldCache, callback);
            return;
        }
        // The stored bytes are read as UTF-8 whatever charset the response declared. On this path
        // tag and shouldCache play no part.
        final String body = new String(entry.data, StandardCharsets.UTF_8);
        // Posted rather than called directly, so a cached answer also arrives later on the main
        // thread, as a network answer would, and never before getCached returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }
}
