/*
 * Drives the video detail and player screens under Robolectric: the app is launched, the stored
 * settings get a detail template for section 2, the Videos list is opened and a video is tapped.
 * The helpers build on one another. openVideo yields the detail screen. page and video read the
 * pager's current position. play clicks that page's play button and returns the next activity.
 * videoView exposes the player's VideoView shadow, so tests can fire its prepared and error
 * listeners by hand. download and click drive the favourite dialogs, and the press, dialog and
 * button helpers come from ArticleDetailTest.
 */
package com.obvizo.v2.activities;

import static com.obvizo.v2.activities.ArticleDetailTest.button;
import static com.obvizo.v2.activities.ArticleDetailTest.dialog;
import static com.obvizo.v2.activities.ArticleDetailTest.likeLogsInThenLikesAndUnlikes;
import static com.obvizo.v2.activities.ArticleDetailTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.fragments.video.VideoListTest;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A video's detail screen, opened as the app opens it: the Videos tab, then a tap on a video.
 */
public class VideoDetailTest extends AppTestBase {

	static final String HIGHLIGHTS = "Live show highlights";
	/**
	 * The address the player is expected to stream from whenever no downloaded file exists for the
	 * video.
	 */
	static final String HIGHLIGHTS_URL = "http://localhost:18089/files/videos/highlights.mp4";

	/** Starts the app and opens the video of that title with the given detail template. */
	static VideoDetailActivity openVideo(String pTemplate, String pTitle) throws Exception {
		Activity root = launch(null);
		// Jackson's path() never returns null, but on a missing key it returns a missing node, so
		// the casts here rely on gbsettings.sectiondetail.2 already being in the stored settings.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sectiondetail").path("2")).put("template", pTemplate);
		((DataManager) DataManager.instance()).saveSettings(settings);
		// Called after the save so that the template just stored decides which detail screen the
		// tap below opens, as the template test checks for each of its four values.
		Settings.invalidateSettings();
		VideoListTest.openVideos(root);
		tap(root, pTitle);
		// The cast fails the test if the tap started anything other than a video detail screen.
		return (VideoDetailActivity) next(root);
	}

	static Fragment page(VideoDetailActivity pDetail) {
		// The list holds references whose get() can be null until the pager has built the page,
		// which is why the swipe test waits on page(detail) != null.
		return pDetail.mFragList.get(pDetail.mPager.getCurrentItem()).get();
	}

	static GBVideo video(VideoDetailActivity pDetail) {
		// Indexed by the same pager position as page(), so both always describe the one video on
		// screen.
		return pDetail.mVideos.get(pDetail.mPager.getCurrentItem());
	}

	/** Taps the page's play button and returns the player that it opens. */
	static VideoPlayerActivity play(VideoDetailActivity pDetail) throws Exception {
		// Looked up in the current page's own view, so the play button of a neighbouring page is
		// never clicked.
		page(pDetail).getView().findViewById(R.id.video_play).performClick();
		return (VideoPlayerActivity) next(pDetail);
	}

	static ShadowVideoView videoView(VideoPlayerActivity pPlayer) {
		return shadowOf((VideoView) pPlayer.findViewById(R.id.video_player));
	}

	/** Makes the screen's video a favourite and answers yes to the download that it offers. */
	static File download(VideoDetailActivity pDetail) throws Exception {
		press(pDetail, ItemType.FAVORITE);
		assertEquals("Do you want to download the file to listen to it offline?", dialog());
		click(AlertDialog.BUTTON_POSITIVE);
		// Resolved before the file exists; the wait then polls until the download has written it,
		// so callers always get a file that is present.
		File file = GBDownloadManager.instance().getDownloadsCache().getFile(video(pDetail).getVideoUrl(), false);
		waitFor(() -> file.exists());
		return file;
	}

