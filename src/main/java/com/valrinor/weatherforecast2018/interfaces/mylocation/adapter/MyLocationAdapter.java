/*
 * Shows saved addresses as rows and sends taps either to a multi-selection set or to the host
 * listener, depending on edit mode. onBindViewHolder fills each row, hides the delete icon and
 * highlights selected rows in edit mode, and attaches both click handlers. A tap on the delete
 * icon goes through confirmDelete to removeAddress, which hands the address to the listener. A tap
 * on the row toggles its id in selectedIds or reports the address text. setEditMode and
 * setSelectedIds change that shared state and redraw every row.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.ads.ResourceConstants;

import java.util.ArrayList;
import java.util.List;

public class MyLocationAdapter extends RecyclerView.Adapter<MyLocationAdapter.ViewHolder> {
    public interface MyLocationListener {
        void onAddressDelete(Address address);

        void onAddressClick(String address);
    }

    private Context context;
    private List<Address> addresses;
    private MyLocationListener listener;
    private boolean editMode = false;
    /**
     * Ids of the addresses marked in edit mode; setSelectedIds may replace this with the caller's
     * list, and later toggles then change that list directly.
     */
    private List<String> selectedIds = new ArrayList<>();
    private AlertDialog dialog;

    public MyLocationAdapter(Context context, List<Address> addresses, boolean editMode, MyLocationListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
    }

    /**
     * The adapter does not take the address out of addresses itself; it notifies the listener and
     * then flags the removal and the rows after it. For position 2 in a list of 5, the range
     * change covers 5 items starting at 2.
     */
    private void removeAddress(int position) {
        listener.onAddressDelete(addresses.get(position));
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
    }

    /**
     * Adds the id if it is absent and removes it if it is present, so two taps return the row to
     * its earlier state; the whole list then redraws to update highlights.
     */
    private void toggleSelection(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    private void confirmDelete(final int position) {
        // Does nothing while a confirmation is already on screen, so repeated taps do not stack
        // dialogs; the dialog field keeps only the latest one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAddress(position);
            }
        });
        builder.setNegativeButton(R.string.lbl_cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvAddressLocation.setText(addresses.get(position).formattedAddress);
        // The background is reset first because a recycled row may still carry the highlight of a
        // previously selected item.
        holder.llMyLocation.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            holder.ivDelete.setVisibility(View.GONE);
            if (selectedIds.contains(addresses.get(position).id)) {
                holder.llMyLocation.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
        }

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ivDelete.startAnimation(ResourceConstants.fadeAnimation);
                // Reads the holder's current position at click time rather than the position it
                // was bound with; a row being removed has none.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    confirmDelete(holder.getAdapterPosition());
                }
            }
        });

        holder.llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    // In edit mode the tap toggles this row's address id; outside edit mode the
                    // listener gets the text shown in the row, not the Address object.
                    toggleSelection(addresses.get(position).id);
                } else {
                    listener.onAddressClick(holder.tvAddressLocation.getText().toString());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_location, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_my_location)
        LinearLayout llMyLocation;
        @BindView(R.id.tv_address_location)
        TextView tvAddressLocation;
        @BindView(R.id.iv_delete_my_location)
        ImageView ivDelete;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    //To reload when the selection list value changed.
    public void setSelectedIds(List<String> ids) {
        // Keeps the given list by reference rather than copying it.
        this.selectedIds = ids;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Leaving edit mode drops all selections, so rows lose their highlight on the redraw.
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }
}
