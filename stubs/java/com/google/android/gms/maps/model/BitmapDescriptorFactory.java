package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptorFactory (see com.google.android.gms.maps.SupportMapFragment). */
public final class BitmapDescriptorFactory {
	public static final float HUE_BLUE = 240.0f;

	private BitmapDescriptorFactory() {}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
