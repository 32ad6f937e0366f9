/*
 * Takes either a String body or an Exception, so callers check the type before use.
 */
package com.valrinor.weatherforecast2018.data.remote;

/**
 * Receives the answer of an HttpRequest on the main thread: the body as a String, or the
 * Exception the request failed with.
 */
public interface ResponseCallback {
    void onResponse(Object response);
}
