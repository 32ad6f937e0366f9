/*
 * Shows one saved place on a hybrid map. onCreate reads latitude, longitude and a place name from
 * the launching intent. init asks the map fragment for its map, and onMapReady later drops a
 * marker titled with that name and zooms to it. The close icon finishes the activity.
 */
package com.valrinor.weatherforecast2018.interfaces.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
	private ImageView closeButton;
	private double latitude;
	private double longitude;
	private String addressName;
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_close_map) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Intent intent = getIntent();
		// Missing extras fall back to 0.0, so a launch without coordinates puts the marker at
		// latitude 0, longitude 0.
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longitude = intent.getDoubleExtra("longitude", 0.0);
		addressName = intent.getStringExtra("address_name");
		init();
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		LatLng latLng = new LatLng(latitude, longitude);
		googleMap.addMarker(new MarkerOptions().position(latLng).title(addressName));
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}
	
	private void init() {
		closeButton = findViewById(R.id.iv_close_map);
		try {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_view);
			// The map arrives later in onMapReady, which reads the fields set in onCreate; init
			// runs after they are filled, so they are ready by then. If the fragment lookup fails,
			// the exception is swallowed and no marker is ever placed.
			mapFragment.getMapAsync(this);
		} catch (Exception e) {
			// map fragment not available, the map stays empty
		}
		
	}
}
