/*
 * A collapsible temperature chart panel. init inflates the layout, then setupViews gets the models
 * from RadarHelper and lists them vertically through a ChartAdapter that uses the given
 * AppSettings. setupViews also labels the unit from settings.temperature. A click on the toggle
 * button flips expanded, swaps the icon and animates the chart container in or out. The listener
 * passed in is stored, and nothing in the shown methods calls it.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarModel;
import com.valrinor.weatherforecast2018.interfaces.radar.adapters.ChartAdapter;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarHelper;
import com.valrinor.weatherforecast2018.base.BaseSubView;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseSubView implements View.OnClickListener {
    private Context context;
    private ChartAdapter adapter;

    private com.valrinor.weatherforecast2018.interfaces.radar.RadarTypeListener listener;

    private FrameLayout toggleButton;
    private ImageView toggleIcon;
    private LinearLayout menuContainer;
    private RecyclerView recyclerView;
    private View rootView;
    private TextView temperatureLabel;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    private boolean expanded = false;
    private List<RadarModel> radarModels = new ArrayList<>();

    private AppSettings settings;

    /**
     * Fields are assigned before init, because setupViews reads context and settings.
     */
    public TemperatureRadarView(Context context, com.valrinor.weatherforecast2018.interfaces.radar.RadarTypeListener listener, AppSettings settings) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.rootView = inflater.inflate(R.layout.subview_temperature_radar, null);
        addView(rootView);
        setupViews();
    }


    protected void setupViews() {
        radarModels.clear();
        // clear only empties the list held before. The field is then replaced by the helper's
        // list, and that new list is what the adapter receives.
        radarModels = RadarHelper.createRadarModels();

        this.toggleIcon = (ImageView) this.rootView.findViewById(R.id.iv_menu_chart_radar);
        this.menuContainer = (LinearLayout) this.rootView.findViewById(R.id.view_temperature_radar);
        this.toggleButton = (FrameLayout) this.rootView.findViewById(R.id.btn_menu_chart_radar);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_temperature_radar);
        this.temperatureLabel = (TextView) this.rootView.findViewById(R.id.tv_type_temperate_radar);

        this.adapter = new ChartAdapter(this.context, this.radarModels, this.settings);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

        this.adapter.notifyDataSetChanged();
        this.toggleButton.setOnClickListener(this);

        // settings.temperature must be non-null. "F" or "f" gives "° F", and any other value,
        // including "", gives "° C".
        if (this.settings.temperature.equalsIgnoreCase("F")) {
            this.temperatureLabel.setText("\u00b0 F");
        } else {
            this.temperatureLabel.setText("\u00b0 C");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_menu_chart_radar) {
            // Both animations are reloaded on every click, and only one of them is used.
            this.slideUpAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up);
            this.slideDownAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down);

            // Expanding hides the container (4 is View.INVISIBLE) with the slide-up animation and
            // shows the widen icon. Collapsing shows it again (0 is View.VISIBLE) with the
            // slide-down animation.
            this.expanded = !this.expanded;
            if (this.expanded) {
                this.toggleIcon.setImageResource(R.drawable.ic_button_widen);
                this.menuContainer.setAnimation(this.slideUpAnimation);
                this.menuContainer.setVisibility(4);
            } else {
                this.toggleIcon.setImageResource(R.drawable.ic_button_compact);
                this.menuContainer.setAnimation(this.slideDownAnimation);
                this.menuContainer.setVisibility(0);
            }
        }
    }
}
