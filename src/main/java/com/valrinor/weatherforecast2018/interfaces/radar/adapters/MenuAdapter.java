/*
 * Shows the available radar types as a dropdown list. The entry whose type key matches
 * selectedType is drawn with its active icon, active background and black text; every other entry
 * gets the plain icon, plain background and white text. A tap on a row only reports its RadarType
 * to the RadarTypeListener. The highlight moves only when setSelectedType is called, which stores
 * the new key and redraws every row.
 */
package com.valrinor.weatherforecast2018.interfaces.radar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.valrinor.weatherforecast2018.interfaces.radar.views.RadarTypeListener;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<RadarType> types;
    private Context context;
    private RadarTypeListener listener;
    private String selectedType;

    public MenuAdapter(Context context, List<RadarType> types, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final RadarType radarType = types.get(position);

        holder.titleView.setText(radarType.title);

        // Compared ignoring case. A null selectedType matches no row, so every entry is drawn
        // inactive.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new listener is attached on each bind, so a recycled row reports the type it now shows
        // rather than the one it was first bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;

        // Every row is rebound because both the previously selected row and the newly selected row
        // need their icon, background and text colour changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type lets any recycled holder be reused at
        // any position.
        return 0;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public MenuViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
