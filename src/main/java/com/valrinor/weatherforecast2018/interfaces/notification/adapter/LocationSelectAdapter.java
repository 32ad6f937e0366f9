/*
 * Shows a list of LocationItem objects as rows, each with a name and a checkbox. The checked state
 * is written straight back into the items. The adapter stores the caller's list reference rather
 * than a copy, so the caller's objects carry the user's selection. Tapping the name toggles the
 * checkbox, and the checkbox listener stores the new state. Rows are inflated from
 * adapter_location_select, and MyViewHolder binds its two views through ButterKnife.
 */
package com.valrinor.weatherforecast2018.interfaces.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.notification.model.LocationItem;

import java.util.ArrayList;

public class LocationSelectAdapter extends RecyclerView.Adapter<LocationSelectAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<LocationItem> locations;

    public LocationSelectAdapter(Context context, ArrayList<LocationItem> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        LocationItem item = locations.get(position);

        holder.tvLocationName.setText(item.name);

        holder.tvLocationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the checkbox fires the checkbox listener, so tapping the name updates
                // the item too.
                holder.cbSelect.setChecked(!holder.cbSelect.isChecked());
            }
        });

        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is looked up again from the captured position when the state changes,
                // instead of reusing the one fetched at bind time.
                LocationItem item = locations.get(position);
                item.selected = isChecked;
            }
        });
        // Restores the stored state on every bind, because recycled rows keep whatever check state
        // they last showed.
        if (item.selected) {
            holder.cbSelect.setChecked(true);
        } else {
            holder.cbSelect.setChecked(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_location_select, parent, false));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_location_name)
        TextView tvLocationName;
        @BindView(R.id.cb_select)
        AppCompatCheckBox cbSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Binding has to happen here, before onBindViewHolder reads tvLocationName and
            // cbSelect.
            ButterKnife.bind(this, itemView);
        }
    }
}
