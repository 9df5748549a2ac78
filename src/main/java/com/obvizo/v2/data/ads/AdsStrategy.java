package com.obvizo.v2.data.ads;

/**
 * Stand-in for the app's ad networks: ad services are not rebuilt here, so no ad is ever served
 * and the screens carry on without one.
 */
public class AdsStrategy {

	private static AdsStrategy instance = null;

	/**
	 * Synchronized so two threads calling at once never build two instances.
	 */
	public static synchronized AdsStrategy getInstance() {
		if (instance == null)
			instance = new AdsStrategy();
		return instance;
	}
}
