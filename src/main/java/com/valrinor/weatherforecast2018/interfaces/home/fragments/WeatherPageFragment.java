/*
 * Hosts one page of the address pager by reading an address id and page position from its
 * arguments, then placing a WeatherView for that id into its details container. Views are cached
 * in the MainScreen activity's map, so a recreated page reuses and re-parents the existing view
 * instead of building a new one. Ids prefixed with "first_" or "last_" mark the two edge pages;
 * the prefix is stripped before loading data but kept as the cache key. onResume resumes the view
 * and onStop pauses it.
 */
package com.valrinor.weatherforecast2018.interfaces.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseFragment;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

public class WeatherPageFragment extends BaseFragment {
    private WeatherView weatherView;
    private View rootView;
    private FrameLayout detailsContainer;
    private int position = 0;
    private String addressId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_address, container, false);
        return rootView;
    }

    /**
     * Arguments are the only route for the id and position into the fragment, and onCreate reads
     * them back, so a fragment built without this factory fails there on null arguments.
     */
    public static WeatherPageFragment newInstance(String addressId, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("address_id", addressId);
        bundle.putInt("position", position);
        WeatherPageFragment wf = new WeatherPageFragment();
        wf.setArguments(bundle);
        return wf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressId = getArguments().getString("address_id");
        position = getArguments().getInt("position");
        new Handler();
    }

    /**
     * Builds a fresh view, loads it with the unprefixed id and registers it in the activity's map
     * under the prefixed id, which is the key attachWeatherView looks up next time. The context
     * must be a MainScreen or the cast throws.
     */
    private void createWeatherView(int position) {
        DebugLog.loge("position: " + position);
        Context context = getContext();
        MainScreen activity = ((MainScreen) getContext());
        activity.asHomeCallbacks();
        WeatherView wv = new WeatherView(context, activity);
        wv.load(position, stripPrefix(addressId));
        // The lock-address control is shown only once the shared address count reaches four:
        // hidden with three addresses, shown with four.
        if (WeatherUtils.addressCount >= 4) {
            wv.setLockAddressVisible(true);
        } else {
            wv.setLockAddressVisible(false);
        }
        ((MainScreen) getContext()).addWeatherView(addressId, wv);
        weatherView = wv;
    }

    /**
     * Removes every "first_" and "last_" occurrence, so "last_42" becomes "42"; plain ids pass
     * through unchanged.
     */
    private String stripPrefix(String address) {
        return address.replaceAll("first\\_", "").replaceAll("last\\_", "");
    }

    @Override
    public void onDestroyView() {
        // Emptying the container frees the shared WeatherView from this page, so another page
        // instance can add it later.
        if (detailsContainer != null) {
            detailsContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (weatherView != null) {
            weatherView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (weatherView != null) {
            weatherView.onPause();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachWeatherView(view);
    }

    protected void attachWeatherView(View rootView) {
        DebugLog.logd("address_id: " + addressId);
        detailsContainer = rootView.findViewById(R.id.fr_weather_details);
        if (getBaseActivity() instanceof MainScreen && !addressId.isEmpty()) {
            // A View can have only one parent and ViewGroup.addView throws otherwise, so a cached
            // view still attached elsewhere is first removed from that parent.
            if (((MainScreen) getContext()).getWeatherViews().containsKey(addressId)) {
                weatherView = (WeatherView) ((MainScreen) getContext()).getWeatherViews().get(addressId);
                if (weatherView.getParent() != null) {
                    DebugLog.logd("PARENT VIEW EXIST");
                    ((ViewGroup) weatherView.getParent()).removeView(weatherView);
                }
            } else {
                createWeatherView(position);
            }
            detailsContainer.removeAllViews();
            detailsContainer.addView(weatherView);
        }
        // Edge pages get extra handling: the last page refreshes its weather and is marked as a
        // clone page, and both edge pages update ad visibility.
        if (addressId.contains("last_")) {
            weatherView.refreshWeather();
            weatherView.setClonePage(true);
            weatherView.updateAdsVisibility();
        }
        if (addressId.contains("first_")) {
            weatherView.updateAdsVisibility();
        }
    }
}
