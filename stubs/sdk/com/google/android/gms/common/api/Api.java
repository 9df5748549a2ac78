/*
 * Stand-in for Google Play services' Api (not served by any registry here): the name of a
 * service that a GoogleApiClient connects to.
 */
package com.google.android.gms.common.api;

public final class Api {

	private final String mName;

	public Api(String pName) {
		mName = pName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
