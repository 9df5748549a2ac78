/*
 * Stand-in for Google Play services' InstanceID (not served by any registry here). As in Play
 * services, the app's registration token for a sender id and scope is made once, kept in the app's
 * preferences and handed out again until deleteToken forgets it; the next getToken then makes a new
 * one. No server is told: the push service is not rebuilt.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.stub";

	private final SharedPreferences mTokens;

	private InstanceID(Context pContext) {
		mTokens = pContext.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context pContext) {
		return new InstanceID(pContext);
	}

	/** The token of the app for the sender id and scope, made on the first request. */
	public String getToken(String pSenderId, String pScope, Bundle pExtras) throws IOException {
		String key = pSenderId + "|" + pScope;
		String token = mTokens.getString(key, null);
		if (token == null) {
			// Made locally; Play services fetches it online and can throw IOException.
			token = pSenderId + ":" + UUID.randomUUID().toString().replace("-", "");
			mTokens.edit().putString(key, token).commit();
		}
		return token;
	}

	/** Forgets the token of the sender id and scope. */
	public void deleteToken(String pSenderId, String pScope) throws IOException {
		mTokens.edit().remove(pSenderId + "|" + pScope).commit();
	}
}
