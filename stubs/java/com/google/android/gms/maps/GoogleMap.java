package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment): keeps its markers, the camera's
 * target and zoom, and the marker-click listener; draws nothing.
 */
public class GoogleMap {
	final List<Marker> mMarkers = new ArrayList<Marker>();
	LatLng mCameraTarget;
	float mCameraZoom;
	OnMarkerClickListener mMarkerClickListener;

	GoogleMap() {}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public final void moveCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		mCameraZoom = update.mZoom;
	}

	public final void animateCamera(CameraUpdate update) {
		// Moves the camera at once, where Google Maps animates the move over time.
		moveCamera(update);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}
}
