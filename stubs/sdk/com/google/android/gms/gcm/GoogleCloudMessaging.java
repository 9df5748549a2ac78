/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served by any registry here): only
 * the scope of the tokens that InstanceID hands out for pushes.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
