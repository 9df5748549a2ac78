/*
 * Exercises the article detail screens under Robolectric. Each test starts the app through
 * AppTestBase, edits the saved settings where needed, and opens an article by an internal link or
 * a factory-built intent. It then drives the toolbar buttons and checks the page's WebView HTML,
 * the dialogs, the toasts and the backend's records. The helpers are static and package-visible,
 * so the comment, sharing and podcast tests reuse openArticle, press, button, dialog and authors.
 * Every settings edit is saved and followed by Settings.invalidateSettings before the link that
 * reads it is followed.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.facebook.Session;
import com.obvizo.stub.backend.BackendServer;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An article's detail screen, opened as a link to the article opens it (or, for a list of
 * articles, with the intent that the factory builds for a list).
 */
public class ArticleDetailTest extends AppTestBase {

	/**
	 * Article 11's title as the backend serves it; SharingManagerActivityTest also expects it at
	 * the start of the shared link text.
	 */
	static final String TITLE = "Obvizo opens its new studio";

	/** Changes a value of section 1's detail settings, as a settings update from the server would. */
	static void setDetailSetting(String pKey, String pValue) {
		// Edits the settings tree in place. Jackson's path() returns a missing node rather than
		// null, so the ObjectNode cast below succeeds only when gbsettings.sectiondetail.1 exists.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sectiondetail").path("1")).put(pKey, pValue);
		((DataManager) DataManager.instance()).saveSettings(settings);
		// Comes after the save, so the new value is in place before openArticle follows its link.
		Settings.invalidateSettings();
	}

	/** Starts the app and opens article 11 of section 1 with the given detail template. */
	static ArticleDetailActivity openArticle(String pTemplate) throws Exception {
		Activity root = launch(null);
		// Set after launch and before the link is followed, because the link decides which detail
		// screen class starts.
		setDetailSetting("template", pTemplate);
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=1&item=11", null, false);
		// next(root) is the activity that root started; the cast fails if the template led to a
		// screen that is not an ArticleDetailActivity.
		return (ArticleDetailActivity) next(root);
	}

	static Fragment page(ArticleDetailActivity pDetail) {
		// mFragList holds a reference per pager position; get() yields null while the current
		// page's fragment is not yet there, which the swipe test waits out.
		return pDetail.mFragList.get(pDetail.mPager.getCurrentItem()).get();
	}

	static WebView webView(ArticleDetailActivity pDetail) {
		// Throws if page() is null or its view has no article WebView.
		return (WebView) page(pDetail).getView().findViewById(com.obvizo.currusco.R.id.article_webview);
	}

	static String html(ArticleDetailActivity pDetail) {
		// The HTML last handed to loadDataWithBaseURL, as Robolectric's shadow records it; nothing
		// is rendered.
		return shadowOf(webView(pDetail)).getLastLoadDataWithBaseURL().data;
	}

	static int textSize(ArticleDetailActivity pDetail) {
		// The default font size is the value the font buttons change, so it stands for the text
		// size.
		return webView(pDetail).getSettings().getDefaultFontSize();
	}

	/** The message of the dialog shown last. */
	static String dialog() {
		// Null when no alert dialog has been shown; aSectionWithDownloadsDisabledOffersNoDownload
		// relies on that.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The toolbar button of the type, wherever the template puts the toolbar; null when none. */
	static CommonToolbarItem button(Activity pActivity, ItemType pType) {
		// Searches from the decor view so a button is found in the navbar, a bottom toolbar or a
		// dropped-down toolbar alike.
		return find(pActivity.getWindow().getDecorView(), pType);
	}

	/**
	 * Depth-first, parent before children and children in index order; the first match wins.
	 */
	private static CommonToolbarItem find(View pView, ItemType pType) {
		if (pView instanceof CommonToolbarItem && ((CommonToolbarItem) pView).getType() == pType)
			return (CommonToolbarItem) pView;
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			CommonToolbarItem found = find(((ViewGroup) pView).getChildAt(i), pType);
			if (found != null)
				return found;
		}
		return null;
	}

