/*
 * Receives push messages on Google Play services' GCM listener and turns each one into a system
 * notification. onMessageReceived filters out messages flagged "mygb"="true" and passes the
 * remaining bundle extras to generateNotification. generateNotification builds an intent to
 * SplashscreenActivity carrying the url, section and notification ids. It then builds the
 * notification, picks its sound through getSoundId, and posts it under a fixed id, so a new
 * message replaces the one already shown.
 */
package com.obvizo.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM push messages and shows them as notifications
 */
public class GCMIntentService extends GcmListenerService {
	private static final String TAG = GCMIntentService.class.getSimpleName();

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);

		GBLog.d("GCM", "RECEIVED A MESSAGE");

		// A null bundle is ignored. When an extra is absent, the matching argument is passed as
		// null.
		if(data != null && ( data.getString("mygb") == null || !data.getString("mygb").equals("true")) ) {
			generateNotification(this, data.getString("body"), data.getString("id_notif"), data.getString("sound"), data.getString("url"), data.getString("id_section"), data.getString("id_item"));
		}
	}

	private void generateNotification(Context context, String message, String notifId, String sound, String url, String sectionId, String itemId) {
		GBLog.important(TAG, "generating notification with this data: "+ message +" SOUND "+ sound +" URL "+ url +" SECTION_ID "+ sectionId +" ITEM_ID "+ itemId);

		Intent notificationIntent = new Intent(context, SplashscreenActivity.class);
		// The url and sectionId extras are only added when present, while notif_id is always put,
		// possibly as null.
		if(url != null) {

			notificationIntent.putExtra("url", url);
		}
		if(sectionId != null) {
			notificationIntent.putExtra("sectionId", sectionId);
		}
		notificationIntent.putExtra("notif_id", notifId);

		// A request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with those of the latest message. Color.parseColor throws
		// IllegalArgumentException if the color resource is not a valid color string.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(com.obvizo.currusco.R.drawable.icon_push)
		.setTicker(message)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(context.getString(com.adtech.mobilesdk.R.string.app_name))
		.setContentText(message)
		.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
		.setColor(Color.parseColor(context.getResources().getString(com.obvizo.currusco.R.string.notification_background_icon_color)));
		
		Notification notification = new NotificationCompat.BigTextStyle(builder).bigText(message).build();

		// When the sound passes Utils.isStringValid, codes "01" to "16" select a bundled raw
		// track, and any other value uses the default notification ringtone. Otherwise no sound is
		// set.
		if (Utils.isStringValid(sound)){
			int soundid = getSoundId(sound);
			if (soundid == -1) {
				notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			else {
				// The URI is built from the package name, a fixed path segment and the numeric raw
				// resource id.
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/com.obvizo.v2/" + soundid);
			}
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		GBLog.i(TAG, notification.toString());

		// Assigning instead of OR-ing leaves out DEFAULT_SOUND, so the explicit sound set above is
		// kept.
		notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is used for every message, so each new notification replaces the previous one.
		notificationMgr.notify(0, notification);
	}

	/**
	 * Matches exact two-digit strings only, so "7" returns -1 and "07" returns track07.
	 */
	private int getSoundId(String pSound) {
		if (pSound != null) {
			if (pSound.contentEquals("01")){
				return com.obvizo.currusco.R.raw.track01 ;
			}
			else if (pSound.contentEquals("02")){
				return com.obvizo.currusco.R.raw.track02 ;
			}
			else if (pSound.contentEquals("03")){
				return com.obvizo.currusco.R.raw.track03 ;
			}
			else if (pSound.contentEquals("04")){
				return com.obvizo.currusco.R.raw.track04 ;
			}
			else if (pSound.contentEquals("05")){
				return com.obvizo.currusco.R.raw.track05 ;
			}
			else if (pSound.contentEquals("06")){
				return com.obvizo.currusco.R.raw.track06 ;
			}
			else if (pSound.contentEquals("07")){
				return com.obvizo.currusco.R.raw.track07 ;
			}
			else if (pSound.contentEquals("08")){
				return com.obvizo.currusco.R.raw.track08 ;
			}
			else if (pSound.contentEquals("09")){
				return com.obvizo.currusco.R.raw.track09 ;
			}
			else if (pSound.contentEquals("10")){
				return com.obvizo.currusco.R.raw.track10 ;
			}
			else if (pSound.contentEquals("11")){
				return com.obvizo.currusco.R.raw.track11 ;
			}
			else if (pSound.contentEquals("12")){
				return com.obvizo.currusco.R.raw.track12;
			}
			else if (pSound.contentEquals("13")){
				return com.obvizo.currusco.R.raw.track13 ;
			}
			else if (pSound.contentEquals("14")){
				return com.obvizo.currusco.R.raw.track14 ;
			}
			else if (pSound.contentEquals("15")){
				return com.obvizo.currusco.R.raw.track15 ;
			}
			else if (pSound.contentEquals("16")){
				return com.obvizo.currusco.R.raw.track16 ;
			}	
		}

		return -1;
	}

}
