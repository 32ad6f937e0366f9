/*
 * Drives the location search in two stages. onQueryChanged feeds a debounced stream, and a query
 * that survives it becomes lastQuery and is looked up in AppDataStore; the view gets up to 50
 * matches through showAddresses. An empty local result, or an explicit searchRemote call, sends
 * the query to PlaceSearcher. PlaceSearcher answers through onSuccess or onError, and answers for
 * anything but lastQuery are dropped. On success the places are cached under the query, and the
 * store is searched again for showSearchResults.
 */
package com.valrinor.weatherforecast2018.interfaces.search;

import android.content.Context;
import android.os.Handler;

import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.location.SearchAddress;
import com.valrinor.weatherforecast2018.core.models.location.SearchAddressEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.data.remote.SearchCallback;
import com.valrinor.weatherforecast2018.remote.forecast.PlaceSearcher;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.interfaces.search.models.Location;
import com.valrinor.weatherforecast2018.interfaces.search.models.ResultSearch;
import com.valrinor.weatherforecast2018.base.BasePresenter;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationPresenter extends BasePresenter<SearchResultsView> implements SearchCallback {
    private PlaceSearcher repository;
    /**
     * This field is null after detach, so onQueryChanged must not be called once the presenter is
     * detached.
     */
    private     PublishProcessor<String> queryProcessor;

    /**
     * The only query whose remote answers are shown. It is written only by the debounced
     * subscriber, not by searchRemote.
     */
    private  String lastQuery;
    private Context context;


    public SearchLocationPresenter(Context context) {
        this.context = context;
        setup();
    }

    private void setupDebounce() {
        queryProcessor = PublishProcessor.create();
        // A value passes only after 600 ms without a newer one. For example, "Par" followed 200 ms
        // later by "Pari" emits only "Pari", 600 ms after the second keystroke. observeOn puts the
        // consumer on the main thread, where it touches the view.
        queryProcessor.debounce(600L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) throws Exception {
                        // lastQuery is updated even to "". After a field is cleared, late answers
                        // for the earlier query no longer match and are dropped.
                        lastQuery = query;
                        if (lastQuery != null && !lastQuery.isEmpty() && getView() != null) {
                            searchAddresses();
                        }
                    }
                });
    }

    /**
     * PlaceSearcher gets this presenter as its SearchCallback, so its answers come back through
     * onSuccess and onError.
     */
    private void setup() {
        repository = new PlaceSearcher(this);
        setupDebounce();
    }

    /**
     * An address whose formatted text is already stored is skipped. Otherwise it is added 100 ms
     * later on a Handler bound to the calling thread's looper, so the caller must be on a looper
     * thread such as main.
     */
    public void saveAddress(final Address address) {
        if (!AppDataStore.hasFormattedAddress(this.context, address.formattedAddress)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppDataStore.addAddress(context, address);
                }
            }, 100);
        }
    }

    public void onQueryChanged(final String query) {
        queryProcessor.onNext(query);
    }


    /**
     * Stores a remote answer in AppDataStore under the query with diacritics removed. Each result
     * whose fields throw while being read is logged and left out, and the rest are still saved.
     */
    private void cacheResults(String query, ResultSearch resultSearch) {
        if (query == null || query.isEmpty() || resultSearch == null || resultSearch.results == null) {
            return;
        }
        SearchAddress searchResult = new SearchAddress();
        searchResult.key = WeatherUtils.removeDiacritics(query);

        List<SearchAddressEntity> addresses = new ArrayList<>();
        for (int i = 0; i < resultSearch.results.size(); i++) {
            try {
                double lat = resultSearch.results.get(i).geometry.location.lat;
                double lng = resultSearch.results.get(i).geometry.location.lng;

                AddressComponent addressComponent = resultSearch.results.get(i);
                SearchAddressEntity addressParse = new SearchAddressEntity();

                // For example, lat 48.85 and lng 2.35 give the key "48.85ll2.35".
                addressParse.key =(lat+"ll"+lng).trim();
                addressParse.address_name = addressComponent.formatted_address;
                addressParse.country_name = WeatherUtils.getCountryFromComponent(addressComponent);

                Location location = addressComponent.geometry.location;
                addressParse.latitude = location.lat;
                addressParse.longitude = location.lng;
                addresses.add(addressParse);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

        }
        searchResult.results = addresses;
        AppDataStore.saveSearchResults(context, searchResult);
    }


    @Override
    public void onError(String query, String errorMessage) {
        // query must be non-null. An empty list makes the activity show its no-results label when
        // its field is not blank.
        if (query.equals(lastQuery) && getView() != null) {
            getView().showSearchResults(new ArrayList<AddressComponent>());
        }
    }

    @Override
    public void onSuccess(String query, ResultSearch places) {
        // The shown list comes from the store lookup after caching, not straight from places.
        if (query.equals(lastQuery) && places.results != null && getView() != null) {
            cacheResults(query, places);
            //load local cache
            AppDataStore.searchAddresses(context, query, new AppDataStore.AddressSearchCallback() {
                @Override
                public void onComponentsResult(String query, List<AddressComponent> results) {

                    ArrayList<AddressComponent> addresses = new ArrayList<>(results);
                    DebugLog.loge("searchAddress: " + addresses.size());
                    // The list is capped at 50 entries. For example, 73 matches show the first 50.
                    if (addresses.size() > 50 && getView() != null) {
                        DebugLog.loge("subList: " + addresses.size());
                        getView().showSearchResults(new ArrayList<>(addresses.subList(0, 50)));
                    } else {
                        if (getView() != null)
                            getView().showSearchResults(addresses);
                    }
                }
            });
        }
    }

    @Override
    public void detach() {
        queryProcessor.onComplete();
        queryProcessor = null;
        super.detach();
    }

    /**
     * The lookup uses lastQuery as it stands at call time. Matches go to showAddresses, capped at
     * 50.
     */
    public void searchAddresses() {
        AppDataStore.searchAddresses(context, lastQuery, new AppDataStore.AddressSearchCallback() {
            @Override
            public void onComponentsResult(String query, List<AddressComponent> results) {

                ArrayList<AddressComponent> addresses = new ArrayList<>(results);
                DebugLog.loge("searchAddress: " + addresses.size());
                if (addresses.size() > 50 && getView() != null) {
                    DebugLog.loge("subList: " + addresses.size());
                    getView().showAddresses(new ArrayList<>(addresses.subList(0, 50)));
                } else {
                    if (getView() != null)
                        getView().showAddresses(addresses);
                }

                // An empty local result starts a remote search for the same query, while a view is
                // attached.
                if (addresses.isEmpty() && getView() != null) {
                    // This uses the query handed back by the store callback.
                    searchRemote(query);
                }

            }
        });
    }

    /**
     * A view must be attached, since getView() is dereferenced without a check. Online, the
     * loading state is shown before the request starts. Offline, no request is made.
     */
    public void searchRemote(final String query) {
        if (UtilsLib.isNetworkConnect(getView().getContext())){
            getView().showLoading();
            // REMOTE SEARCH
            repository.search(query);
        }else{
            getView().showNetworkError();
        }
    }
}
