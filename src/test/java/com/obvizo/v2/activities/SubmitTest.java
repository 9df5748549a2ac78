/*
 * Exercises the submit section reached through More then Submit: the services it lists, the
 * article, photo and video forms of SubmitDetailClassicActivity, and what each send posts to the
 * test backend. Two content providers, registered before each test, stand in for the device
 * gallery and a documents app, mapping content URIs to real temporary files. Helpers drive a
 * form's lifecycle by hand: openChooser runs it until it starts its picker and then stops it, and
 * answer delivers the picker's result and shows it again, so they must be called in that order.
 * Each send is checked through its closing dialog and the last recorded submission.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The submit section (section 9 of the stand-in's settings), opened from the tab bar's "More"
 * list: its services, and the article, photo and video forms sending to the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitTest extends AppTestBase {

	/**
	 * pickFromGallery maps these URIs to a file in Gallery.FILES before the form sees them.
	 */
	private static final Uri GALLERY_PHOTO = Uri.parse("content://media/external/images/media/1");
	private static final Uri GALLERY_VIDEO = Uri.parse("content://media/external/video/media/1");

	/**
	 * The root with the submit section open. tapService sets it on its first call, and later calls
	 * in the same test tap in that root.
	 */
	private Activity mRoot;
	/**
	 * Keeps the photo or video form between openChooser and answer, so the result reaches the
	 * instance that asked for it.
	 */
	private ActivityController<SubmitDetailClassicActivity> mForm;
	/**
	 * The intent the form started for a result; answer delivers the result against it.
	 */
	private Intent mChooser;

	/**
	 * The device's media store, as far as a pick from the gallery or the camera uses it: a file per
	 * content URI, its path under "_data"; a file scanned gets a content URI of its own.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the tests and the provider instances Robolectric creates share one map.
		 * It is cleared before each test.
		 */
		static final Map<Uri, File> FILES = new HashMap<Uri, File>();

		@Override
		public Bundle call(String pMethod, String pArg, Bundle pExtras) {
			// Registers the file at the path given in pArg under the next number. With two entries
			// already in the map the new URI ends in 3. The method name is not checked, so any
			// call registers a file.
			Uri uri = Uri.parse("content://media/external/file/" + (FILES.size() + 1));
			FILES.put(uri, new File(pArg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri pUri, String[] pColumns, String pSelection, String[] pArgs, String pOrder) {
			MatrixCursor cursor = new MatrixCursor(pColumns);
			Object[] row = new Object[pColumns.length];
			// Every requested column is filled from the file mapped to the URI: the data column
			// gets the absolute path and every other column gets the file name. The URI must
			// already be in FILES.
			for (int i = 0; i < pColumns.length; i++)
				row[i] = pColumns[i].equals(MediaStore.MediaColumns.DATA) ? FILES.get(pUri).getAbsolutePath() : FILES.get(pUri).getName();
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri pUri, String pMode) throws java.io.FileNotFoundException {
			// Serves the mapped file's bytes read-only, which lets a reader get the content
			// without knowing the path.
			return ParcelFileDescriptor.open(FILES.get(pUri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri pUri) {
			return null;
		}

		@Override
		public Uri insert(Uri pUri, ContentValues pValues) {
			// Writes are not supported; these methods only fill out the abstract provider.
			return null;
		}

		@Override
		public int delete(Uri pUri, String pSelection, String[] pArgs) {
			return 0;
		}

		@Override
		public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) {
			return 0;
		}
	}

	/** A provider of documents: their files have a name but no path. */
	public static class Documents extends Gallery {
		@Override
		public Cursor query(Uri pUri, String[] pColumns, String pSelection, String[] pArgs, String pOrder) {
			// Whatever columns the caller asks for, only the display name is returned, so a caller
			// that asks for the data column gets no path back.
			return super.query(pUri, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, pSelection, pArgs, pOrder);
		}
	}

	/** A new install has no social user yet. */
	@Before
	public void noSocialUserAndAGallery() {
		// Both services start with no user, so each test begins logged out.
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, null);
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER, null);
		Gallery.FILES.clear();
		// Registering under these authorities makes content URIs that use them resolve to the test
		// providers.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Robolectric.setupContentProvider(Documents.class, "documents");
	}

	/** Taps a service of the section (opened first if need be); returns the intent it started. */
	private Intent tapService(String pService) throws Exception {
		// A second call taps in the same root. getNextStartedActivity removes the intent it
		// returns, so each call gets the intent from its own tap.
		if (mRoot == null) {
			mRoot = launch(null);
			tap(mRoot, "More");
			tap(mRoot, "Submit");
		}
		tap(mRoot, pService);
		return shadowOf(mRoot).getNextStartedActivity();
	}

	/**
	 * Opens a photo or video form up to its chooser. As on Android, a screen that starts another
	 * one from onCreate is not shown: it is covered by the chooser until the result comes back.
	 */
	private void openChooser(String pService) throws Exception {
		// The form is built step by step instead of with setup() so that it can be stopped right
		// after resume, as it would be while its chooser covers it.
		mForm = Robolectric.buildActivity(SubmitDetailClassicActivity.class, tapService(pService)).create().start().postCreate(null).resume();
		// Peeking leaves the intent queued, so a later peek can still read its request code.
		mChooser = shadowOf(mForm.get()).peekNextStartedActivityForResult().intent;
		mForm.pause().stop();
	}

	/** The chooser's result reaches the form, which then shows. */
	private Activity answer(int pResultCode, Intent pData) {
		// Restart, then the result, then resume: this is the order in which Android returns a
		// result to an activity that was stopped.
		mForm.restart();
		shadowOf(mForm.get()).receiveResult(mChooser, pResultCode, pData);
		mForm.resume().visible();
		// Idling runs anything the form posted while it handled the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return mForm.get();
	}

	/** The form of the service with the given file picked from the gallery. */
	private Activity pickFromGallery(String pService, Uri pUri, File pFile) throws Exception {
		// The file must be mapped before the form receives the URI, because the provider looks it
		// up when queried.
		Gallery.FILES.put(pUri, pFile);
		openChooser(pService);
		return answer(Activity.RESULT_OK, new Intent().setData(pUri));
	}

	private static File photo(int pWidth, int pHeight) throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		// The photo is a solid-colour JPEG of the given size, so the upload test can check scaling
		// by its dimensions.
		Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A few bytes with an MP4 file's first box. */
	private static File video() throws Exception {
		File file = File.createTempFile("video", ".mp4");
		Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
		return file;
	}

	private static void type(Activity pForm, String pAuthor, String pText) {
		((EditText) pForm.findViewById(R.id.submit_detail_classic_email_edittext)).setText(pAuthor);
		((EditText) pForm.findViewById(R.id.submit_detail_classic_text_edittext)).setText(pText);
	}

	/** Presses the button of the shown dialog that has the given text. */
	private static void press(String pButton) {
		// Only the latest dialog is searched. The positive, neutral and negative buttons are tried
		// in that order, and the first whose text matches is clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			if (button != null && pButton.contentEquals(button.getText())) {
				button.performClick();
				// Idling lets the click's handlers run, along with any dialog they open, before
				// the caller goes on.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + pButton);
	}

	/** Waits for the dialog that ends a send; returns its title and message. */
	private static List<String> result() throws Exception {
		// A ProgressDialog is also an AlertDialog, so the wait ends only when the latest dialog is
		// a plain alert: the one that ends the send.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return List.of(dialog.getTitle().toString(), dialog.getMessage().toString());
	}

	private Map<String, Object> lastSubmission() {
		List<Map<String, Object>> all = backend.submissions();
		// Takes the final entry as the newest send. The list must not be empty.
		return all.get(all.size() - 1);
	}

	private static void setSection(String pKey, boolean pValue) {
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("9")).put(pKey, pValue);
		((DataManager) DataManager.instance()).saveSettings(settings);
		// The change is saved first and the cache cleared after; only forms opened from then on
		// are checked against the new value.
		Settings.invalidateSettings();
	}

	@Test
	public void theSectionListsItsServicesAndEachOpensItsForm() throws Exception {
		Intent article = tapService("Write an article");
		assertEquals(List.of("Write an article", "Tell us the news", "Send a photo", "From your gallery or your camera",
				"Send a video", "From your gallery or your camera", "Submit"), texts(mRoot.findViewById(R.id.snf_root)));
		assertEquals(SubmitDetailClassicActivity.class.getName(), article.getComponent().getClassName());
		// The article service is index 0 of section 9, and its type travels to the form as an
		// extra.
		assertEquals(List.of("9", "article", 0), List.of(article.getStringExtra("sectionId"), article.getStringExtra("submitServiceType"),
				article.getIntExtra("serviceIndex", -1)));
		// setup() runs the whole lifecycle at once. The article form starts no chooser, so it
		// stays shown with its media area gone.
		Activity form = Robolectric.buildActivity(SubmitDetailClassicActivity.class, article).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.submit_detail_classic_media_container).getVisibility());
		assertEquals("Your e-mail", ((EditText) form.findViewById(R.id.submit_detail_classic_email_edittext)).getHint().toString());
		assertEquals("Your text", ((EditText) form.findViewById(R.id.submit_detail_classic_text_edittext)).getHint().toString());
		assertEquals(List.of("Submit", "Send"), texts(form.findViewById(R.id.navbar)));

		openChooser("Send a photo");
		// Photo picks use request code 200 and video picks 201. The chooser wraps a gallery pick
		// of the matching type and offers the camera as its first initial intent.
		assertEquals(200, shadowOf(mForm.get()).peekNextStartedActivityForResult().requestCode);
		assertEquals("image/*", ((Intent) mChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) mChooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

		openChooser("Send a video");
		assertEquals(201, shadowOf(mForm.get()).peekNextStartedActivityForResult().requestCode);
		assertEquals("video/*", ((Intent) mChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, ((Intent) mChooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
	}

	@Test
	public void anArticleIsSentToTheBackendAndTheSuccessDialogShows() throws Exception {
		Activity form = Robolectric.buildActivity(SubmitDetailClassicActivity.class, tapService("Write an article")).setup().get();
		type(form, "nina@example.com", "A new bridge opens");
		tap(form, "Send");
		// result() waits until the send has finished, so the submission read next is the one just
		// made.
		assertEquals(List.of("Sent", "Your text was sent"), result());
		Map<String, Object> post = lastSubmission();
		assertEquals(List.of("nina@example.com", "A new bridge opens", "draft", "text"),
				List.of(post.get("author"), post.get("first_paragraph"), post.get("status"), post.get("mail")));

		// Dismissing the success dialog closes the form.
		press("OK");
		assertTrue(form.isFinishing());
	}

	@Test
	public void anEmptyAuthorOrAnEmailTheSectionRefusesStopsTheSend() throws Exception {
		Activity form = Robolectric.buildActivity(SubmitDetailClassicActivity.class, tapService("Write an article")).setup().get();
		View field = form.findViewById(R.id.submit_detail_classic_edittext_background);
		int sent = backend.submissions().size();
		// The authors are rejected because the section requires an e-mail: one is empty, one has
		// no dot after the @, and one is a plain name.
		for (String author : new String[] {"", "nina@example", "Nina"}) {
			type(form, author, "A new bridge opens");
			tap(form, "Send");
			// the field turns red and shakes, then turns back
			assertEquals(author, Color.RED, ((ColorDrawable) field.getBackground()).getColor());
			// Three seconds of main-looper time let the shake run and the background colour return
			// to grey.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals(Color.parseColor("#DADADA"), ((ColorDrawable) field.getBackground()).getColor());
		}
		// A refused author shows no dialog and adds no submission.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(sent, backend.submissions().size());

		// an e-mail in capitals passes; so does a plain name once the section asks no e-mail
		type(form, "NINA@EXAMPLE.COM", "In capitals");
		tap(form, "Send");
		assertEquals("Sent", result().get(0));
		// Turning emailregex off for section 9 lifts the e-mail check. A fresh form is opened so
		// that it reads the changed settings.
		setSection("emailregex", false);
		form = Robolectric.buildActivity(SubmitDetailClassicActivity.class, tapService("Write an article")).setup().get();
		type(form, "Nina", "By name");
		tap(form, "Send");
		// This send is checked only through its submission, so the test waits for that to appear.
		waitFor(() -> "By name".equals(lastSubmission().get("first_paragraph")));
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedWithItsProgressAtEachSize() throws Exception {
		File photo = photo(2400, 1600);
		// Each size gets a fresh form on the same photo. The size dialog appears after Send is
		// tapped.
		for (String size : new String[] {"Small", "Medium", "Big"}) {
			Activity form = pickFromGallery("Send a photo", GALLERY_PHOTO, photo);
			type(form, "nina@example.com", "The bridge");
			tap(form, "Send");
			press(size);
			assertEquals(List.of("Sent", "Your photo was sent"), result());
			// The static progress dialog must read 100 once the upload has finished.
			assertEquals(100, AbstractSubmitDetailActivity.mProgressDialog.getProgress());

			Map<String, Object> post = lastSubmission();
			assertEquals(List.of("The bridge", "photo", "photo"), List.of(post.get("first_paragraph"), post.get("fileType"), post.get("mail")));
			byte[] file = (byte[]) post.get("file");
			BitmapFactory.Options stored = new BitmapFactory.Options();
			stored.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(file, 0, file.length, stored);
			// Small halves each side: 2400x1600 is stored as 1200x800. Medium keeps this photo's
			// size. Big is also compared byte for byte, so it must be sent unchanged.
			assertEquals(size, size.equals("Small") ? "1200x800" : "2400x1600", stored.outWidth + "x" + stored.outHeight);
			if (size.equals("Big"))
				assertArrayEquals(Files.readAllBytes(photo.toPath()), file);
			press("OK");
		}
	}

	@Test
	public void aPhotoFromAProviderWithNoFilePathIsCopiedThenUploaded() throws Exception {
		File photo = photo(1200, 900);
		Activity form = pickFromGallery("Send a photo", Uri.parse("content://documents/photo/1"), photo);
		type(form, "nina@example.com", "From a document");
		tap(form, "Send");
		press("Big");
		assertEquals(List.of("Sent", "Your photo was sent"), result());
		// The documents provider reports no path, so matching bytes show that the content was read
		// through the provider and uploaded whole.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) lastSubmission().get("file"));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
		// the camera writes the photo where the form asked it to, and answers no data, or a thumbnail
		for (Intent data : new Intent[] {null, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888))}) {
			openChooser("Send a photo");
			// The camera intent names an output URI. A file URI is written directly. A content URI
			// is looked up in Gallery.FILES, where call() registered it.
			Uri output = ((Intent) mChooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File taken = output.getScheme().equals("file") ? new File(output.getPath()) : Gallery.FILES.get(output);
			// Parent directories may not exist yet. The copy then writes the photo where the
			// camera would.
			taken.getParentFile().mkdirs();
			Files.copy(photo(1200, 900).toPath(), taken.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			Activity form = answer(Activity.RESULT_OK, data);
			type(form, "nina@example.com", "From the camera");
			tap(form, "Send");
			press("Big");
			assertEquals(List.of("Sent", "Your photo was sent"), result());
			// The upload must equal what the camera wrote, whether the result carried no data or
			// only a thumbnail.
			assertArrayEquals(Files.readAllBytes(taken.toPath()), (byte[]) lastSubmission().get("file"));
			press("OK");
		}
	}

	@Test
	public void aVideoIsUploadedWithItsProgress() throws Exception {
		File video = video();
		Activity form = pickFromGallery("Send a video", GALLERY_VIDEO, video);
		type(form, "nina@example.com", "The bridge, filmed");
		tap(form, "Send");
		assertEquals(List.of("Sent", "Your video was sent"), result());
		// Videos are sent with no size dialog, and the progress must still reach 100.
		assertEquals(100, AbstractSubmitDetailActivity.mProgressDialog.getProgress());
		Map<String, Object> post = lastSubmission();
		assertEquals(List.of("The bridge, filmed", "video", "video"), List.of(post.get("first_paragraph"), post.get("fileType"), post.get("mail")));
		// The video must be sent byte for byte as it was picked.
		assertArrayEquals(Files.readAllBytes(video.toPath()), (byte[]) post.get("file"));
	}

	@Test
	public void anUploadTheBackendRefusesShowsTheErrorDialog() throws Exception {
		File notAPhoto = File.createTempFile("notes", ".txt");
		Files.write(notAPhoto.toPath(), "not a photo".getBytes());
		// A text file is picked under the photo URI; the backend refuses it.
		Activity form = pickFromGallery("Send a photo", GALLERY_PHOTO, notAPhoto);
		type(form, "nina@example.com", "Notes");
		tap(form, "Send");
		press("Big");
		assertEquals(List.of("Failed", "Your photo could not be sent"), result());
		// The refused submission is recorded with neither a file nor a mail field.
		assertNull(lastSubmission().get("file"));
		assertNull(lastSubmission().get("mail"));
		press("OK");
		// The failure dialog, like the success dialog, closes the form when dismissed.
		assertTrue(form.isFinishing());
	}

	/** The article form once the section asks for a login (and no e-mail as the author). */
	private ActivityController<SubmitDetailClassicActivity> formWithLogin() throws Exception {
		// The first tap opens the section before the settings change; the second opens a form that
		// reads the changed settings.
		tapService("Write an article");
		setSection("auth", true);
		setSection("emailregex", false);
		ActivityController<SubmitDetailClassicActivity> form = Robolectric.buildActivity(SubmitDetailClassicActivity.class, tapService("Write an article")).setup();
		View overlay = form.get().findViewById(R.id.submit_detail_obstusive_view);
		// Until the user logs in, the overlay covers the form and the text field is disabled.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(List.of("Log in to post", "Log in with Facebook", "Log in with Twitter"), texts(overlay));
		assertFalse(form.get().findViewById(R.id.submit_detail_classic_text_edittext).isEnabled());
		return form;
	}

	@Test
	public void withLoginRequiredTheFormShowsTheConnectOverlayUntilAFacebookLogin() throws Exception {
		Activity form = formWithLogin().get();
		View overlay = form.findViewById(R.id.submit_detail_obstusive_view);
		tap(form, "Log in with Facebook");
		// The Facebook login finishes without leaving the form, so the test polls until the
		// overlay is hidden. The user's name then fills the author field.
		waitFor(() -> overlay.getVisibility() == View.GONE);
		assertEquals("Local User", ((EditText) form.findViewById(R.id.submit_detail_classic_email_edittext)).getText().toString());
		((EditText) form.findViewById(R.id.submit_detail_classic_text_edittext)).setText("Logged in");
		tap(form, "Send");
		assertEquals("Sent", result().get(0));
		Map<String, Object> post = lastSubmission();
		assertEquals(List.of("Local User", "facebook"), List.of(post.get("author"), post.get("socialType")));
		// Only the ending of the username is checked.
		assertTrue(String.valueOf(post.get("socialUsername")).endsWith("@localhost"));
	}

	@Test
	public void withLoginRequiredTwitterLogsInAndThePostCarriesItsAccount() throws Exception {
		ActivityController<SubmitDetailClassicActivity> controller = formWithLogin();
		Activity form = controller.get();
		tap(form, "Log in with Twitter");
		// Twitter authorizes in another screen, so the form is paused while authorizeTwitter runs.
		// It is then brought back through stop, restart and resume, as on a return.
		controller.pause();
		authorizeTwitter(form);
		controller.stop().restart().resume();
		assertEquals(View.GONE, form.findViewById(R.id.submit_detail_obstusive_view).getVisibility());
		Map<String, Object> account = backend.twitter().account();
		assertEquals(account.get("screen_name"), ((EditText) form.findViewById(R.id.submit_detail_classic_email_edittext)).getText().toString());
		((EditText) form.findViewById(R.id.submit_detail_classic_text_edittext)).setText("Logged in");
		tap(form, "Send");
		assertEquals("Sent", result().get(0));
		Map<String, Object> post = lastSubmission();
		// The post carries the account's screen name as both author and username, and its id as a
		// string.
		assertEquals(List.of(account.get("screen_name"), "twitter", String.valueOf(account.get("id")), account.get("screen_name")),
				List.of(post.get("author"), post.get("socialType"), post.get("socialUserID"), post.get("socialUsername")));
	}

	@Test
	public void backingOutOfTheChooserClosesTheForm() throws Exception {
		openChooser("Send a video");
		// A cancelled chooser closes the form: answer returns it already finishing.
		assertTrue(answer(Activity.RESULT_CANCELED, null).isFinishing());
	}
}
