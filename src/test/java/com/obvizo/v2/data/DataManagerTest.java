/*
 * Runs DataManager's jobs (sync, item lists and pages, comments, favourites, image loading)
 * against the backend on localhost:18089 and checks what they report back. The two listener
 * classes record callbacks. Each request stores its collector in the inherited listener field and
 * then polls with waitFor until a callback arrives. Most tests call sync() first, because section
 * URLs and the other settings those requests use exist only after it.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.obvizo.stub.backend.BackendServer;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The data layer's jobs, called as the app calls them, against the stand-in backend.
 */
public class DataManagerTest extends AppTestBase {

	private static final String BASE = "http://localhost:18089";

	/** Collects what an items request delivers. */
	private static class Items implements IDataManager.ItemsListener {
		/**
		 * A list, because one getItems call can answer twice: once from the cache, then again from
		 * the server.
		 */
		final List<IDataManager.ItemsContainer> received = new ArrayList<>();
		boolean failed;

		@Override
		public void itemsRetrieved(IDataManager.ItemsContainer pContainer) {
			received.add(pContainer);
		}

		@Override
		public void itemsNotRetrieved() {
			failed = true;
		}
	}

	/** Collects what a one-item request delivers. */
	private static class OneItem implements IDataManager.OneItemListener {
		GBItem item;
		boolean failed;

		@Override
		public void itemRetrieved(GBItem pItem) {
			item = pItem;
		}

		@Override
		public void itemNotRetrieved(String pUrl) {
			failed = true;
		}
	}

	/**
	 * A section's items as its list asks for them: the cached ones first when there are, then
	 * the server's.
	 */
	private Items items(String pSectionId, int pAnswers) throws Exception {
		Items result = new Items();
		listener = result;
		DataManager.instance().getItems(result, pSectionId, -1, true);
		// Returns on the first failure or on the expected number of answers: 1 when nothing is
		// cached yet, 2 once cached items exist.
		waitFor(() -> result.failed || result.received.size() == pAnswers);
		return result;
	}

	@Test
	public void firstLaunchSyncsSettingsFilesAndLanguage() throws Exception {
		// Before sync the section URL is unknown, while the date format already has a value.
		assertNull(Settings.getGbsettingsSectionsContentUrl("1"));
		assertNotNull(Settings.getGbsettingsDatelocalisationFormattxt1());

		assertTrue(sync());

		assertEquals(BASE + "/apiv3/getItems/articles", Settings.getGbsettingsSectionsContentUrl("1"));
		assertEquals(2, Settings.getGbsettingsSectionsSubsectionsCount("3"));
		// The font listed in the settings is downloaded during sync to the local path that
		// getItemsAbsoluteUrl maps its URL to.
		assertTrue(new File(DataManager.instance().getItemsAbsoluteUrl(BASE + "/files/fonts/DejaVuSerif.ttf")).isFile());
		assertNotNull(DataManager.instance().getLanguage("us"));
		assertTrue(DataManager.instance().getSettingsTimestamp() > 0);
	}

	@Test
	public void aLaterLaunchUpdatesOnlyWhenTheServerHasNewerSettings() throws Exception {
		assertTrue(sync());
		// The server's settings timestamp in seconds, taken from the served file's modification
		// time.
		long served = new File("stubs/backend/data/settings.json").lastModified() / 1000;

		DataManager.instance().setSettingsTimestamp(served);
		// If the stored timestamp equals the server's, sync keeps it unchanged.
		assertTrue(sync());
		assertEquals(served, DataManager.instance().getSettingsTimestamp());

		DataManager.instance().setSettingsTimestamp(served - 1);
		// One second older makes sync fetch the settings again, and the stored timestamp ends up
		// above the served one.
		assertTrue(sync());
		assertTrue(DataManager.instance().getSettingsTimestamp() > served);
	}

