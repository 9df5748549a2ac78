/*
 * Keeps one shared instance that asks the network location provider for a single fix under a
 * timeout and remembers the last fix it got. updateSinglePosition registers a one-shot
 * LocationListener and, on a Handler bound to the caller's Looper, a timeout runnable; a fix
 * cancels the timeout and the timeout unregisters the listener. The calling thread therefore needs
 * a Looper. mLocalizing and mLastLocation are the state these paths share.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

/**
 * The device's position, asked for once at a time. Callbacks arrive on the Looper of the thread
 * that asks.
 */
public class GBGeolocManager {

	private static final String TAG = GBGeolocManager.class.getSimpleName();
	private static GBGeolocManager instance = null;

	/**
	 * Set only by a successful fix; it stays null until the first one arrives.
	 */
	private Location mLastLocation = null;
	/**
	 * True from the request until a fix, the timeout or a failed request.
	 */
	private boolean mLocalizing = false;

	public interface GBGeolocationUpdateListener {
		void onGeolocSuccess(Location pLocation);

		void onGeolocFailed();
	}

	public static synchronized GBGeolocManager getInstance() {
		if (instance == null)
			instance = new GBGeolocManager();
		return instance;
	}

	public boolean isLocalizing() {
		return mLocalizing;
	}

	public Location getLastLocation() {
		return mLastLocation;
	}

	/**
	 * Asks the network provider for one position; fails after pTimeoutMs or when no position can
	 * be asked for.
	 */
	public void updateSinglePosition(int pTimeoutMs, final GBGeolocationUpdateListener pListener) {
		final LocationManager manager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		final Handler handler = new Handler(Looper.myLooper());
		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location pLocation) {
				// Clears the pending timeout so onGeolocFailed does not follow this success; this
				// handler carries only that runnable.
				handler.removeCallbacksAndMessages(null);
				mLastLocation = pLocation;
				mLocalizing = false;
				pListener.onGeolocSuccess(pLocation);
			}

			@Override
			public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
			}

			@Override
			public void onProviderEnabled(String pProvider) {
			}

			@Override
			public void onProviderDisabled(String pProvider) {
			}
		};
		try {
			mLocalizing = true;
			// Throws, for example on an unknown provider or a missing location permission, which
			// lands in the catch below.
			manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.myLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Unregisters the listener so that a late fix no longer reports success after
					// the failure.
					manager.removeUpdates(locationListener);
					mLocalizing = false;
					pListener.onGeolocFailed();
				}
			}, pTimeoutMs);
		} catch (Exception e) {
			GBLog.w(TAG, "Position impossible to ask for: " + e.getMessage());
			mLocalizing = false;
			pListener.onGeolocFailed();
		}
	}
}
