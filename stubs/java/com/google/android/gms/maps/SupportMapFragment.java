package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps is served only from 17.0.0, an
 * AndroidX fragment, while the app adds it through the support library). No map tiles are drawn:
 * the fragment shows a plain frame and hands its GoogleMap, which keeps the markers, the camera and
 * the marker-click listener, to each OnMapReadyCallback once its view exists.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();
	private final ArrayList<OnMapReadyCallback> mCallbacks = new ArrayList<OnMapReadyCallback>();
	private boolean mReady;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shows an empty frame, where Google Maps shows a map view with tiles.
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mReady = true;
		for (OnMapReadyCallback callback : mCallbacks) {
			callback.onMapReady(mMap);
		}
		mCallbacks.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (mReady) {
			callback.onMapReady(mMap);
		} else {
			mCallbacks.add(callback);
		}
	}
}