	@Test
	public void aFirstLaunchFailsWithATokenTheAppCannotDecrypt() throws Exception {
		backend.stop();
		File other = Files.createTempDirectory("backend").toFile();
		// A second backend on the same port, with the same certificate but another API secret, so
		// only the secret changes.
		Files.writeString(new File(other, "app.json").toPath(), "{\"apiKey\":\"k\",\"apiSecret\":\"another secret\"}");
		Files.copy(new File("stubs/backend/data/localhost.p12").toPath(), new File(other, "localhost.p12").toPath());
		backend = BackendServer.start(18089, other);
		try {
			assertFalse(sync());
			// A failed first sync leaves no HTTP login behind.
			assertNull(GBApplication.httpLogin);
		} finally {
			backend.stop();
			backend = null;
		}
	}

	@Test
	public void aFirstLaunchFailsWithoutTheServer() throws Exception {
		backend.stop();
		backend = null;
		assertFalse(sync());
	}

	@Test
	public void aSectionListsItsItemsFromTheCacheThenTheServerAndPages() throws Exception {
		assertTrue(sync());
		Items first = items("1", 1);
		IDataManager.ItemsContainer page1 = first.received.get(0);
		// The first page of section 1 holds 2 articles and points to a next page.
		assertEquals(2, page1.items.size());
		assertTrue(page1.items.get(0) instanceof GBArticle);
		assertNotNull(page1.nextPage);

		Items next = new Items();
		listener = next;
		DataManager.instance().getItems(next, page1.nextPage, "1", -1, null, false, true, true, false);
		waitFor(() -> !next.received.isEmpty());
		// The last page holds 1 item and no further page.
		assertEquals(1, next.received.get(0).items.size());
		assertNull(next.received.get(0).nextPage);

		Items again = items("1", 2);
		assertEquals(2, again.received.size());
		// The cached answer now holds 3 items, the 2 from page one plus the 1 from page two, and
		// the server's answer follows it.
		assertEquals(3, again.received.get(0).items.size());
	}

	@Test
	public void theCommentsOfAnItemWithCommentsClosedAreNotRetrieved() throws Exception {
		Items comments = new Items();
		listener = comments;
		// Item 12 of section 1 has comments closed, so only the failure callback fires.
		DataManager.instance().getComments(comments, BASE + "/apiv3/getComments/1/12", false);
		waitFor(() -> comments.failed);
	}

	@Test
	public void aRemovedListDeactivatesTheApp() throws Exception {
		assertTrue(sync());
		Items gone = new Items();
		listener = gone;
		DataManager.instance().getItems(gone, BASE + "/apiv3/getItems/deactivated", "1", -1, null, false, false, true, false);
		waitFor(() -> gone.failed);
		// Besides failing, a list the server reports as removed marks the whole app deactivated.
		assertTrue(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void favouritesOutliveARestartAndACacheClearing() throws Exception {
		assertTrue(sync());
		OneItem one = new OneItem();
		listener = one;
		DataManager.instance().getItemById(one, "1", "12", null);
		waitFor(() -> one.item != null || one.failed);
		assertEquals("article12", one.item.getId());
		// Listing section 1 also caches article11, so the cache clearing below has a non-favourite
		// to drop.
		items("1", 1);

		assertTrue(DataManager.instance().addFavorite(one.item, "1"));
		freshApp();
		assertTrue(DataManager.instance().isFavorite(one.item));
		DataManager.instance().clearItemsCacheWithoutFavorites();

		// The favourites map keeps the section id given to addFavorite, and only the favourite
		// survives the clearing.
		assertEquals("[1]", DataManager.instance().getFavorites().values().toString());
		assertNotNull(DataManager.instance().getItemByIdInCache("article12"));
		assertNull(DataManager.instance().getItemByIdInCache("article11"));
		assertTrue(DataManager.instance().deleteFavorite(one.item));
		assertTrue(DataManager.instance().getFavorites().isEmpty());
	}

	@Test
	public void anItemImageIsLoadedIntoItsView() throws Exception {
		assertTrue(sync());
		ImageView view = new ImageView(GBApplication.getAppContext());
		DataManager.instance().loadItemImage(BASE + "/files/blue.png", view, null);
		// The image arrives as a transition whose layer 1 is the loaded bitmap of blue.png, 48
		// pixels wide.
		waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
		BitmapDrawable image = (BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1);
		assertEquals(48, image.getBitmap().getWidth());
	}
}