	/** Clicks that button of the dialog shown last. */
	static void click(int pButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pButton).performClick();
		// Running the main looper's queued work lets handlers the click posted finish before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTemplateShowsTheVideoTapped() throws Exception {
		// template, screen, page of a video without template of its own
		Object[][] templates = { { "VIDEO_DETAIL_CLASSIC", VideoDetailClassicActivity.class, VideoDetailBannerFragment.class },
				{ "VIDEO_DETAIL_TOOLBARUP", VideoDetailToolbarUpActivity.class, VideoDetailBannerFragment.class },
				{ "VIDEO_DETAIL_TOOLBAR_SWIPE", VideoDetailToolbarSwipeActivity.class, VideoDetailBannerFragment.class },
				{ "VIDEO_DETAIL_TOOLBAR_ANDROID", VideoDetailToolbarAndroidActivity.class, VideoDetailClassicFragment.class } };
		// Each row gives a template, the screen class it must produce and the page fragment it
		// must show, checked in that order.
		for (Object[] template : templates) {
			VideoDetailActivity detail = openVideo((String) template[0], HIGHLIGHTS);
			assertEquals(template[1], detail.getClass());
			assertEquals(template[2], page(detail).getClass());
			// The middle line is built from the video's own age string, so the expected text does
			// not depend on the day the test runs.
			assertEquals(List.of(HIGHLIGHTS, "Obvizo, " + video(detail).getAgoString(), "The best moments of the April live show."),
					texts(page(detail).getView()));
		}
	}

	@Test
	public void swipingShowsTheNextVideoAndItsDot() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_TOOLBARUP", HIGHLIGHTS);
		detail.mPager.beginFakeDrag();
		// A negative drag moves toward the next item; 0.6 of the width passes the halfway point,
		// so the pager settles on position 2, one past the highlights at position 1.
		detail.mPager.fakeDragBy(-detail.mPager.getWidth() * 0.6f);
		detail.mPager.endFakeDrag();
		// Settling and building the new page happen after the drag ends, so the test polls rather
		// than asserting at once.
		waitFor(() -> detail.mPager.getCurrentItem() == 2 && page(detail) != null);
		assertTrue(texts(page(detail).getView()).contains("Recording a podcast episode"));
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.pager_container);
		// The dot for the new position and the dot for the one left behind must end up painted in
		// different colours.
		assertEquals(0xFFC62828, ((ShapeDrawable) ((ImageView) dots.getChildAt(2)).getDrawable()).getPaint().getColor());
		assertEquals(0xFFB0BEC5, ((ShapeDrawable) ((ImageView) dots.getChildAt(1)).getDrawable()).getPaint().getColor());
	}

	@Test
	public void playOpensThePlayerOnTheVideosUrl() throws Exception {
		VideoPlayerActivity player = play(openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS));
		assertEquals(HIGHLIGHTS_URL, videoView(player).getVideoURIString());
		// The spinner stays until the prepared callback fires.
		assertEquals(View.VISIBLE, player.findViewById(R.id.video_progress).getVisibility());
		// The listener is called directly with a null player, which is enough to hide the spinner
		// and start playback.
		videoView(player).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.video_progress).getVisibility());
		assertEquals(ShadowVideoView.START, videoView(player).getCurrentVideoState());
	}

	@Test
	public void aFavouriteIsDownloadedThenPlaysFromItsFileUntilTheRemovalDeletesIt() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		File file = download(detail);
		// The downloaded copy must match the backend's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/files/videos/highlights.mp4").toPath()), Files.readAllBytes(file.toPath()));
		VideoPlayerActivity player = play(detail);
		// With a downloaded file the player is given a path and no URI.
		assertEquals(file.getAbsolutePath(), videoView(player).getVideoPath());
		assertNull(videoView(player).getVideoURIString());

		press(detail, ItemType.FAVORITE);
		// A second favourite press on a downloaded video asks which of two removals to make; the
		// positive button deletes the file only.
		assertEquals("Remove it from your favorites with its downloaded file, or delete the file only?", dialog());
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		// the favourite stays
		assertTrue(DataManager.instance().isFavorite(video(detail)));
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
	}

	@Test
	public void aMediaErrorShowsThePlayersErrorMessage() throws Exception {
		VideoPlayerActivity player = play(openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS));
		// An I/O extra leads to the player's error message rather than a silent close.
		videoView(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals("Can't play this video.", dialog());
		assertEquals(View.GONE, player.findViewById(R.id.video_progress).getVisibility());
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming the message closes the player.
		assertTrue(player.isFinishing());
	}

	@Test
	public void withDownloadsDisabledFavoriteAddsThenRemovesTheVideoWithNoOffer() throws Exception {
		// Syncing first makes the settings exist to edit. openVideo then invalidates Settings
		// after its own save, so this flag takes effect too.
		assertTrue(sync());
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("2")).put("downloaddisabled", true);
		((DataManager) DataManager.instance()).saveSettings(settings);
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		press(detail, ItemType.FAVORITE);
		// With downloads disabled there is no dialog at all: each press toggles the favourite
		// directly.
		assertNull(dialog());
		assertTrue(DataManager.instance().isFavorite(video(detail)));
		assertTrue(button(detail, ItemType.FAVORITE).isSelected());
		press(detail, ItemType.FAVORITE);
		assertFalse(DataManager.instance().isFavorite(video(detail)));
		assertFalse(button(detail, ItemType.FAVORITE).isSelected());
	}

	@Test
	public void shareStartsTheShareIntent() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		press(detail, ItemType.SHARE);
		// The share goes through a chooser, whose EXTRA_INTENT carries the actual ACTION_SEND
		// intent.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(HIGHLIGHTS + " : http://localhost:18089/files/video.html?v=22", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void likeLogsInWithFacebookThenLikesAndUnlikes() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_TOOLBAR_ANDROID", HIGHLIGHTS);
		// the toolbar drops down from the overflow button
		((ViewGroup) detail.mNavbar.findViewById(R.id.navbar_right_buttons)).getChildAt(0).performClick();
		likeLogsInThenLikesAndUnlikes(detail);
	}

	@Test
	public void commentOpensTheCommentListOfTheVideo() throws Exception {
		// A different video from the others, one whose comment list holds an author the test can
		// wait for.
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", "A tour of the studio");
		press(detail, ItemType.COMMENT);
		Activity comments = next(detail);
		assertTrue(comments instanceof CommentListActivity);
		// The comments load after the screen opens, so their arrival is polled.
		waitFor(() -> ArticleDetailTest.authors(comments).contains("Ana"));
	}

	@Test
	public void theFavoritesChoiceRemovesTheFavoriteWithItsFile() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_TOOLBAR_SWIPE", HIGHLIGHTS);
		File file = download(detail);
		press(detail, ItemType.FAVORITE);
		// The negative choice removes the favourite together with its file, unlike the positive
		// choice in the test above.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(file.exists());
		assertFalse(DataManager.instance().isFavorite(video(detail)));
		assertFalse(button(detail, ItemType.FAVORITE).isSelected());
	}

	@Test
	public void anUnknownMediaErrorClosesThePlayerWithItsIntent() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		VideoPlayerActivity player = play(detail);
		// An extra of 0 matches neither the I/O nor the malformed case. The player closes with
		// RESULT_OK and hands the URL back as player_url instead of showing a message.
		videoView(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(HIGHLIGHTS_URL, shadowOf(player).getResultIntent().getStringExtra("player_url"));
		// the screen hands the answer to its page, which stays
		shadowOf(detail).receiveResult(player.getIntent(), Activity.RESULT_OK, shadowOf(player).getResultIntent());
		assertEquals(HIGHLIGHTS, texts(page(detail).getView()).get(0));
	}

	@Test
	public void aMalformedDownloadedFileIsPlayedFromTheVideosUrl() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		download(detail);
		VideoPlayerActivity player = play(detail);
		// A malformed error on a downloaded file falls back to streaming the URL, and the player
		// stays open.
		videoView(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		assertEquals(HIGHLIGHTS_URL, videoView(player).getVideoURIString());
		assertFalse(player.isFinishing());
	}

	@Test
	public void aStreamMalformedEachTimeIsRetriedOnceThenShowsThePlayersErrorMessage() throws Exception {
		VideoPlayerActivity player = play(openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS));
		// Two malformed errors in a row: after the second the player shows its message instead of
		// retrying again.
		for (int i = 0; i < 2; i++)
			videoView(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		assertEquals("Can't play this video.", dialog());
		assertEquals(View.GONE, player.findViewById(R.id.video_progress).getVisibility());
	}

	@Test
	public void aMalformedFileWithNoUrlShowsThePlayersErrorMessage() throws Exception {
		// The player is started directly with only a media path to an empty temporary file, so
		// there is no URL to fall back to.
		Intent intent = new Intent().putExtra("media_path", File.createTempFile("video", ".mp4").getAbsolutePath());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		videoView(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		assertEquals("Can't play this video.", dialog());
	}

	@Test
	public void fontPlusEnlargesTheVideosText() throws Exception {
		VideoDetailActivity detail = openVideo("VIDEO_DETAIL_CLASSIC", HIGHLIGHTS);
		TextView text = (TextView) page(detail).getView().findViewById(R.id.video_text);
		float size = text.getTextSize();
		press(detail, ItemType.FONT_PLUS);
		// One font-plus step scales the text by 18/15, for example 30px to 36px; the 0.5 tolerance
		// absorbs pixel rounding.
		assertEquals(size * 18 / 15, text.getTextSize(), 0.5f);
	}

	@Test
	public void aLinkToAVideoOpensItsDetailScreen() throws Exception {
		Activity root = launch(null);
		// An internal link naming section 2 and item 21 opens the classic detail screen on that
		// item without any tap.
		GBLinksManager.instance().launchInternalLinkChecking(root, null, "currusco://open?section=2&item=21", null, false);
		VideoDetailActivity detail = (VideoDetailActivity) next(root);
		assertEquals(VideoDetailClassicActivity.class, detail.getClass());
		assertEquals(List.of("A tour of the studio"), texts(page(detail).getView()).subList(0, 1));
	}
}
