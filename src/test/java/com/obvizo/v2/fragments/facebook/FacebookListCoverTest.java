/*
 * Tests the Facebook page section against the local backend: the cover header, the three kinds of
 * post cell, pull-to-refresh and loading at the end of the feed. All touches are at x 100. pull
 * moves the finger in ten steps without lifting, so a test can inspect a half-done pull before
 * sending the up; drag adds the up and runs the main looper. Request counts are taken before each
 * gesture and compared afterwards, because opening the section already loads the first page.
 */
package com.obvizo.v2.fragments.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Facebook page section (section 5 of the stand-in's settings), opened from the tab bar's
 * "More" list; the screen is tall enough for the first page's three posts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class FacebookListCoverTest extends AppTestBase {

	private static final String FEED = "GET /apiv3/getItems/facebook";

	private static Activity openFacebook() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		tap(root, "Facebook");
		return root;
	}

	/** The list, once it shows rows. */
	protected static ListView list(Activity pRoot) throws Exception {
		// The ListView is taken as the refresh layout's last child.
		PullToRefreshLayout pull = (PullToRefreshLayout) pRoot.findViewById(R.id.items_list);
		ListView list = (ListView) pull.getChildAt(pull.getChildCount() - 1);
		// Rows exist only after the first page has loaded and been laid out.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	private static void touch(Activity pRoot, int pAction, float pY) {
		long now = SystemClock.uptimeMillis();
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction, 100, pY, 0));
	}

	/** Presses the screen and moves the finger, without lifting it. */
	private static void pull(Activity pRoot, float pFromY, float pToY) {
		// Each move lands i/10 of the way along: from 300 to 500 the finger passes 320, 340 and so
		// on up to 500.
		touch(pRoot, MotionEvent.ACTION_DOWN, pFromY);
		for (int i = 1; i <= 10; i++)
			touch(pRoot, MotionEvent.ACTION_MOVE, pFromY + (pToY - pFromY) * i / 10);
	}

	private static void drag(Activity pRoot, float pFromY, float pToY) {
		pull(pRoot, pFromY, pToY);
		touch(pRoot, MotionEvent.ACTION_UP, pToY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long requests(String pRequest) {
		return backend.requests().stream().filter(pRequest::equals).count();
	}

	/** Points section 5 at another list in the stored settings, as a settings update would. */
	private static void setContentUrl(String pList) {
		// Edits the stored tree in place, saves it and drops the cached settings, so the section
		// reads the new URL.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("5").path("content")).put("url", "http://localhost:18089/apiv3/getItems/" + pList);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
	}

	private static Bitmap bitmap(ImageView pView) {
		// Takes layer 1 after a fade-in, otherwise the drawable itself, and casts it to a bitmap
		// drawable.
		return ((BitmapDrawable) (pView.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) pView.getDrawable()).getDrawable(1)
				: pView.getDrawable())).getBitmap();
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void theCoverShowsThePageTitleCategoriesAndBlurredCover() throws Exception {
		Activity root = openFacebook();
		list(root);
		// The text container holds the page name, then its category.
		assertEquals("[Obvizo, Media/News company]", texts(root.findViewById(R.id.textContainer)).toString());
		// in their sizes, on a screen denser than the baseline
		assertEquals(root.getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textname_size),
				((TextView) root.findViewById(R.id.facebook_pageinfos_author)).getTextSize(), 0f);
		// On an xhdpi screen these sizes match the dimension resources in pixels, so a size left
		// in unscaled units would not match.
		assertEquals(root.getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_textcategorie_size),
				((TextView) root.findViewById(R.id.facebook_pageinfos_categories)).getTextSize(), 0f);

		ImageView cover = (ImageView) root.findViewById(R.id.facebook_cover);
		ImageView blur = (ImageView) root.findViewById(R.id.facebook_cover_blur);
		waitFor(() -> bitmap(cover) != null && bitmap(blur) != null);
		// cover.png: purple left half, light right half; blurred, the middle mixes them
		int left = Color.red(bitmap(cover).getPixel(47, 24));
		// Adjacent columns 47 and 48 straddle the colour edge. The sharp cover changes between
		// them, while the blur gives a red level strictly between the two.
		int right = Color.red(bitmap(cover).getPixel(48, 24));
		int middle = Color.red(bitmap(blur).getPixel(48, 24));
		assertTrue(left + " " + middle + " " + right, left < middle && middle < right);
		// The blurred copy stays fully transparent until a pull fades it in.
		assertEquals(0f, blur.getAlpha(), 0f);
	}

	@Test
	public void theFeedShowsEachPostInItsCell() throws Exception {
		Activity root = openFacebook();
		ListView list = list(root);
		// Three children: the screen fits exactly the first page's posts.
		assertEquals(3, list.getChildCount());
		FacebookListClassicStatusCell status = (FacebookListClassicStatusCell) list.getChildAt(0);
		assertTrue(texts(status).contains("The new studio is open. Come and see us!"));
		FacebookListClassicPhotoCell photo = (FacebookListClassicPhotoCell) list.getChildAt(1);
		assertTrue(texts(photo).contains("The stage, ready for the first show"));
		FacebookListClassicVideoCell video = (FacebookListClassicVideoCell) list.getChildAt(2);
		assertTrue(texts(video).contains("A quick tour of the studio."));

		// the square photo takes the cell's width, the video's preview its least width
		assertEquals(photo.mPhoto.getWidth(), photo.mPhoto.getHeight());
		assertEquals(root.getResources().getDimensionPixelSize(R.dimen.facebook_cell_video_w), video.mImage.getWidth());
		// Tapping the preview hands the video's page to another app with a VIEW intent.
		video.mImage.performClick();
		Intent open = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:18089/files/video.html?v=53", open.getDataString());
	}

	@Test
	public void pullingTheListDownLoadsItsFirstPageAgain() throws Exception {
		Activity root = openFacebook();
		ListView list = list(root);
		PullToRefreshLayout pull = (PullToRefreshLayout) root.findViewById(R.id.items_list);
		long loads = requests(FEED);

		// A 40 px pull is too short to start a refresh.
		drag(root, 300, 340);
		assertFalse(pull.isPtrRefreshed());

		// A 200 px pull, held without release, passes the threshold: the header asks for a release
		// and the blurred cover is fully shown.
		pull(root, 300, 500);
		assertTrue(texts(pull).contains("Release to refresh"));
		assertEquals(1f, root.findViewById(R.id.facebook_cover_blur).getAlpha(), 0f);
		// Releasing starts the load, shown by the Loading label. The refresh ends after one more
		// first-page request.
		touch(root, MotionEvent.ACTION_UP, 500);
		assertTrue(texts(pull).contains("Loading…"));
		waitFor(() -> !pull.isPtrRefreshed());
		assertEquals(loads + 1, requests(FEED));
		assertEquals(3, list.getCount());
	}

	@Test
	public void releasingTheListAtItsEndLoadsTheNextPage() throws Exception {
		Activity root = openFacebook();
		ListView list = list(root);
		long loads = requests(FEED + "?page=2");
		// The first drag scrolls to the end. The second releases there and loads page 2.
		drag(root, 700, 100);
		drag(root, 700, 400);
		waitFor(() -> list.getCount() == 4);
		assertEquals(loads + 1, requests(FEED + "?page=2"));

		// Page 2's post is now visible. Another release at the end requests neither page 2 again
		// nor page 3.
		drag(root, 700, 100);
		assertTrue(texts(list).contains("Thank you for the first thousand likes!"));
		drag(root, 700, 400);
		assertEquals(loads + 1, requests(FEED + "?page=2"));
		assertEquals(0, requests(FEED + "?page=3"));
	}

	@Test
	public void aSectionAnswering410ShowsGoneFishingUntilItAnswersAgain() throws Exception {
		// Settings must be stored first for setContentUrl to edit them.
		assertTrue(sync());
		setContentUrl("deactivated");
		Activity root = openFacebook();
		ListView list = list(root);
		waitFor(() -> texts(list).contains("Gone fishing"));

		setContentUrl("facebook");
		// Pulls down 200 px to refresh with the restored URL.
		drag(root, 300, 500);
		waitFor(() -> texts(list).contains("The new studio is open. Come and see us!"));
	}
}
