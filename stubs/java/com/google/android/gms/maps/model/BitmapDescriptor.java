package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.SupportMapFragment): a marker hue. */
public final class BitmapDescriptor {
	final float mHue;

	BitmapDescriptor(float hue) {
		mHue = hue;
	}
}
