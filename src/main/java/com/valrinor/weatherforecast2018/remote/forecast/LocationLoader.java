/*
 * Resolves the device's current address from a network lookup that needs an API key, and stores it
 * as the current address before reporting its id through the LocationCallback. fetchLocation is
 * the entry point: with no stored key it detours through fetchApiKey, which saves the fetched key
 * and calls fetchLocation again. A failed or unusable address response triggers one key refresh,
 * and apiKeyRequested stops that from looping. Each request arms a 10-second Handler timeout that
 * cancels the request by its queue tag and reports an error, but only while the matching loading
 * flag is still set.
 */
package com.valrinor.weatherforecast2018.remote.forecast;

import android.content.Context;
import android.os.Handler;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.data.remote.HttpRequest;
import com.valrinor.weatherforecast2018.data.remote.LocationCallback;
import com.valrinor.weatherforecast2018.data.remote.ResponseCallback;
import com.valrinor.weatherforecast2018.data.remote.UrlBuilder;
import com.valrinor.weatherforecast2018.utils.GsonUtils;
import com.utility.DebugLog;

public class LocationLoader {

    /**
     * Receives every outcome; each path null-checks it, so a null callback silently drops results.
     */
    private LocationCallback callback;
    /**
     * Set on the first key request and never reset, so each instance asks for a key at most once;
     * later needs for a key go straight to onError.
     */
    private boolean apiKeyRequested = false;
    /**
     * Set only by fetchLocation, and read by the timeout runnables because they have no
     * parameters; a timeout before any fetchLocation call reports an empty message.
     */
    private Context context;

    /**
     * Public progress flags, written from response callbacks and timeouts; the timeouts read
     * keyLoading and networkLoading to tell whether their request is still pending.
     */
    public volatile boolean loading = false;
    public volatile boolean keyLoading = false;
    public volatile boolean networkLoading = false;

    public LocationLoader(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds "city, country"; trim strips outer spaces, so an empty country leaves "city," with
     * the comma.
     */
    private String formatAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        builder.append(address.city);
        builder.append(", ");
        builder.append(address.country);
        return builder.toString().trim();
    }

    private Handler handler;

    /**
     * A response clears networkLoading but never removes this runnable, so the flag check is what
     * makes a late timeout do nothing after an answer.
     */
    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (networkLoading) {
                loading = false;
                DebugLog.loge("Cancel get location from network");
                AppBase.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (callback != null) {
                    callback.onError(context != null ?  context.getString(R.string.lbl_location_not_found) : "");
                }
            }
        }
    };

    /**
     * A second key request within this instance's lifetime ends with onError instead of a network
     * call.
     */
    private void fetchApiKey(final Context context) {
        if (apiKeyRequested) {
            if (callback != null) {
                callback.onError(context.getString(R.string.lbl_location_not_found));
            }
            return;
        }
        apiKeyRequested = true;
        loading = true;
        keyLoading = true;
        HttpRequest request = new HttpRequest();
        // A stored key ends the chain through fetchLocation, which now takes the request branch;
        // an exception response or an empty body ends it with onError.
        request.get(UrlBuilder.apiKeyUrl(), "GET_API_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                loading = false;
                keyLoading = false;
                if (response instanceof Exception) {
                    if (callback != null) {
                        callback.onError(context.getString(R.string.lbl_location_not_found));
                    }
                } else {
                    String resultString;
                    try {
                        resultString = String.valueOf(response);
                        if (!resultString.isEmpty()) {
                            // Save this key
                            AppPreferences.setApiKey(context, resultString);
                            // Process next step
                            fetchLocation(context);
                        } else {
                            // Key not found, call error
                            if (callback != null) {
                                callback.onError(context.getString(R.string.lbl_location_not_found));
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                        // Key not found, call error
                        if (callback != null) {
                            callback.onError(context.getString(R.string.lbl_location_not_found));
                        }
                    }
                }
            }
        });
        // The Handler is made lazily on the first call, so it binds to that calling thread's
        // Looper, which must exist.
        if (apiKeyHandler == null) {
            apiKeyHandler = new Handler();
        }
        // Removing first keeps only one pending timeout for the newest key request.
        apiKeyHandler.removeCallbacks(apiKeyTimeout);
        apiKeyHandler.postDelayed(apiKeyTimeout, 10000L);
    }

    private Handler apiKeyHandler;

    Runnable apiKeyTimeout = new Runnable() {
        @Override
        public void run() {
            if (keyLoading) {
                loading = false;
                DebugLog.loge("Cancel get API key");
                AppBase.getInstance().getRequestQueue().cancelAll("GET_API_KEY");
                if (callback != null) {
                    callback.onError(context != null ?  context.getString(R.string.lbl_location_not_found) : "");
                }
            }
        }
    };

    /**
     * Keeps the context for the timeout runnables before branching.
     */
    public void fetchLocation(final Context context) {
        this.context = context;
        final String apiKey = AppPreferences.getApiKey(context);
        if (apiKey.isEmpty()) {
            // Start fetching api key
            fetchApiKey(context);
            return;
        }
        loading = true;
        networkLoading = true;
        HttpRequest request = new HttpRequest();
        // The fixed tag lets networkTimeout cancel this request through the shared request queue.
        request.getCached(UrlBuilder.addressUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", false, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                boolean status = false;
                networkLoading = false;
                loading = false;
                if (response instanceof Exception) {
                    if (callback != null) {
                        callback.onError(context.getString(R.string.lbl_location_not_found));
                    }
                } else {
                    String resultString = String.valueOf(response);
                    Address address = null;
                    try {
                        if (!resultString.isEmpty()) {
                            address = GsonUtils.parseObject(resultString, Address.class);
                            // A latitude or longitude of exactly 0.0 counts as no fix, and so does
                            // a parse failure, which leaves status false.
                            if (address != null && address.latitude != 0.0 && address.longitude != 0.0) {
                                address.formattedAddress = formatAddress(address);
                                status = true;
                            }
                        }
                    } catch (Exception e) {
                        // ignored, handled below as a failed lookup
                    }

                    if (status) {
                        // The address is saved first, then read back so the callback gets the
                        // stored entry's id rather than data from the response.
                        AppDataStore.updateCurrentAddress(context, address.formattedAddress, address.country, address.country_code, address.latitude, address.longitude, true);
                        if (callback != null) {
                            // getting current address id
                            Address currentAddress = AppDataStore.getCurrentAddress(context);
                            if (currentAddress != null) {
                                callback.onSuccess(currentAddress.id);
                            } else {
                                callback.onError(context.getString(R.string.lbl_location_not_found));
                            }
                        }
                    } else {
                        // An unusable answer may come from a stale key, so one new key is fetched,
                        // and a successful fetch retries this lookup.
                        if (!apiKeyRequested) {
                            fetchApiKey(context);
                        } else {
                            if (callback != null) {
                                callback.onError(context.getString(R.string.lbl_location_not_found));
                            }
                        }
                    }
                }
            }
        });

        // The response does not cancel this timeout; networkLoading going false is what disarms
        // it.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(networkTimeout);
        handler.postDelayed(networkTimeout, 10000L);
    }
}
