/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served by any registry): a small
 * working replacement over OkHttp; the entry point.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
