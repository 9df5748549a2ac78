/*
 * Stand-in for Google Play services' GcmListenerService (not served by any registry here): the
 * service that Play services hands a push to. The push service itself is not rebuilt: a push is
 * delivered by calling onMessageReceived with the sender and the push's data, as Play services does.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	/** A push from the given sender, with its data. */
	public void onMessageReceived(String pFrom, Bundle pData) {
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}
}
