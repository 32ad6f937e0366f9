/*
 * Runs a place-name search through the network layer and hands the parsed ResultSearch, or an
 * error, to a SearchCallback tagged with the query that produced it. The query field always holds
 * the newest search, so answers to older searches are still delivered but no longer clear the
 * searching flag or the timeout. A 10-second Handler timeout cancels every request tagged
 * "SEARCH_ADDRESS" and reports an error for the newest query.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import android.os.Handler;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.data.remote.HttpRequest;
import com.valrinor.weatherforecast2018.data.remote.ResponseCallback;
import com.valrinor.weatherforecast2018.data.remote.SearchCallback;
import com.valrinor.weatherforecast2018.data.remote.UrlBuilder;
import com.valrinor.weatherforecast2018.interfaces.search.models.ResultSearch;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.utility.DebugLog;

public class PlaceSearcher {
    private final SearchCallback callback;
    private volatile boolean searching = false;
    /**
     * Latest query passed to search; both the timeout's error and the staleness check in the
     * response use it.
     */
    private String query = "";
    private Handler handler;

    public PlaceSearcher(SearchCallback callback) {
        this.callback = callback;
    }

    public void search(final String query) {
        this.query = query;
        searching = true;
        HttpRequest request = new HttpRequest();
        // The callback's query is this call's parameter, which shadows the field, so each result
        // is reported under the text that was searched.
        request.get(UrlBuilder.searchUrl(query), "SEARCH_ADDRESS", true, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Also created here in case no Handler exists yet; either way it binds to the
                // Looper of the thread that first creates it.
                if (handler == null) {
                    handler = new Handler();
                }
                // Only the newest search's answer ends the wait and its timeout.
                if (query.equals(PlaceSearcher.this.query)) {
                    searching = false;
                    handler.removeCallbacks(searchTimeout);
                }

                if (response instanceof Exception) {
                    if (callback != null) {
                        callback.onError(query, "");
                    }
                    return;
                }

                String resultString = String.valueOf(response);
                DebugLog.logd("resultString:\n" + resultString);
                try {
                    ResultSearch resultSearch = GsonUtils.parseObject(resultString, ResultSearch.class);
                    if (callback != null) {
                        if (resultSearch != null) {
                            callback.onSuccess(query, resultSearch);
                        } else {
                            callback.onError(query, "");
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    if (callback != null) {
                        callback.onError(query, "");
                    }
                }
            }
        });
        if (handler == null) {
            handler = new Handler();
        }
        // Each new search restarts the single 10-second window, so the timeout measures from the
        // latest search.
        handler.removeCallbacks(searchTimeout);
        handler.postDelayed(searchTimeout, 10000L);
    }

    Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            // Cancelling by tag drops every outstanding search, not just the newest one.
            if (searching) {
                DebugLog.loge("Cancel search location");
                AppBase.getInstance().getRequestQueue().cancelAll("SEARCH_ADDRESS");
                if (callback != null) {
                    callback.onError(query, "");
                }
            }
        }
    };

}
