/*
 * Lists the user's saved places, switches use of the current location on and off, and deletes
 * places one at a time or in bulk. MyLocationPresenter loads stored data and pushes it back
 * through the MyLocationView methods, which refill the addresses list that the adapter displays.
 * Selection mode, flipped by the select-to-delete icon, swaps the toolbar icons and puts the
 * adapter in edit mode; select-all and delete-selected act on the ids the adapter holds. Actions
 * that need the network check connectivity first, and otherwise offer a dialog that opens Wi-Fi
 * settings.
 */
package com.valrinor.weatherforecast2018.interfaces.mylocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.interfaces.mylocation.adapter.MyLocationAdapter;
import com.valrinor.weatherforecast2018.interfaces.search.SearchLocationActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity
	implements MyLocationView, MyLocationAdapter.MyLocationListener {
	@BindView(R.id.btn_back_my_location)
	LinearLayout btnBackMyLocation;
	@BindView(R.id.ll_add_my_location)
	LinearLayout llAddMyLocation;
	@BindView(R.id.tv_current_my_location)
	TextView tvCurrentMyLocation;
	@BindView(R.id.iv_select_to_delete)
	AppCompatImageView ivSelectToDelete;
	@BindView(R.id.iv_select_all)
	AppCompatImageView ivSelectAll;
	@BindView(R.id.iv_delete_item_selected)
	AppCompatImageView ivDeleteItemSelected;
	// adapter
	private MyLocationAdapter adapter;
	@BindView(R.id.rv_my_location)
	RecyclerView rvMyLocation;
	@BindView(R.id.ll_ads_container)
	ViewGroup adsContainer;
	private Context context;
	private MyLocationPresenter presenter;
	// Data to fill on list
	private List<Address> addresses = new ArrayList<>();
	private boolean selectionMode = false;
	private boolean currentLocationEnabled = false;
	private MaterialDialog notConnectedDialog;
	private MaterialDialog deleteDialog;


	/**
	 * Keeps the adapter's edit mode and the toolbar icons in step with selectionMode; calling it
	 * twice returns to the starting state.
	 */
	private void toggleSelectionMode() {
		selectionMode = !selectionMode;
		// Update UI
		adapter.setEditMode(selectionMode);
		updateSelectionViews();
	}

	private void init() {
		adapter = new MyLocationAdapter(context, addresses, false, this);
		getContext();
		rvMyLocation.setLayoutManager(new LinearLayoutManager(MyLocationActivity.this, LinearLayoutManager.VERTICAL, false));
		rvMyLocation.setItemAnimator(new DefaultItemAnimator());
		rvMyLocation.setAdapter(adapter);
		updateSelectionViews();
	}

	public void deleteAddresses(List<String> addressIds) {
		if (addressIds != null) {
			presenter.deleteAddresses(addressIds);
		}
	}

	public void selectAllAddresses() {
		// Acts as a toggle by comparing counts. With 3 addresses and 3 selected ids, the selection
		// is cleared; with 2 of 3 selected, all 3 ids become selected.
		if (adapter.getSelectedIds().size() == addresses.size()) {
			adapter.setSelectedIds(new ArrayList<String>());
		} else {
			List<String> addressIds = new ArrayList<>();
			for (int i = 0; i < addresses.size(); i++) {
				addressIds.add(addresses.get(i).id);
			}
			adapter.setSelectedIds(addressIds);
		}
	}

	/**
	 * In selection mode the toggle shows a close icon and the select-all and delete icons appear.
	 * Otherwise the toggle shows the delete-check icon and the other two are removed from the
	 * layout.
	 */
	public void updateSelectionViews() {
		if (selectionMode) {
			ivSelectToDelete.setImageResource(R.drawable.ic_close);
			ivSelectAll.setVisibility(View.VISIBLE);
			ivDeleteItemSelected.setVisibility(View.VISIBLE);
		} else {
			ivSelectToDelete.setImageResource(R.drawable.ic_check_delete_white);
			ivSelectAll.setVisibility(View.GONE);
			ivDeleteItemSelected.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAddressClick(String id) {
		// Broadcast a page navigation request for this address
		if (!UtilsLib.isNetworkConnect(context)) {
			showNotConnectedDialog();
		} else {
			// The broadcast carries the address id under the address_name key, and the screen
			// closes right after sending it.
			Intent intent = new Intent("RECEIVER_APPLICATION");
			intent.putExtra("action", "NAVIGATE_PAGE");
			intent.putExtra("address_name", id);
			sendBroadcast(intent);
			finish();
		}
	}

	public void confirmDeleteSelected() {
		final List<String> addressIds = adapter.getSelectedIds();
		// With nothing selected, a toast is shown and no dialog opens. A delete dialog that is
		// already visible also blocks a second one.
		if (addressIds.isEmpty()) {
			UtilsLib.showToast(context, getString(R.string.lbl_address_selected_empty));
			return;
		}
		if (deleteDialog != null && deleteDialog.isShowing()) {
			return;
		}
		String message = getString(R.string.dialog_msg_delete_address);
		// One id uses the single-address message; two or more use the message for a selected set.
		if (addressIds.size() > 1) {
			message = getString(R.string.lbl_confirm_delete_address_selected);
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.content(message);
		builder.negativeText(context.getString(R.string.lbl_cancel));
		builder.positiveText(context.getString(R.string.dialog_button_delete));
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				deleteAddresses(addressIds);
			}
		});
		deleteDialog = builder.build();
		deleteDialog.show();
	}

	@Override
	public void setCurrentLocationEnabled(boolean enabled) {
		currentLocationEnabled = enabled;
		// Both branches call WeatherUtils.updateWidgets after changing the button's look and text.
		if (enabled) {
			tvCurrentMyLocation.setBackgroundResource(R.drawable.btn_on);
			tvCurrentMyLocation.setText(getString(R.string.lbl_on));
			// update widgets
			WeatherUtils.updateWidgets(this);
		} else {
			tvCurrentMyLocation.setBackgroundResource(R.drawable.btn_off);
			tvCurrentMyLocation.setText(getString(R.string.lbl_off));
			// update widgets
			WeatherUtils.updateWidgets(this);
		}
	}

	public void showNotConnectedDialog() {
		if (notConnectedDialog != null && notConnectedDialog.isShowing()) {
			return;
		}
		String message = context.getString(R.string.lbl_alert_not_connect);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.content(message);
		builder.negativeText(context.getString(R.string.lbl_cancel));
		builder.positiveText(context.getString(R.string.lbl_turn_on));
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				Intent gpsOptionsIntent = new Intent(
					Settings.ACTION_WIFI_SETTINGS);
				startActivityForResult(gpsOptionsIntent, 800);
			}
		});
		notConnectedDialog = builder.build();
		// show is guarded and any failure is only logged, so a dialog that cannot be shown does
		// not interrupt the caller.
		try {
			notConnectedDialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void setAddresses(ArrayList<Address> addresses) {
		// Clearing and refilling the shared list keeps the adapter pointing at the same data
		// before it is told to redraw.
		this.addresses.clear();
		this.addresses.addAll(addresses);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAddressDelete(Address address) {
		presenter.deleteAddress(address);
		// Update widgets
		WeatherUtils.updateWidgets(this);
	}

	@Override
	public void setSelectionAvailable(boolean available) {
		// Leaving selection mode before hiding the toggle also hides the select-all and delete
		// icons, so no bulk action stays reachable once the presenter reports an empty list.
		if (!available) {
			if (selectionMode) {
				toggleSelectionMode();
			}
			ivSelectToDelete.setVisibility(View.GONE);
		} else {
			ivSelectToDelete.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.ll_add_my_location)
	void onAddLocation() {
		if (UtilsLib.isNetworkConnect(context)) {
			context.startActivity(new Intent(this, SearchLocationActivity.class));
		} else {
			showNotConnectedDialog();
		}
	}

	@OnClick(R.id.btn_back_my_location)
	void onBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Leaving is refused while there is no saved address and the current location is off, so
		// the user must keep at least one place. The on-screen back button goes through this same
		// check.
		if (addresses.isEmpty() && !currentLocationEnabled) {
			showMessage(context.getString(R.string.lbl_alert_add_least_one_location));
		} else {
			finish();
		}
	}

	@OnClick(R.id.tv_current_my_location)
	void onChangeStateCurrentLocation() {
		if (!UtilsLib.isNetworkConnect(context)) {
			showNotConnectedDialog();
		} else {
			// The presenter updates this view and then stores the new value.
			presenter.setCurrentLocationEnabled(!currentLocationEnabled);
		}
	}

	@OnClick(R.id.iv_delete_item_selected)
	void onConfirmDeleteItemSelected() {
		confirmDeleteSelected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. Views are bound before init uses them, context is set before the
		// adapter receives it, and the presenter has its view before loadAddresses calls back into
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_location);
		ButterKnife.bind(this);
		context = this;
		presenter = new MyLocationPresenter(this);
		presenter.setView(this);
		init();
		presenter.loadAddresses();
	}

	@Override
	protected void onDestroy() {
		// Detaching unregisters the presenter from the event bus, so it stops delivering updates
		// to this destroyed screen.
		presenter.detach();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshOnResume();
	}

	private void refreshOnResume() {
	}

	@OnClick(R.id.iv_select_all)
	void onSelectAllItem() {
		selectAllAddresses();
	}

	@OnClick(R.id.iv_select_to_delete)
	void onSelectToDelete() {
		toggleSelectionMode();
	}
}
