/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served by any registry): a small
 * working replacement over OkHttp; a failed request.
 */
package com.androidnetworking.error;

/**
 * Unlike the library's ANError, this one has no error code or error body.
 */
public class ANError extends Exception {
    private final String errorDetail;

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
