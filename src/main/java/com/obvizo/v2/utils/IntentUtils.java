/*
 * Static helpers that turn a URL, mail details, a phone number or share text into Android intents
 * and start them from the given Context or Activity. The view, mail and call helpers first ask
 * canResolveIntent whether any activity can handle the intent. If none can, they do nothing, or
 * show a toast for calls. The two browser helpers start CustomBrowserActivity directly with
 * "sectionId" and "url" extras and a bottom-to-top enter animation. share also reports the shared
 * item to StatsManager.
 */
package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.stats.StatsManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class IntentUtils {

    /**
     * Opens url in whatever app handles ACTION_VIEW for its scheme. If no activity matches, the
     * method returns without starting anything or showing an error.
     */
    public static void doActionView(Context c, String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        if(canResolveIntent(c, i))
            c.startActivity(i);
    }

	/**
	 * Tries an ACTION_SEND chooser first. Only when no app resolves it does it build a mailto:
	 * ACTION_SENDTO intent, and if that fails too it returns silently.
	 */
	public static void sendMail(Context context, String subject, String body, String mailAddress) {
		String uriText;

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");      

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {mailAddress});

		if((canResolveIntent(context, emailIntent))) {
			context.startActivity(Intent.createChooser(emailIntent, "Send via : "));
		} else {
			Intent emailToIntent = new Intent(Intent.ACTION_SENDTO);
			emailToIntent.setType("plain/text");
			// Uri.encode escapes characters such as spaces, '&' and '?' in subject and body so
			// they cannot split the query; for example, subject "A&B" becomes "A%26B". mailAddress
			// is appended as is.
			uriText = "mailto:" + mailAddress + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
			emailToIntent.setData(Uri.parse(uriText));
			if((canResolveIntent(context, emailToIntent))) {
				context.startActivity(Intent.createChooser(emailToIntent, "Send via : "));
			}
		}
	}

	public static void callNumber(Context context, String number) {
		// Accepts both bare numbers and tel: URIs: "0123" becomes "tel:0123", while "tel:0123" is
		// left unchanged.
		if(!number.startsWith("tel:"))
			number = "tel:" + number;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		if(canResolveIntent(context, intent)) {
			context.startActivity(intent);
		} else
			Toast.makeText(context, "Call impossible", Toast.LENGTH_SHORT).show();
	}

	public static void startCustomBrowser(Activity activity, String url, String sectionId) {
		Intent intent = new Intent(activity, CustomBrowserActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}

    /**
     * Returns true when the PackageManager lists at least one matching activity; a null list
     * counts as no match.
     */
    public static boolean canResolveIntent(Context context, Intent intent)
    {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    /**
     * No resolve check is made here. The picked image comes back to the activity's
     * onActivityResult with activityResultCode as the request code.
     */
    public static void startGetPhotoChooser(Activity activity, int activityResultCode) {
		Intent pickMediaIntent = new Intent();
		pickMediaIntent.setAction(Intent.ACTION_GET_CONTENT);
		final String pickTitle = Languages.getPluginChoosePicture();
		pickMediaIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(pickMediaIntent, pickTitle);
        activity.startActivityForResult(chooserIntent, activityResultCode);
	}

	/**
	 * The shared text is title, " : " and url; for example, title "News" and url "u" give "News :
	 * u".
	 */
	public static void share(final Activity activity, final String title, final String url, final String itemId, String sectionId){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " : " + url);
        // itemId must be non-null. The chooser opens first, and an empty id skips only the stats
        // tracking.
        activity.startActivity(Intent.createChooser(sharingIntent, "Share with : "));
        if (itemId.length() != 0) {
        	StatsManager.getInstance().trackItemShared(itemId, sectionId, title);
        }
	}

	/**
	 * Holding only a WeakReference means the activity can be collected; in that case the method
	 * does nothing.
	 */
	public static void openInternalBrowser(String sectionId, String url, WeakReference<Activity> activityRef){
        final String SECTION_ID_BUNDLE = "sectionId";
		if (activityRef.get() != null) {
			Intent intent = new Intent(activityRef.get(), CustomBrowserActivity.class);
			intent.putExtra(SECTION_ID_BUNDLE, sectionId);
			intent.putExtra("url", url);
			activityRef.get().startActivity(intent);
			activityRef.get().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
		}
	}

}
