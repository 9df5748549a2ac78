package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for Mapbox's Android SDK 0.7.x BoundingBox (see views/MapView): the box between two
 * latitudes and two longitudes, in degrees.
 */
public final class BoundingBox {

	private final double mNorth;
	private final double mEast;
	private final double mSouth;
	private final double mWest;

	public BoundingBox(double pNorth, double pEast, double pSouth, double pWest) {
		mNorth = pNorth;
		mEast = pEast;
		mSouth = pSouth;
		mWest = pWest;
	}

	/** The smallest box around the points. */
	public static BoundingBox fromLatLngs(Iterable<? extends LatLng> pPoints) {
		double north = -90, east = -180, south = 90, west = 180;
		for (LatLng point : pPoints) {
			north = Math.max(north, point.getLatitude());
			south = Math.min(south, point.getLatitude());
			east = Math.max(east, point.getLongitude());
			west = Math.min(west, point.getLongitude());
		}
		return new BoundingBox(north, east, south, west);
	}

	public double getLatNorth() {
		return mNorth;
	}

	public double getLatSouth() {
		return mSouth;
	}

	public double getLonEast() {
		return mEast;
	}

	public double getLonWest() {
		return mWest;
	}
}
