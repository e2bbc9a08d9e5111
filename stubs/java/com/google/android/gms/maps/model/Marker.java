package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): a marker added to the map. */
public final class Marker {
	final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}
}
