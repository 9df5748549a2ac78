/*
 * Tests the comment form that an article's comment list opens, and what a posted comment does on
 * the backend and in the list. openForm walks from article 11 to its comment list, taps Post, and
 * builds the form from the intent the list started for a result. That intent is kept so the form's
 * result can be handed back to the list. The form's controller is kept so tests can drive its
 * lifecycle around an outside login. openFormWithLogin adds the settings flag that asks for a
 * login before commenting.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The comment form, opened from an article's comment list, and the comments posted with it.
 */
public class CommentPostTest extends AppTestBase {

	/**
	 * The comment list that started the form; it receives the form's result.
	 */
	private Activity mList;
	/**
	 * The for-result intent the list started; it both builds the form and routes the result back.
	 */
	private ShadowActivity.IntentForResult mStarted;
	/**
	 * The form's controller, kept so a test can pause, stop, restart and resume the form.
	 */
	private ActivityController<CommentPostActivity> mForm;

	/** Opens article 11's comments, then the comment form from their navbar's post button. */
	private Activity openForm() throws Exception {
		ArticleDetailActivity detail = ArticleDetailTest.openArticle("ARTICLE_DETAIL_CLASSIC");
		ArticleDetailTest.press(detail, ItemType.COMMENT);
		mList = next(detail);
		waitFor(() -> ArticleDetailTest.authors(mList).contains("Lena"));
		// Robolectric records the started intent but does not start it, so the form is built from
		// that record.
		tap(mList, "Post");
		mStarted = shadowOf(mList).getNextStartedActivityForResult();
		mForm = Robolectric.buildActivity(CommentPostActivity.class, mStarted.intent).setup();
		return mForm.get();
	}

	/**
	 * The app as it is once the settings ask for a login to comment: the form with its overlay, its
	 * name left empty (the app fills it in once per run).
	 */
	private Activity openFormWithLogin() throws Exception {
		Field filled = CommentPostActivity.class.getDeclaredField("mSocialUserAlreadySet");
		filled.setAccessible(true);
		// The flag is static and the app fills the name once per run, so it is reset here to leave
		// the name empty for this test.
		filled.set(null, false);
		launch(null);
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("authentification")).put("comments", true);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();

		Activity form = openForm();
		View overlay = form.findViewById(R.id.comments_loginview);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(texts(overlay).contains("Log in to post"));
		type(form, R.id.comments_post_mail, "nina@example.com");
		type(form, R.id.comments_post_body, "Logged in");
		// With the name empty and no login, the form cannot be posted even though email and body
		// are filled.
		assertFalse(CommentPostActivity.postButton.isEnabled());
		return form;
	}

	private static void type(Activity pForm, int pField, String pText) {
		((EditText) pForm.findViewById(pField)).setText(pText);
	}

	@Test
	public void aPostedCommentReachesTheBackendWhichThenListsIt() throws Exception {
		Activity form = openForm();
		type(form, R.id.comments_post_username, "Nina");
		type(form, R.id.comments_post_mail, "nina@example.com");
		type(form, R.id.comments_post_body, "Great news!");
		CommentPostActivity.postButton.performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("Your comment was posted", ShadowToast.getTextOfLatestToast());
		// The request carries the form in URL encoding: a space becomes "+", "@" becomes %40 and
		// "!" becomes %21.
		assertTrue(backend.requests().contains("GET /apiv3/postComment/1/11?name=Nina&email=nina%40example.com&content=Great+news%21"));

		// Hands the form's result back to the list, as the framework would on return; the list
		// then reloads.
		shadowOf(mList).receiveResult(mStarted.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> ArticleDetailTest.authors(mList).contains("Nina"));
		// The new comment comes first in the list.
		assertEquals("Nina", ArticleDetailTest.authors(mList).get(0));
		assertTrue(texts(mList.getWindow().getDecorView()).contains("Great news!"));
	}

	@Test
	public void anEmptyFieldOrABadEmailKeepsThePostButtonDisabled() throws Exception {
		Activity form = openForm();
		assertFalse(CommentPostActivity.postButton.isEnabled());
		type(form, R.id.comments_post_username, "Nina");
		// An address with no dot after the "@" counts as bad, so the button stays disabled while
		// all fields are filled.
		type(form, R.id.comments_post_mail, "nina@example");
		type(form, R.id.comments_post_body, "Great news!");
		assertFalse(CommentPostActivity.postButton.isEnabled());
		type(form, R.id.comments_post_mail, "nina@example.com");
		assertTrue(CommentPostActivity.postButton.isEnabled());
		// Clearing any field disables the button again.
		type(form, R.id.comments_post_username, "");
		assertFalse(CommentPostActivity.postButton.isEnabled());
	}

	/** Posts the form, whose name is the logged-in account's, and returns the last such request sent. */
	private static String postAsTheAccount(Activity pForm) throws Exception {
		// After a login the name field holds the account's name rather than an empty field.
		assertEquals("Local User", ((EditText) pForm.findViewById(R.id.comments_post_username)).getText().toString());
		assertTrue(CommentPostActivity.postButton.isEnabled());
		CommentPostActivity.postButton.performClick();
		waitFor(() -> pForm.isFinishing());
		// reduce keeps the last matching request; get() throws if no request matched.
		return backend.requests().stream().filter(r -> r.contains("name=Local+User&email=nina%40example.com&content=Logged+in")).reduce((pFirst, pLast) -> pLast).get();
	}

	@Test
	public void withCommentAuthenticationTheLoginOverlayShowsUntilALogin() throws Exception {
		Activity form = openFormWithLogin();
		View overlay = form.findViewById(R.id.comments_loginview);
		form.findViewById(R.id.comments_login_facebook).performClick();
		waitFor(() -> overlay.getVisibility() == View.GONE);

		assertTrue(postAsTheAccount(form).contains("&socialType=facebook&socialUserId="));
	}

	@Test
	public void withCommentAuthenticationTwitterLogsInAndTheCommentCarriesItsAccount() throws Exception {
		Activity form = openFormWithLogin();
		form.findViewById(R.id.comments_login_twitter).performClick();
		// The Twitter login runs outside the form, so the form is paused during it and then
		// stopped, restarted and resumed, as on return from another screen.
		mForm.pause();
		authorizeTwitter(form);
		mForm.stop().restart().resume();
		assertEquals(View.GONE, form.findViewById(R.id.comments_loginview).getVisibility());

		Map<String, Object> account = backend.twitter().account();
		// The account's id and screen name come from the backend's Twitter account and must follow
		// the content, last in the request.
		String sent = "content=Logged+in&socialType=twitter&socialUserId=" + account.get("id") + "&socialUsername=" + account.get("screen_name");
		assertTrue(postAsTheAccount(form).endsWith(sent));
	}
}
