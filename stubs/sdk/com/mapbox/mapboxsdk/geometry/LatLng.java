package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for Mapbox's Android SDK 0.7.x LatLng (see views/MapView): a point on the earth, in
 * degrees.
 */
public final class LatLng {

	private final double mLatitude;
	private final double mLongitude;

	public LatLng(double pLatitude, double pLongitude) {
		mLatitude = pLatitude;
		mLongitude = pLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
