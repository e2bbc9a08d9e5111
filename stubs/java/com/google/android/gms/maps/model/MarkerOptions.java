/*
 * Holds a marker's position, icon and title, each set by a chained setter that returns this same
 * object.
 */
package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions (see com.google.android.gms.maps.SupportMapFragment). */
public final class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	String mTitle;

	public MarkerOptions position(LatLng latLng) {
		mPosition = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}
}
