/*
 * Tests the settings section: its blocks and their flags, the contact and recommend intents,
 * service log-in and log-out, distance units, cache cleaning, forced updates and push
 * registration. Stored settings are changed through storedSections and save, which rewrite the
 * sections node and invalidate cached settings, so sync() or a launch must have stored them first.
 * Check boxes are often read after the section is reopened through the More list, so the rows show
 * what was stored. Push registration goes through runRegistrations, which runs each started
 * registration service in turn; its result is read from shared preferences.
 */
package com.obvizo.v2.fragments.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The settings section (section 8 of the stand-in's settings), opened from the tab bar's "More"
 * list.
 */
public class SettingsListClassicTest extends AppTestBase {

	private static Activity openSettings() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		tap(root, "Settings");
		return root;
	}

	private static List<String> shown(Activity pRoot) {
		// Texts under snf_root in view order, which puts the title bar last.
		return texts(pRoot.findViewById(R.id.snf_root));
	}

	/** The check box of the row with the given label. */
	private static CheckBox box(View pView, String pLabel) {
		// A depth-first search in which the first check-box cell whose texts include the label
		// wins, so labels must be unique on screen.
		if (pView instanceof SettingsListClassicCheckBoxCell && texts(pView).contains(pLabel))
			return ((SettingsListClassicCheckBoxCell) pView).getServiceCheckBox();
		for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			CheckBox found = box(((ViewGroup) pView).getChildAt(i), pLabel);
			if (found != null)
				return found;
		}
		// null when no row carries the label.
		return null;
	}

	private static CheckBox box(Activity pRoot, String pLabel) {
		return box(pRoot.getWindow().getDecorView(), pLabel);
	}

	private static SharedPreferences preferences(String pName) {
		return GBApplication.getAppContext().getSharedPreferences(pName, Context.MODE_PRIVATE);
	}

	/** Runs the push registrations started so far, as Android runs an IntentService. */
	private static void runRegistrations() {
		Intent started;
		// Drains the started-services queue. Services of other classes are taken off it but not
		// run.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(GCMRegistrationService.class.getName()))
				Robolectric.buildIntentService(GCMRegistrationService.class, started).create().handleIntent();
		}
	}

	/** The intent that the chooser started by the last tap offers. */
	private static Intent chosen(Activity pRoot) {
		Intent chooser = shadowOf(pRoot).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent as its extra.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static GBItem fetch(String pItemId) throws Exception {
		// A one-element array, so the anonymous listener can store the result from its callback.
		GBItem[] item = new GBItem[1];
		IDataManager.OneItemListener one = new IDataManager.OneItemListener() {
			public void itemRetrieved(GBItem pItem) { item[0] = pItem; }
			public void itemNotRetrieved(String pUrl) { }
		};
		listener = one;
		// Asks section 1 for the item. itemNotRetrieved is ignored, so a failed fetch leaves the
		// wait unsatisfied.
		DataManager.instance().getItemById(one, "1", pItemId, null);
		waitFor(() -> item[0] != null);
		return item[0];
	}

	/** Changes the stored settings, as a settings update from the server would. */
	private static ObjectNode storedSections() {
		// Reads the sections node from the stored settings. Edits to it take effect once the node
		// is passed to save.
		return (ObjectNode) DataManager.instance().getSettings().path("gbsettings").path("sections");
	}

	private static void save(ObjectNode pSections) {
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings")).set("sections", pSections);
		((DataManager) DataManager.instance()).saveSettings(settings);
		// Drops the cached settings so the next read sees the saved tree.
		Settings.invalidateSettings();
	}

	@Test
	public void theSectionShowsItsBlocksAndCreditsOpensTheCreditsScreen() throws Exception {
		Activity root = openSettings();
		// the title bar, over the list, comes last; the first block starts right under it
		assertEquals(List.of("General information", "Credits", "Contact support", "Recommend this app",
				"Connected services", "Facebook", "Twitter", "Notifications", "Allow notifications",
				"Cache", "Clean cache", "Force update", "Settings"), shown(root));
		int[] bar = new int[2];
		int[] block = new int[2];
		root.findViewById(R.id.navbar).getLocationInWindow(bar);
		root.findViewById(R.id.settings_list_classic_linearlayout_general_info_container).getLocationInWindow(block);
		// The block's top is the bar's bottom plus section 8's top margin.
		assertEquals(bar[1] + root.findViewById(R.id.navbar).getHeight() + Settings.getGbsettingsSectionsMarginTop("8", true), block[1]);

		tap(root, "Credits");
		Activity credits = next(root);
		assertTrue(credits instanceof SettingsDetailClassicActivity);
		assertEquals(List.of("Currusco", "App version : 1.0", "Made by the Currusco team. Fonts: DejaVu."), texts(credits.getWindow().getDecorView()));
	}

	@Test
	public void theBlocksFollowTheSectionsFlags() throws Exception {
		assertTrue(sync());
		// Turning off credits, contact and disconnect removes the Credits and Contact support rows
		// and the whole Connected services block.
		save(storedSections().set("8", ((ObjectNode) storedSections().get("8")).put("showcredits", 0).put("showcontact", 0).put("showdisconnect", 0)));
		assertEquals(List.of("General information", "Recommend this app", "Notifications", "Allow notifications",
				"Cache", "Clean cache", "Force update", "Settings"), shown(openSettings()));
	}

	@Test
	public void contactSupportWritesToTheSectionsAddressAndRecommendSharesTheDownloadLink() throws Exception {
		Activity root = openSettings();
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		// Registers an app for ACTION_SEND of type plain/text, so the contact row's intent
		// resolves.
		shadowOf(root.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailApp);

		tap(root, "Contact support");
		Intent mail = chosen(root);
		assertArrayEquals(new String[] {"support@currusco.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Support Currusco", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body starts with the backend's address, followed by the app version, the model and
		// the Android release, then the prompt.
		assertEquals("http://localhost:18089\nApp version : 1.0\nModel : Robolectric\nAndroid version : " + Build.VERSION.RELEASE
				+ "\n\nPlease describe the issue : \n", mail.getStringExtra(Intent.EXTRA_TEXT));

		tap(root, "Recommend this app");
		assertEquals("Currusco : http://localhost:18089/apiv3/download", chosen(root).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theServiceRowsLogInAndOut() throws Exception {
		Activity root = openSettings();
		SharedPreferences social = preferences(CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES);
		tap(root, "Facebook");
		// The Facebook login completes asynchronously, so the stored flag is awaited before the
		// box is checked.
		waitFor(() -> social.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
		assertTrue(box(root, "Facebook").isChecked());

		tap(root, "Facebook");
		// The default is true here, so the assert proves the flag was written as false.
		assertFalse(social.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, true));
		assertFalse(box(root, "Facebook").isChecked());

		tap(root, "Twitter");
		authorizeTwitter(root);
		assertTrue(TwitterSharer.getInstance().isLoggedOnTwitter());
		// The Twitter box is read only after reopening, so the row reflects the logged-in state.
		reopen(root);
		assertTrue(box(root, "Twitter").isChecked());

		tap(root, "Twitter");
		assertFalse(TwitterSharer.getInstance().isLoggedOnTwitter());
		reopen(root);
		assertFalse(box(root, "Twitter").isChecked());
	}

	@Test
	public void distancesShowWithAMapsDistantSectionAndKeepTheUnitChosen() throws Exception {
		assertTrue(sync());
		// Adding a MAPS_DISTANT section as section 11 makes the Distances block appear.
		save(storedSections().set("11", storedSections().objectNode().put("type", "MAPS_DISTANT")));
		Activity root = openSettings();
		assertTrue(shown(root).containsAll(List.of("Distances", "In kilometers", "In miles")));
		// Miles is the preselected unit.
		assertTrue(box(root, "In miles").isChecked());

		tap(root, "In kilometers");
		assertTrue(box(root, "In kilometers").isChecked());
		assertFalse(box(root, "In miles").isChecked());
		// The default is true, so false means the choice was stored.
		assertFalse(preferences(CommonConstants.STAT_SHARED_PREFERENCES).getBoolean("favorite_distance_unit_is_miles", true));
	}

	@Test
	public void cleanCacheEmptiesTheItemCacheButKeepsFavouritesAndSaysSo() throws Exception {
		assertTrue(sync());
		fetch("11");
		// Item 12 becomes a favourite of section 1, while item 11 is only cached.
		DataManager.instance().addFavorite(fetch("12"), "1");
		File map = new File(GBApplication.getAppContext().getFilesDir(), CommonConstants.MAPBOX_ID + ".db");
		// An empty map database file, which cleaning must delete as well.
		assertTrue(map.createNewFile());
		Activity root = openSettings();

		tap(root, "Clean cache");
		assertEquals("The cached files have been removed", ShadowToast.getTextOfLatestToast());
		assertNull(DataManager.instance().getItemByIdInCache("article11"));
		assertNotNull(DataManager.instance().getItemByIdInCache("article12"));
		// The favourite survives, still under section 1.
		assertEquals("[1]", DataManager.instance().getFavorites().values().toString());
		assertFalse(map.exists());
	}

	@Test
	public void forceUpdateMakesTheNextStartDownloadTheSettingsAgain() throws Exception {
		Activity root = openSettings();
		// Replaces section 1 in the stored settings with a local change.
		save(storedSections().set("1", storedSections().objectNode().put("type", "ARTICLE").put("title", "Old news")));
		assertEquals("Old news", Settings.getGbsettingsSectionsTitle("1"));

		tap(root, "Force update");
		assertEquals("Your app will update at its next start", ShadowToast.getTextOfLatestToast());
		// The next start downloads the settings again, replacing the local title with the
		// backend's.
		launch(null);
		assertEquals("News", Settings.getGbsettingsSectionsTitle("1"));
	}

	/** Leaves the section for the "More" list and opens it again. */
	private static void reopen(Activity pRoot) throws Exception {
		// Back returns to the More list; idling lets it show before Settings is tapped.
		pRoot.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(pRoot, "Settings");
	}

	@Test
	public void pushOffUnregistersAndPushOnRegistersTheDevice() throws Exception {
		Activity root = openSettings();
		SharedPreferences stats = preferences(CommonConstants.STAT_SHARED_PREFERENCES);
		runRegistrations();
		// The first registration stores a token with the expected prefix.
		String token = stats.getString("deviceToken", "");
		assertTrue(token, token.startsWith("424242424242:"));
		reopen(root);
		assertTrue(box(root, "Allow notifications").isChecked());

		tap(root, "Allow notifications");
		runRegistrations();
		// Turning pushes off unregisters the device and stores an empty token; the null default
		// proves the empty string was written.
		assertEquals("", stats.getString("deviceToken", null));
		reopen(root);
		assertFalse(box(root, "Allow notifications").isChecked());

		tap(root, "Allow notifications");
		runRegistrations();
		assertTrue(stats.getString("deviceToken", "").startsWith("424242424242:"));
		// Registering again yields a token different from the first.
		assertNotEquals(token, stats.getString("deviceToken", ""));
		reopen(root);
		assertTrue(box(root, "Allow notifications").isChecked());
	}

	@Test
	public void aNewStartRegistersForPushesUntilTheUserTurnsThemOff() throws Exception {
		Activity root = openSettings();
		// Peeks rather than takes, so runRegistrations below still runs the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(GCMRegistrationService.class.getName(), started.getComponent().getClassName());
		// The launch asks both to register and to ping the server.
		assertTrue(started.getBooleanExtra("register", true) && started.getBooleanExtra("pingServer", false));
		runRegistrations();
		reopen(root);
		tap(root, "Allow notifications");
		runRegistrations();

		// a new process of the app
		preferences(CommonConstants.STAT_SHARED_PREFERENCES).edit().putBoolean("AppWasKilled", true).commit();
		// With pushes turned off, this start queues no registration.
		launch(null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
