package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.stub.backend.BackendServer;
import com.facebook.Session;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.views.PullToRefreshLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app on Robolectric against the stand-in backend, started once on the port that
 * R.string.base_url names. Each test starts from a fresh install: the app's singletons are
 * dropped and the Facebook and Twitter sessions closed, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer backend;
	/** Held here, as the data manager holds its listeners weakly. */
	protected static Object listener;

	@Before
	public void freshApp() throws Exception {
		if (backend == null)
			backend = BackendServer.start(18089, new File("stubs/backend/data"));
		// The old data manager's executor is shut down before the singleton is dropped.
		// shutdownNow interrupts running tasks and drops queued ones, so a previous test's work
		// does not run into the next.
		Field executor = DataManager.class.getDeclaredField("PRIMARY_EXECUTOR");
		executor.setAccessible(true);
		Field instance = DataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// On the first test no instance exists yet, so there is nothing to stop.
		if (instance.get(null) != null)
			((ExecutorService) executor.get(instance.get(null))).shutdownNow();
		instance.set(null, null);
		instance = GBDownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		instance = PocketSharer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Sessions and HTTP credentials are cleared, so a login in one test does not carry into
		// the next.
		Session.setActiveSession(null);
		TwitterSharer.getInstance().doLogoutFromTwitter(RuntimeEnvironment.getApplication());
		GBApplication.httpLogin = null;
		GBApplication.httpPassword = null;
		// Cached settings and language are dropped, so the next read goes back to their source.
		Settings.invalidateSettings();
		Languages.invalidateLanguage();
	}

	/**
	 * Frees the port: a test class with another configuration runs in another Robolectric
	 * sandbox, whose copy of this class starts its own backend.
	 */
	@AfterClass
	public static void stopBackend() {
		if (backend != null)
			backend.stop();
		backend = null;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	protected static void waitFor(Callable<Boolean> pCondition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Failure is checked only after the condition is false, so a condition that holds at the
		// deadline still passes.
		while (!pCondition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The 20 ms pause lets background threads post their results to the main looper.
			Thread.sleep(20);
		}
	}

	/**
	 * The first launch's sync, as the splash screen starts it; returns its result.
	 */
	protected static boolean sync() throws Exception {
		// A one-element array, as the listener can only capture final locals. A null entry means
		// the sync is not done yet.
		final Boolean[] result = new Boolean[1];
		IDataManager.InitListener initListener = new IDataManager.InitListener() {
			@Override
			public void onInitDone(boolean pSuccess) {
				result[0] = pSuccess;
			}

			@Override
			public void onInitProgress(int pProgress) {
			}
		};
		// Without this strong reference, the listener could be collected before onInitDone is
		// called.
		listener = initListener;
		DataManager.instance().init(initListener);
		waitFor(() -> result[0] != null);
		// waitFor has made it non-null, so unboxing cannot throw.
		return result[0];
	}

	/**
	 * Starts the app as the launcher does (or with the given intent's extras and data), and
	 * returns the screen that the splash screen opens.
	 */
	protected static Activity launch(Intent pIntent) throws Exception {
		Intent intent = (pIntent != null) ? pIntent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return next(Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get());
	}

	/**
	 * Waits for the activity that pFrom starts, and starts it.
	 */
	protected static Activity next(Activity pFrom) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent out of the queue, so it is kept at the moment it
		// is found.
		waitFor(() -> (started[0] = shadowOf(pFrom).getNextStartedActivity()) != null);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, started[0]).setup().get();
		// Lets work posted during setup run before the screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The user's part of the Twitter login that pFrom opened: the login screen's authorize page
	 * (fetched here, as Robolectric's WebView loads no page) and a tap on its link. Returns once the
	 * login screen has closed.
	 */
	protected static void authorizeTwitter(Activity pFrom) throws Exception {
		Activity login = next(pFrom);
		assertTrue(login instanceof LoginTwitterActivity);
		authorize(login.findViewById(R.id.login_twitter_webview));
		// Waits for the login screen to close, not for any next screen.
		waitFor(login::isFinishing);
	}

	/**
	 * Lets the app in on the sign-in page that the web view loads: follows the page's link, as the
	 * user's tap would.
	 */
	protected static void authorize(WebView page) throws Exception {
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String html;
		// The page is fetched over HTTP from the URL the web view was asked to load.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first href on the page. If there is none, the assertion fails with the page's
		// HTML as its message.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(html, link.find());
		// The HTML escapes & in the attribute, so &amp; is turned back before the URL goes to the
		// app's WebViewClient.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
	}

	/**
	 * The texts shown under a view, in order.
	 */
	protected static List<String> texts(View pView) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them are skipped, and empty texts are left out.
		if (pView.getVisibility() != View.VISIBLE)
			return texts;
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
			texts.add(((TextView) pView).getText().toString());
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) pView).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Taps the shown text, once it shows: an item of a list, or the clickable view that holds it.
	 */
	protected static void tap(Activity pActivity, String pText) throws Exception {
		// Waits 10 seconds, half of waitFor's limit.
		long end = System.currentTimeMillis() + 10000;
		View view;
		while ((view = find(pActivity.getWindow().getDecorView(), pText)) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no " + pText + " in " + texts(pActivity.getWindow().getDecorView()), view != null);
		// The walk keeps view one step behind parent, so at an AdapterView, view is its row. A
		// list is tapped through performItemClick, as a click on a row's child would not reach the
		// list's item listener.
		for (ViewParent parent = view.getParent(); parent instanceof View; view = (View) parent, parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The loop moved view up the tree, so the text is searched for again.
		view = find(pActivity.getWindow().getDecorView(), pText);
		// The text's view must have a clickable ancestor.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View pView, String pText) {
		if (pView.getVisibility() != View.VISIBLE)
			return null;
		// contentEquals compares the exact text, whether it is a plain or a styled one.
		if (pView instanceof TextView && pText.contentEquals(((TextView) pView).getText()))
			return pView;
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				View found = find(((ViewGroup) pView).getChildAt(i), pText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The list of the section page shown. */
	protected static ListView page(Activity pRoot) {
		ViewPager pager = pRoot.findViewById(R.id.multicat_pager);
		// For a page already shown, instantiateItem gives back its fragment.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		PullToRefreshLayout pull = page.getView().findViewById(R.id.items_list);
		// The list is the last child of the pull-to-refresh layout.
		return (ListView) pull.getChildAt(pull.getChildCount() - 1);
	}

	/** The list of the section page shown, once it shows items. */
	protected static ListView list(Activity pRoot) throws Exception {
		ListView list = page(pRoot);
		// More than one child is waited for, not merely one.
		waitFor(() -> list.getChildCount() > 1);
		return list;
	}
}