	static void press(Activity pActivity, ItemType pType) {
		// Throws a NullPointerException when the template has no button of that type.
		button(pActivity, pType).performClick();
		// Runs the work the click posted to the main looper, so state checked right after a press
		// already shows its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTemplateShowsTheArticlesTitleAndBody() throws Exception {
		// template, screen, page of an article without template of its own, whether the navbar shows its title
		Object[][] templates = { { "ARTICLE_DETAIL_CLASSIC", ArticleDetailClassicActivity.class, ArticleDetailBannerNoNavbarFragment.class, false },
				{ "ARTICLE_DETAIL_TOOLBARUP", ArticleDetailToolbarUpActivity.class, ArticleDetailBannerFragment.class, false },
				{ "ARTICLE_DETAIL_TOOLBAR_SWIPE", ArticleDetailToolbarSwipeActivity.class, ArticleDetailBannerInfosFragment.class, true },
				{ "ARTICLE_DETAIL_TOOLBAR_ANDROID", ArticleDetailToolbarAndroidActivity.class, ArticleDetailClassicFragment.class, true } };
		// Each round launches the app again, so one template's screen does not carry into the
		// next.
		for (Object[] template : templates) {
			ArticleDetailActivity detail = openArticle((String) template[0]);
			assertEquals(template[1], detail.getClass());
			assertEquals(template[2], page(detail).getClass());
			String html = html(detail);
			assertTrue(html, html.contains("<h1 class=\"title\">" + TITLE + "</h1>"));
			assertTrue(html, html.contains("It has room for <b>three</b> recording booths"));
			// The message lists the navbar's texts, and the flag says whether the section name
			// "News" must be among them.
			assertEquals(texts(detail.mNavbar).toString(), template[3], texts(detail.mNavbar).contains("News"));
			// the classic toolbar has room for the first four buttons only
			assertEquals(template[0].equals("ARTICLE_DETAIL_CLASSIC"), button(detail, ItemType.LIKE) == null);
		}
	}

	@Test
	public void swipingShowsTheNextArticleAndItsDot() throws Exception {
		Activity root = launch(null);
		setDetailSetting("template", "ARTICLE_DETAIL_TOOLBARUP");
		final List<GBItem> items = new ArrayList<GBItem>();
		IDataManager.ItemsListener itemsListener = new IDataManager.ItemsListener() {
			public void itemsRetrieved(IDataManager.ItemsContainer pContainer) { items.addAll(pContainer.items); }
			public void itemsNotRetrieved() { }
		};
		listener = itemsListener;
		// Fetches section 1's items asynchronously; the listener fills items, which the next line
		// waits on.
		DataManager.instance().getItems(itemsListener, "1", -1, false);
		waitFor(() -> items.size() > 0);
		// Position 0 makes article 11 the first page; the factory chooses the screen class from
		// the section's template, which the next line checks.
		Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(root, "1", new ArrayList<GBItem>(items), 0);
		assertEquals(ArticleDetailToolbarUpActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the pager is laid out and has a width before
		// the drag.
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailToolbarUpActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, button(detail, ItemType.COMMENT).getVisibility());

		detail.mPager.beginFakeDrag();
		// A negative offset drags left by 60% of the pager's width; the test expects the pager to
		// settle on page 1.
		detail.mPager.fakeDragBy(-detail.mPager.getWidth() * 0.6f);
		detail.mPager.endFakeDrag();
		// The new page's fragment appears after the drag settles, hence the wait for both the
		// index and the page.
		waitFor(() -> detail.mPager.getCurrentItem() == 1 && page(detail) != null);
		assertTrue(html(detail).contains("Five tips for better podcasts"));
		ViewGroup dots = (ViewGroup) detail.findViewById(com.obvizo.currusco.R.id.pager_container);
		// After the swipe the first dot and the second dot carry different colours; the selected
		// colour has moved to dot 1.
		assertEquals(0xFFB0BEC5, ((ShapeDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getPaint().getColor());
		assertEquals(0xFF1565C0, ((ShapeDrawable) ((ImageView) dots.getChildAt(1)).getDrawable()).getPaint().getColor());
		// article 12 takes no comments
		assertEquals(View.INVISIBLE, button(detail, ItemType.COMMENT).getVisibility());
	}

	@Test
	public void fontMinusAndPlusChangeTheTextSizeWithinItsLimitsAndKeepIt() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_CLASSIC");
		// Starting size under the classic template.
		assertEquals(15, textSize(detail));
		List<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			press(detail, ItemType.FONT_PLUS);
			sizes.add(textSize(detail));
		}
		// Each press adds 3 up to a cap of 25: 15→18→21→24, then 24+3=27 clamps to 25.
		assertEquals(List.of(18, 21, 24, 25), sizes);
		// At the cap the plus button is disabled.
		assertFalse(button(detail, ItemType.FONT_PLUS).isEnabled());
		sizes.clear();
		for (int i = 0; i < 5; i++) {
			press(detail, ItemType.FONT_MINUS);
			sizes.add(textSize(detail));
		}
		// Each press takes 3 off 25: 22, 19, 16, 13, then 13−3=10 clamps to the floor of 12; minus
		// is disabled and plus enabled again.
		assertEquals(List.of(22, 19, 16, 13, 12), sizes);
		assertFalse(button(detail, ItemType.FONT_MINUS).isEnabled());
		assertTrue(button(detail, ItemType.FONT_PLUS).isEnabled());

		// A different article, opened after the presses, still shows the last size, so the size
		// outlives the screen.
		GBLinksManager.instance().launchInternalLinkChecking(detail, null, "currusco://open?section=1&item=13", null, false);
		ArticleDetailActivity other = (ArticleDetailActivity) next(detail);
		assertTrue(html(other).contains("The summer programme"));
		assertEquals(12, textSize(other));
	}

