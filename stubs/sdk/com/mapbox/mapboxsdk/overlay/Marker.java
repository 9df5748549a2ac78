package com.mapbox.mapboxsdk.overlay;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for Mapbox's Android SDK 0.7.x Marker (see views/MapView): a titled point of a map
 * (its description is not shown).
 */
public class Marker {

	private final String mTitle;
	private final LatLng mPoint;

	public Marker(String pTitle, String pDescription, LatLng pPoint) {
		mTitle = pTitle;
		// Description ignored, unlike Mapbox.
		mPoint = pPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPoint() {
		return mPoint;
	}
}
