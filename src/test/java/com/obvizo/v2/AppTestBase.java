package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.stub.backend.BackendServer;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Runs the app on Robolectric against the stand-in backend, started once on the port that
 * R.string.base_url names. Each test starts from a fresh install: the app's singletons are
 * dropped, as a new process would have them.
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
		Field executor = DataManager.class.getDeclaredField("PRIMARY_EXECUTOR");
		executor.setAccessible(true);
		Field instance = DataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null)
			((ExecutorService) executor.get(instance.get(null))).shutdownNow();
		instance.set(null, null);
		instance = GBDownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GBApplication.httpLogin = null;
		GBApplication.httpPassword = null;
		Settings.invalidateSettings();
		Languages.invalidateLanguage();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	protected static void waitFor(Callable<Boolean> pCondition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!pCondition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The first launch's sync, as the splash screen starts it; returns its result.
	 */
	protected static boolean sync() throws Exception {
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
		listener = initListener;
		DataManager.instance().init(initListener);
		waitFor(() -> result[0] != null);
		return result[0];
	}
}
