package com.valrinor.weatherforecast2018.services;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.valrinor.weatherforecast2018.core.models.GeoPlace;
import com.valrinor.weatherforecast2018.utils.CityCache;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends JobIntentService {

    /**
     * Holds the receiver from the last handled intent; sendResult drops the result when it is
     * still null.
     */
    protected ResultReceiver resultReceiver;

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void sendResult(int resultCode, String message) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // The key and the codes (0 for an address, 1 for none) must match what
            // LocationService.LocationResultReceiver reads.
            bundle.putString("com.valrinor.weatherforecast2018.RESULT_DATA_KEY", message);
            resultReceiver.send(resultCode, bundle);
        }
    }

    public static void start(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class; WidgetService uses 9997, so
        // this id must stay distinct.
        JobIntentService.enqueueWork(context, FetchAddressIntentService.class, 9998, intent);
    }

    /**
     * Sends the cached place for the location, or a failure result if none is cached.
     */
    private void sendFallbackAddress(Location location) {
        // Rounds to at most four decimals and drops trailing zeros, e.g. 21.028511 gives "21.0285"
        // and 105.80 gives "105.8". The cache lookup and the save in onHandleWork must use the
        // same pattern, or the keys never match.
        final DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace place = CityCache.getCachedPlace(this, decimalFormat.format(location.getLatitude()), decimalFormat.format(location.getLongitude()));
        if (place != null) {
            // With GPS off the short name is sent, with GPS on the full one, the same choice as
            // for a fresh Geocoder result.
            if (!WeatherUtils.isGpsEnabled(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            sendResult(1, "No address found");
        }
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends the address to the
     * result receiver and caches it. Otherwise falls back to a cached place.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("FetchAddressIntentService");
        // A missing location extra makes location null; the inner catch then calls
        // sendFallbackAddress, which throws too, and the outer catch swallows it, so no result is
        // sent.
        if (intent == null) {
            return;
        }
        try {
            Location location = (Location) intent.getParcelableExtra("com.valrinor.weatherforecast2018.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // The receiver is read before the Geocoder call, so the fallback path can still
                // reply to this intent's caller.
                resultReceiver = intent.getParcelableExtra("com.valrinor.weatherforecast2018.RECEIVER");

                List<Address> addresses = null;
                try {
                    // Only the first match is used, so one result is enough.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            // Get just a single address.
                            1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                }

                final DecimalFormat decimalFormat = new DecimalFormat("#.####");
                // Both an I/O or argument failure (addresses stays null) and an empty match list
                // fall back to the cache.
                if (addresses == null || addresses.size() == 0) {
                    sendFallbackAddress(location);
                } else {
                    // If an address is found, read it into resultMessage
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> addressShortFragments = new ArrayList<>();

                    try {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }
                    // Short form keeps the last two fragments, e.g. [a, b, c] gives "b, c". With
                    // two or fewer fragments it is the empty string, which LocationService treats
                    // as "no address" and resolves through ReverseGeocoder.
                    if (addressFragments.size() > 2) {
                        addressShortFragments.add(addressFragments.get(addressFragments.size() - 2));
                        addressShortFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }
                    String fullAddress = TextUtils.join(", ", addressFragments);
                    String shortAddress = TextUtils.join(", ", addressShortFragments);
                    if (!WeatherUtils.isGpsEnabled(this)) {
                        sendResult(0, shortAddress);
                    } else {
                        sendResult(0, fullAddress);
                    }

                    // Saving runs after the result is sent, so the receiver already has the
                    // address if saving throws.
                    GeoPlace place = new GeoPlace();
                    place.latitude = decimalFormat.format(location.getLatitude());
                    place.longitude = decimalFormat.format(location.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = shortAddress;
                    CityCache.savePlace(this, place);
                }
            } catch (Exception e) {
                sendFallbackAddress(location);
            }
        } catch (Exception e) {
        }
    }
}