	@Test
	public void favoriteAddsThenRemovesTheArticle() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_CLASSIC");
		// The opened article is the first in mArticles; each press toggles its favourite state and
		// the button's selected state together.
		press(detail, ItemType.FAVORITE);
		assertTrue(DataManager.instance().isFavorite(detail.mArticles.get(0)));
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
		press(detail, ItemType.FAVORITE);
		assertFalse(DataManager.instance().isFavorite(detail.mArticles.get(0)));
		assertFalse(button(detail, ItemType.FAVORITE).isSelected());
	}

	@Test
	public void likeLogsInWithFacebookThenLikesAndUnlikes() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_TOOLBAR_ANDROID");
		// the toolbar drops down from the overflow button
		tapOverflow(detail);
		// isShown is true only when the button and all its ancestors are visible.
		assertTrue(button(detail, ItemType.LIKE).isShown());

		likeLogsInThenLikesAndUnlikes(detail);
	}

	/** The first press of the shown LIKE button logs in with Facebook, the next like, the third unlikes. */
	static void likeLogsInThenLikesAndUnlikes(Activity pDetail) throws Exception {
		// With no open session, the first press logs in; the wait polls until the Facebook session
		// is open.
		press(pDetail, ItemType.LIKE);
		waitFor(() -> Session.getActiveSession() != null && Session.getActiveSession().isOpened());
		// The second press likes, and the third unlikes; each is confirmed by the dialog message
		// and the button's selected state.
		press(pDetail, ItemType.LIKE);
		waitFor(() -> "You like this page".equals(dialog()));
		assertTrue(button(pDetail, ItemType.LIKE).isSelected());
		press(pDetail, ItemType.LIKE);
		waitFor(() -> "You no longer like this page".equals(dialog()));
		assertFalse(button(pDetail, ItemType.LIKE).isSelected());
	}

	static void tapOverflow(ArticleDetailActivity pDetail) {
		// Takes the first of the navbar's right-hand buttons to be the overflow.
		ViewGroup right = (ViewGroup) pDetail.mNavbar.findViewById(com.obvizo.currusco.R.id.navbar_right_buttons);
		right.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void commentOpensTheCommentListOfTheArticle() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_CLASSIC");
		press(detail, ItemType.COMMENT);
		// The COMMENT press starts the comment list for the article, which loads its comments
		// asynchronously.
		Activity comments = next(detail);
		assertTrue(comments instanceof CommentListActivity);
		waitFor(() -> authors(comments).containsAll(List.of("Lena", "Marco")));
		assertEquals("Comments", texts(comments.findViewById(com.obvizo.currusco.R.id.navbar)).get(0));
	}

	/** The authors of the comments that a comment list shows, in order. */
	static List<String> authors(Activity pComments) {
		// Each adapter item is a GBStatus; the cast fails for any other item type.
		ListView list = (ListView) pComments.findViewById(com.obvizo.currusco.R.id.comments_list);
		List<String> authors = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			authors.add(((GBStatus) list.getItemAtPosition(i)).getAuthor());
		return authors;
	}

	@Test
	public void scrollingTheArticleSlidesTheNavbarAwayUpToItsHeight() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_TOOLBAR_ANDROID");
		// The navbar height after layout is the largest distance it may slide.
		int height = detail.mNavbar.getHeight();
		// Scrolling by half the navbar height moves its top margin by the same amount: a height of
		// 120 gives a margin of -60.
		webView(detail).scrollTo(0, height / 2);
		assertEquals(-height / 2, ((ViewGroup.MarginLayoutParams) detail.mNavbar.getLayoutParams()).topMargin);
		// Scrolling three heights clamps the margin at -height, so the navbar slides no further
		// than its own height.
		webView(detail).scrollTo(0, height * 3);
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) detail.mNavbar.getLayoutParams()).topMargin);
	}

	@Test
	public void backFromAnArticleOpenedFromOutsideTheAppGoesToTheRoot() throws Exception {
		// A VIEW intent carrying the link, as another app would send it, starts the app and then
		// the article.
		Activity detail = next(launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("currusco://open?section=1&item=11"))));
		assertTrue(detail instanceof ArticleDetailActivity);
		// Back starts the tab root and finishes the detail instead of leaving the app.
		detail.onBackPressed();
		assertEquals(TabBarRootActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void withDisqusCommentOpensTheDisqusThreadOfTheArticle() throws Exception {
		Activity root = launch(null);
		// Disqus is turned on in sections.1, not in sectiondetail, and is saved before the link
		// opens the article.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("1")).put("disqusenabled", true).put("disqusshortname", "currusco");
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=1&item=11", null, false);
		Activity detail = next(root);
		press(detail, ItemType.COMMENT);
		Activity disqus = next(detail);
		assertTrue(disqus instanceof DisqusCommentsActivity);
		WebView view = (WebView) disqus.findViewById(com.obvizo.currusco.R.id.disqus_webview);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		// The embed script comes from the short name set above.
		assertTrue(html, html.contains("'https://currusco.disqus.com/embed.js'"));
		// The page URL appears with JSON-escaped slashes and points at the backend on port 18089.
		assertTrue(html, html.contains("this.page.url = \"http:\\/\\/localhost:18089\\/articles\\/11\";"));
	}

	/** The user's part of the Pocket login that the Pocket button opened: its authorize page, in a dialog. */
	private static void authorizePocket(Activity pDetail) throws Exception {
		// With no login yet, the Pocket button opens the authorize page in a dialog.
		press(pDetail, ItemType.POCKET);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog login = ShadowDialog.getLatestDialog();
		// The authorize WebView is the first child of the dialog's content view.
		authorize((WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
		// The dialog closes once the user authorizes, before the login completes asynchronously.
		assertFalse(login.isShowing());
		waitFor(PocketSharer.getInstance()::isLoggedWithPocket);
	}

	@Test
	public void pocketLogsInThenSavesEachArticle() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_TOOLBAR_SWIPE");
		authorizePocket(detail);
		// The login alone saves nothing.
		assertTrue(backend.pocket().items().isEmpty());
		press(detail, ItemType.POCKET);
		waitFor(() -> "Saved to Pocket".equals(ShadowToast.getTextOfLatestToast()));
		// another article on another template: the login is kept
		Activity root = launch(null);
		setDetailSetting("template", "ARTICLE_DETAIL_TOOLBAR_ANDROID");
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=1&item=12", null, false);
		press(next(root), ItemType.POCKET);
		waitFor(() -> backend.pocket().items().size() == 2);
		// Both articles are saved, in the order of the presses.
		assertEquals(Arrays.asList("http://localhost:18089/articles/11", "http://localhost:18089/articles/12"), backend.pocket().items());
	}

	@Test
	public void pocketSaysWhenItRefusesTheAdd() throws Exception {
		ArticleDetailActivity detail = openArticle("ARTICLE_DETAIL_TOOLBAR_ANDROID");
		authorizePocket(detail);
		// a new server knows no token
		backend.stop();
		// Same port and data folder as before, so only the server instance changes under the
		// logged-in app.
		backend = BackendServer.start(18089, new File("stubs/backend/data"));
		press(detail, ItemType.POCKET);
		waitFor(() -> "Saving to Pocket failed".equals(ShadowToast.getTextOfLatestToast()));
		// The refused add leaves the new server's list empty.
		assertTrue(backend.pocket().items().isEmpty());
	}
}
