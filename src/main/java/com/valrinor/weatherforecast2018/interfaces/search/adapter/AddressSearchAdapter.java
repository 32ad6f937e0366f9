/*
 * Shows address search results in a RecyclerView, one row per entry with its formatted address.
 * Tapping a row builds an Address through WeatherUtils from that entry's formatted address,
 * country and coordinates, and passes it to the AddressSelectListener. The list is held by
 * reference, so the caller's list sets the item count.
 */
package com.valrinor.weatherforecast2018.interfaces.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.search.AddressSelectListener;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.util.ArrayList;

public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<AddressComponent> components;
    private AddressSelectListener listener;

    public AddressSearchAdapter(Context context, ArrayList<AddressComponent> components, AddressSelectListener listener) {
        this.context = context;
        this.components = components;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AddressComponent addressComponent = components.get(position);
        holder.tvAddress.setText(addressComponent.formatted_address);
        // The listener is replaced on every bind, so a recycled row reports the component it shows
        // now, not the one it showed before.
        holder.tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs geometry and its location to be non-null, as insertLocation sets them;
                // otherwise the tap throws a NullPointerException.
                Address address = WeatherUtils.createAddress(addressComponent.formatted_address, WeatherUtils.getCountryFromComponent(addressComponent), addressComponent.geometry.location.lat, addressComponent.geometry.location.lng, context);
                listener.onAddressSelected(address);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false applies the parent's layout parameters but leaves attaching the row to
        // RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_search_address, parent, false));
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_address)
        TextView tvAddress;

        public MyViewHolder(View view) {
            super(view);
            // Fills tvAddress from the item view, which onBindViewHolder relies on.
            ButterKnife.bind(this, view);
        }
    }
}
