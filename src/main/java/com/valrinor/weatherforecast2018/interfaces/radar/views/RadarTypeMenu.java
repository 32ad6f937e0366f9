/*
 * A drop-down grid menu of radar types with one persisted selection. init inflates the layout,
 * then loadTypes fills the list from RadarFacade and reads the saved type, then setupRecycler
 * shows the list in a two-column MenuAdapter that calls back into this view. A tap is applied only
 * with a network connection. It then saves the type, moves the adapter's highlight and forwards
 * the type to the outer listener. Without a connection only a toast is shown.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.radar.adapters.MenuAdapter;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeMenu extends BaseSubView implements com.valrinor.weatherforecast2018.interfaces.radar.views.RadarTypeListener {
    private Context context;
    private MenuAdapter adapter;
    private com.valrinor.weatherforecast2018.interfaces.radar.RadarTypeListener listener;

    private RecyclerView recyclerView;
    private View rootView;
    private List<RadarType> radarTypes = new ArrayList<>();

    private String selectedType = "";

    /**
     * The outer listener is a RadarTypeListener from a different package than the interface this
     * class implements. It receives each selection that onRadarTypeSelected accepts.
     */
    public RadarTypeMenu(Context context, com.valrinor.weatherforecast2018.interfaces.radar.RadarTypeListener radarTypeListener) {
        super(context);
        this.listener = radarTypeListener;
        this.context = context;
        // init reads this.context, so both fields must be set before it runs.
        init();
    }

    /**
     * Refills radarTypes in place, which is the same list the adapter is later given. If no type
     * is stored (an empty string), it falls back to the first type and saves it. In that case
     * RadarFacade must return at least one type, or get(0) throws.
     */
    private void loadTypes() {
        this.radarTypes.clear();
        this.radarTypes.addAll(RadarFacade.getRadarTypes(context));
            this.selectedType = AppPreferences.getRadarType(getContext());
            if (this.selectedType.isEmpty()) {
                this.selectedType = ((RadarType) this.radarTypes.get(0)).type;
                AppPreferences.setRadarType(getContext(), this.selectedType);
            }
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.rootView = inflater.inflate(R.layout.subview_drop_menu, null);
        addView(this.rootView);

        // loadTypes must run before setupRecycler, because the adapter is built from radarTypes
        // and selectedType.
        loadTypes();
        this.setupRecycler();
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Offline taps change nothing, neither the preference nor the highlight nor the outer
        // listener.
        if (UtilsLib.isNetworkConnect(this.context)) {
            this.selectedType = type.type;
            AppPreferences.setRadarType(getContext(), this.selectedType);
            // The adapter keeps its own copy of the selected key, so it must be told about the
            // change for the highlight to move.
            this.adapter.setSelectedType(this.selectedType);
            this.listener.onRadarTypeSelected(type);
        } else {
            UtilsLib.showToast(this.context, this.context.getString(R.string.lbl_alert_not_connect));
        }
    }

    protected void setupRecycler() {
        this.adapter = new MenuAdapter(this.context, this.radarTypes, this, this.selectedType);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_drop_menu);

        // Two columns, so for example five types fill three rows: 2, 2 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

    }
}
