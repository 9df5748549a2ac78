/*
 * Checks where each kind of link leads: deep links from outside, links tapped in an article's
 * WebView, click-to sections in the More tab, contact links and the in-app browser. Links in a
 * page are fed straight to the WebView client's shouldOverrideUrlLoading, and the started intent
 * is then read from the activity's shadow. installAppFor must run before a link that leaves the
 * app, so the package manager has an activity for its intent. article reads back which item a
 * detail screen opened from its intent's parcel list and index.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.DeepLinkActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.models.GBItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Links: deep links from outside the app, links in an article's page, click-to sections.
 */
public class LinksTest extends AppTestBase {

	/** An app that takes the given intents, as a device's browser, mail or phone app does. */
	private static void installAppFor(Intent... pIntents) {
		for (Intent intent : pIntents) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "other.app";
			info.activityInfo.name = "other.app.Main";
			// Registering a ResolveInfo makes the package manager resolve each intent to an
			// activity of another package.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
		}
	}

	/** The title of the article that a detail screen opened on. */
	private static String article(Activity pDetail) {
		assertTrue(pDetail instanceof ArticleDetailActivity);
		List<GBItem> items = pDetail.getIntent().getParcelableArrayListExtra("items_parcel");
		// Without selectedItem the default -1 makes get() throw, failing the test.
		return items.get(pDetail.getIntent().getIntExtra("selectedItem", -1)).getTitle();
	}

	/** The navbar button that the given text describes. */
	private static View button(Activity pActivity, int pDescription) {
		ArrayList<View> found = new ArrayList<View>();
		// Navbar buttons are found by their content description, so the first view carrying that
		// text is taken.
		pActivity.getWindow().getDecorView().findViewsWithText(found, pActivity.getString(pDescription), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	private static Activity deepLink(String pUrl) throws Exception {
		Activity deepLink = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
		assertTrue(deepLink instanceof DeepLinkActivity);
		// External links arrive at DeepLinkActivity, which starts the real screen; next returns
		// that screen.
		return next(deepLink);
	}

	@Test
	public void aDeepLinkOpensItsArticleFetchedOrFromTheCache() throws Exception {
		Activity fetched = deepLink("currusco://article/1/12");
		assertEquals("Five tips for better podcasts", article(fetched));
		// The detail screen is told the item came from a deep link outside the app.
		assertTrue(fetched.getIntent().getBooleanExtra("isExternalDeepLink", false));

		launch(null);
		// The launch caches section 1's articles; once article11 is cached the backend is stopped,
		// so the second deep link can only be served from the cache.
		waitFor(() -> DataManager.instance().getItemByIdInCache("article11") != null);
		backend.stop();
		backend = null;
		assertEquals("Obvizo opens its new studio", article(deepLink("currusco://article/1/11")));
	}

	@Test
	public void linksInAnArticleOpenSectionsItemsPagesOrTheRoot() throws Exception {
		Activity root = launch(null);
		tap(root, "Obvizo opens its new studio");
		Activity detail = next(root);
		WebView page = detail.findViewById(R.id.article_webview);
		installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/")));

		// A server URL with a section query opens that section's home screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:18089/?section=2");
		Intent section = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("2", section.getStringExtra("sectionId"));

		// An open link with section and item opens that item's article.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "currusco://open?section=1&item=13");
		assertEquals("The summer programme", article(next(detail)));

		// An encoded url parameter alone opens the in-app browser on the decoded address.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "currusco://open?url=http%3A%2F%2Fwww.example.com%2F");
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.example.com/", browser.getStringExtra("url"));

		// Adding external=1 sends the address to another app as ACTION_VIEW, which resolves
		// through the app installed above.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "currusco://open?url=http%3A%2F%2Fwww.example.com%2F&external=1");
		Intent outside = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example.com/", outside.getDataString());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "currusco://root");
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(TabBarRootActivity.class.getName(), home.getComponent().getClassName());
		// The root link returns to the tab bar root and clears the screens above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// An article address on the server opens that article even with extra query parameters.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:18089/articles/13?ref=home&lang=us");
		assertEquals("The summer programme", article(next(detail)));
	}

	@Test
	public void clickToSectionsRunTheirLinkByType() throws Exception {
		installAppFor(new Intent(Intent.ACTION_SEND).setType("plain/text"), new Intent(Intent.ACTION_CALL, Uri.parse("tel:0123456789")));
		Activity root = launch(null);
		tap(root, "More");

		tap(root, "Write to us");
		// The mail section also goes through a chooser whose EXTRA_INTENT holds the mail intent.
		Intent mail = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@currusco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tap(root, "Call us");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123456789", call.getDataString());

		ListView others = root.findViewById(android.R.id.list);
		// Scrolling to the last entry makes its row get laid out, so the tap can find it.
		others.setSelection(others.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		tap(root, "Latest videos");
		assertEquals("2", shadowOf(root).getNextStartedActivity().getStringExtra("sectionId"));
	}

	@Test
	public void contactLinksStartTheirIntent() throws Exception {
		installAppFor(new Intent(Intent.ACTION_CALL, Uri.parse("tel:0611")));
		Activity root = launch(null);
		// A contact link called directly also asks for confirmation before its intent starts.
		GBLinksManager.instance().manageContactLink(root, "tel:0611");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:0611", shadowOf(root).getNextStartedActivity().getDataString());
	}

	@Test
	public void theInAppBrowserLoadsThePageWithBackAndShare() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		tap(root, "About us");
		CustomBrowserActivity browser = (CustomBrowserActivity) next(root);
		WebView page = browser.findViewById(R.id.custom_browser_webview);
		assertEquals("http://localhost:18089/files/about.html", shadowOf(page).getLastLoadedUrl());

		button(browser, R.string.navbar_share).performClick();
		Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text joins the app's name and the page address with " : ".
		assertEquals("Currusco : http://localhost:18089/files/about.html", share.getStringExtra(Intent.EXTRA_TEXT));

		button(browser, R.string.navbar_back).performClick();
		// The back button finishes the browser.
		assertTrue(browser.isFinishing());
	}
}
