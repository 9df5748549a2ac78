package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MapView of Mapbox's Android SDK 0.7.x (com.mapbox.mapboxsdk:mapbox-android-sdk),
 * the map of the app's MAPBOX_ID. Maven Central serves that SDK's aar without its POM, and the
 * view needs libraries that the aar does not carry (gesture detectors, a bitmap cache) and map
 * tiles from Mapbox's servers, which cannot be reached here. This view draws no tiles: on a plain
 * ground, it places each marker by its latitude and longitude, a pin with its title, the box
 * that zoomToBoundingBox was given filling the view (degrees of latitude and longitude at one
 * scale, the box centred).
 */
public class MapView extends View {

	private static final int GROUND_COLOR = 0xFFE8EEF2;
	/** The pins' colour. */
	private static final int PIN_COLOR = 0xFFD32F2F;
	private static final int TITLE_COLOR = 0xFF212121;

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private BoundingBox mBox;
	private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mPinRadius;

	public MapView(Context pContext) {
		super(pContext);
		float density = getResources().getDisplayMetrics().density;
		mPinRadius = 8 * density;
		mPinPaint.setColor(PIN_COLOR);
		mTitlePaint.setColor(TITLE_COLOR);
		mTitlePaint.setTextSize(12 * density);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public Marker addMarker(Marker pMarker) {
		mMarkers.add(pMarker);
		invalidate();
		return pMarker;
	}

	/** Removes every marker. */
	public void clear() {
		mMarkers.clear();
		invalidate();
	}

	/** Shows the box, as large as the view allows. */
	public MapView zoomToBoundingBox(BoundingBox pBox) {
		mBox = pBox;
		invalidate();
		return this;
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		pCanvas.drawColor(GROUND_COLOR);
		if (mBox == null)
			return;
		// room for the pins and their titles around the box
		float margin = mPinRadius * 4;
		double lonSpan = mBox.getLonEast() - mBox.getLonWest();
		double latSpan = mBox.getLatNorth() - mBox.getLatSouth();
		double scale = Math.min(lonSpan > 0 ? (getWidth() - 2 * margin) / lonSpan : Double.MAX_VALUE,
				latSpan > 0 ? (getHeight() - 2 * margin) / latSpan : Double.MAX_VALUE);
		if (scale == Double.MAX_VALUE)
			scale = 0;
		double centreLon = (mBox.getLonEast() + mBox.getLonWest()) / 2;
		double centreLat = (mBox.getLatNorth() + mBox.getLatSouth()) / 2;
		for (Marker marker : mMarkers) {
			float x = (float) (getWidth() / 2f + (marker.getPoint().getLongitude() - centreLon) * scale);
			// Latitude maps linearly here; Mapbox's Web Mercator map stretches it toward the
			// poles.
			float y = (float) (getHeight() / 2f - (marker.getPoint().getLatitude() - centreLat) * scale);
			pCanvas.drawCircle(x, y, mPinRadius, mPinPaint);
			if (marker.getTitle() != null)
				pCanvas.drawText(marker.getTitle(), x, y + mPinRadius + mTitlePaint.getTextSize(), mTitlePaint);
		}
	}
}
