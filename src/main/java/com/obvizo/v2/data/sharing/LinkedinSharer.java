package com.obvizo.v2.data.sharing;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.Utils;

/**
 * Linkedin: the settings show it only when the app has its consumer key and secret
 * (R.string.linkedin_consumer_key, linkedin_consumer_secret_key); this app has none.
 */
public class LinkedinSharer {

	/**
	 * Only a static check is offered, so no instances are made.
	 */
	private LinkedinSharer() {
	}

	public static boolean hasValidCredentialsAndAuthEnabled() {
		// Both keys must pass Utils.isStringValid and the setting must not disable sharing auth;
		// any one failing gives false.
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_key))
				&& Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_secret_key))
				&& !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}
}
