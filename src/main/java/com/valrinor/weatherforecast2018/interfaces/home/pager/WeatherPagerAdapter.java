/*
 * Feeds the address pager with one WeatherPageFragment per page and keeps one WeatherView per
 * address id in a map shared with the pages. With more than one address it adds two extra pages, a
 * copy of the last address before the first and a copy of the first after the last, so the pager
 * appears to wrap around. Fragments are built once, in the constructor; getItem hands them out
 * after making sure the page's view exists, and reloadData pauses every view before refreshing or
 * creating the one for a page.
 */
package com.valrinor.weatherforecast2018.interfaces.home.pager;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherPageFragment;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Keyed by plain address id, without the first_/last_ prefixes the fragments carry.
     */
    private Map<String, WeatherView> weatherViews;
    private List<Address> addresses;
    private WeatherFragmentListener listener;
    private List<String> addressIds = new ArrayList<>();
    private SparseArray<WeatherPageFragment> fragments = new SparseArray<>();

    public WeatherPagerAdapter(FragmentManager supportFragmentManager, Context context,
                               List<Address> addresses, Map<String, WeatherView> weatherViews,
                               WeatherFragmentListener listener) {
        super(supportFragmentManager);
        this.context = context;
        this.weatherViews = weatherViews;
        this.addresses = addresses;
        this.listener = listener;
        // A null list is treated as empty, giving zero pages.
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        // Ids must be loaded first, since loadFragments maps positions through getAddressId.
        loadAddressIds();
        loadFragments();
    }

    /**
     * Pauses every cached view; any exception ends the loop without being reported.
     */
    private void stopAllViews() {
        try {
            for (Map.Entry<String, WeatherView> entry : weatherViews.entrySet()) {
                if (weatherViews.get(entry.getKey()) != null) {
                    weatherViews.get(entry.getKey()).onPause();
                }
            }
        } catch (Exception e) {

        }
    }

    private void createWeatherView(int position) {
        // Does nothing for an empty id or an address that already has a view, so each address gets
        // at most one view here.
        if (!getAddressId(position).isEmpty() && !weatherViews.containsKey(getAddressId(position))) {
            DebugLog.logd("CreateWeatherDetails: " + position);
            WeatherView weatherView = new WeatherView(context, listener);
            weatherView.load(position, getAddressId(position));
            weatherView.setFragmentListener(listener);
            if (WeatherUtils.addressCount >= 4) {
                weatherView.setLockAddressVisible(true);
            } else {
                weatherView.setLockAddressVisible(false);
            }
            weatherViews.put(getAddressId(position), weatherView);
        }
    }

    private void loadAddressIds() {
        addressIds.clear();
        for (int i = 0; i < addresses.size(); i++) {
            addressIds.add(addresses.get(i).id);
        }
    }

    /**
     * Prefixes mark the edge pages: with ids A, B and C the five pages get "first_C", "A", "B",
     * "C" and "last_A"; a single address keeps its plain id.
     */
    private void loadFragments() {
        fragments.clear();
        for (int i = 0; i < getCount(); i++) {
            String newId = getAddressId(i);
            if (getCount() > 1) {
                if (i == 0) {
                    newId = "first_" + newId;
                }
                if (i == getCount() - 1) {
                    newId = "last_" + newId;
                }
            }
            WeatherPageFragment wf = WeatherPageFragment.newInstance(newId, i);
            fragments.put(i, wf);
        }
    }

    public void setWeatherViews(Map<String, WeatherView> weatherViews) {
        this.weatherViews = weatherViews;
    }

    @Override
    public int getCount() {
        // Add 1 fake holder before and one more after for infinite pager.
        int count = addresses.size();
        // Three addresses give five pages, one address gives one page.
        if (addresses.size() > 1) {
            count = addresses.size() + 2;
        }
        return count;
    }

    /**
     * If building the view or fetching the fragment throws, an empty-id fragment is returned,
     * which attaches no view.
     */
    @Override
    public Fragment getItem(int pos) {
        try {
            createWeatherView(pos);
            WeatherPageFragment wf = fragments.get(pos);
            return wf;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        WeatherPageFragment wf = WeatherPageFragment.newInstance("", 0);
        return wf;
    }

    /**
     * Maps a pager position to an address index: with three ids, position 0 gives index 2,
     * positions 1 to 3 give 0 to 2, and position 4 keeps index 0. With one id every non-negative
     * position gives that id; an empty list or a negative position returns an empty string.
     */
    public String getAddressId(int position) {
        try {
            int highest = addressIds.size();
            int index = 0;
            if (highest > 1) {
                if (position == 0) {
                    index = highest - 1;
                } else if (position != highest + 1) {
                    index = position - 1;
                }
            }
            if (index < addressIds.size() && position >= 0)
                return addressIds.get(index);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Counts real addresses only, without the two extra wrap-around pages.
     */
    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * Pauses all views first, then either gives the page's existing view this position and
     * refreshes it, or creates the view if none exists yet.
     */
    public void reloadData(final int position) {
        DebugLog.logd("reloadData: " + position);
        stopAllViews();
        if (weatherViews.containsKey(getAddressId(position))) {
            weatherViews.get(getAddressId(position)).setPosition(position);
            weatherViews.get(getAddressId(position)).refreshWeather();
        } else {
            createWeatherView(position);
        }
    }
}
