/*
 * Shows one address on a map. init reads a "location" double array and an "addressname" string
 * from the launching intent, and prepareComplete gets the map from the map fragment. onStart turns
 * the array into a LatLng and calls setPosition, which places a marker, centres the camera at zoom
 * 14 and wires the title bar click handlers. Messages from the service are ignored.
 */
package com.sc.taxishark.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sc.taxishark.R;

@TargetApi(11)
public class AddressLocMapActivity extends BaseActivity {

	private GoogleMap mMap;
	/**
	 * Stays at 0,0 when the location extra is missing or has fewer than two values; tapping the
	 * address title then centres there.
	 */
	private LatLng addressLatLng = new LatLng(0, 0);
	private double[] position;
	String mProviderName = "";
	private String addressName ="";

	@Override
	@TargetApi(11)
	protected void init(Intent intent) {
		position = getIntent().getDoubleArrayExtra("location");
		addressName = getIntent().getStringExtra("addressname");
	}

	@Override
	protected View getContentView() {
		return LayoutInflater.from(this).inflate(R.layout.mywordmap, null);
	}

	@Override
	protected void prepareComplete() {
		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
		
		// The map can be null; the marker and camera are then skipped.
		if (mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setTrafficEnabled(true);
		}

	}

	@Override
	protected void handlerTSEventMessage(Message msg) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (position != null) {
			if (position.length >= 2) {
				// location extra holds longitude first, then latitude
				addressLatLng = new LatLng(position[1], position[0]);
				// An empty marker title is passed; the address name is shown in the text view
				// instead.
				setPosition("");

			}

		}
	}

	/**
	 * Show the address location on the map
	 */
	public void setPosition(String pickupAddress) {

		if (mMap != null) {
			// Coming back to the activity runs this again, so the earlier marker goes first.
			mMap.clear();
			mMap.addMarker(new MarkerOptions()
					.position(addressLatLng)
					.title(pickupAddress)
					.snippet("")
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ballon)));

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(addressLatLng, 14));
		}

		RelativeLayout llBackToListLayout = (RelativeLayout) findViewById(R.id.ll_map_title);
		llBackToListLayout.setClickable(true);
		llBackToListLayout.setFocusable(true);
		llBackToListLayout.setOnClickListener(listener);
		LinearLayout addressTitleLayout = (LinearLayout) findViewById(R.id.address_title);
		addressTitleLayout.setOnClickListener(listener);
		TextView txt = (TextView) findViewById(R.id.adress_txt);
		txt.setText(addressName);
	}

	public View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the map title closes the screen, while tapping the address title re-centres
			// the camera on the marker.
			case R.id.ll_map_title:
				finish();
				break;
			case R.id.address_title:
				mMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(addressLatLng, 14));
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		mMap = null;
		super.onDestroy();
	}

}
