package com.obvizo.v2.fragments.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mapbox.mapboxsdk.views.MapView;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.sorting.SortingTab;
import com.obvizo.v2.views.sorting.SortingTabBlock;
import com.obvizo.v2.views.sorting.SortingTabCapsule;
import com.obvizo.v2.views.sorting.SortingTabMaterial;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The users section of the stand-in's settings: "Members" (section 7, USER_LIST_GRID, from the
 * tab bar's "More" list), whose subsections "Hosts" and "Guests" are under a category band, and
 * whose sorting bar (a capsule) sorts them "Newest", "A to Z" (the default tab) or "Oldest".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class UsersListTest extends AppTestBase {

	private static final String HOSTS = "GET /apiv3/getItems/users_1";
	private static final List<List<String>> HOSTS_A_TO_Z = List.of(List.of("Alice Martin", "Bruno Costa", "Emma Schmidt"),
			List.of("Farid Haddad", "Giulia Rossi", "Hugo Lambert"));
	private static final List<List<String>> HOSTS_NEWEST = List.of(List.of("Hugo Lambert", "Farid Haddad", "Bruno Costa"),
			List.of("Alice Martin", "Ines Garcia", "Emma Schmidt"));
	private static final List<List<String>> HOSTS_OLDEST = List.of(List.of("Giulia Rossi", "Emma Schmidt", "Ines Garcia"),
			List.of("Alice Martin", "Bruno Costa", "Farid Haddad"));

	private static Activity openMembers() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		tap(root, "Members");
		return root;
	}

	/** Changes section 7 in the stored settings, as a settings update from the server would. */
	private static void setMembers(Consumer<ObjectNode> pChange) throws Exception {
		assertTrue(sync());
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		pChange.accept((ObjectNode) settings.path("gbsettings").path("sections").path("7"));
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
	}

	/** The names in the rows of the page shown, row by row, once its first row shows pFirst. */
	private static List<List<String>> rows(Activity pRoot, String pFirst) throws Exception {
		waitFor(() -> texts(list(pRoot).getChildAt(1)).get(0).equals(pFirst));
		ListView list = list(pRoot);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 1; i < list.getChildCount(); i++)
			rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	/** Draws the screen's frames for a second, in which its pager and scrolls end. */
	private static void settle(Activity pRoot) {
		View screen = pRoot.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(new Canvas(frame));
		}
	}

	private static void drag(Activity pRoot, float pFromY, float pToY) {
		long now = SystemClock.uptimeMillis();
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, pFromY, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, pFromY + (pToY - pFromY) * i / 10, 0));
		}
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, pToY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View pView, Class<T> pType) {
		if (pType.isInstance(pView))
			return (T) pView;
		for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			T found = find(((ViewGroup) pView).getChildAt(i), pType);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The pins that the map shows (its red dots), each at the top of its dot: {x, y}. */
	private static List<int[]> pins(MapView pMap) {
		Bitmap map = Bitmap.createBitmap(pMap.getWidth(), pMap.getHeight(), Bitmap.Config.ARGB_8888);
		pMap.draw(new Canvas(map));
		List<int[]> pins = new ArrayList<int[]>();
		for (int y = 0; y < map.getHeight(); y++) {
			for (int x = 0; x < map.getWidth(); x++) {
				final int px = x, py = y;
				if (map.getPixel(x, y) == 0xFFD32F2F && pins.stream().noneMatch(p -> Math.abs(p[0] - px) < 20 && Math.abs(p[1] - py) < 20))
					pins.add(new int[] {x, y});
			}
		}
		return pins;
	}

	/** The colour of the image shown (faded in from the default one, or at once from the memory). */
	private static int color(ImageView pView) {
		Object shown = pView.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) pView.getDrawable()).getDrawable(1) : pView.getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void membersShowTheirUsersThreeARowWithPhotoAndNamePageByPage() throws Exception {
		Activity root = openMembers();
		assertEquals(HOSTS_A_TO_Z, rows(root, "Alice Martin"));
		ListView list = list(root);
		View first = list.getChildAt(1).findViewById(R.id.users_grid_item_1);
		waitFor(() -> color((ImageView) first.findViewById(R.id.users_grid_photo)) == 0xFFCC3333);
		View third = list.getChildAt(2).findViewById(R.id.users_grid_item_3);
		waitFor(() -> color((ImageView) third.findViewById(R.id.users_grid_photo)) == 0xFF3366CC);
		// the three users share the row's width
		assertTrue(Math.abs(first.getWidth() - third.getWidth()) <= 1);

		// the seventh user comes with the next page, at the list's end, alone in its row
		drag(root, 700, 300);
		waitFor(() -> list.getCount() == 4);
		assertTrue(backend.requests().contains(HOSTS + "?page=2&sort=title"));
		assertEquals(List.of("Ines Garcia"), texts(list.getChildAt(list.getChildCount() - 1)));
	}

	@Test
	public void theCapsuleTabsReloadTheListInTheirOrder() throws Exception {
		Activity root = openMembers();
		SortingTab bar = find(root.getWindow().getDecorView(), SortingTab.class);
		assertTrue(bar instanceof SortingTabCapsule);
		assertEquals(List.of("Newest", "A to Z", "Oldest"), texts(bar));
		// the settings' default tab, A to Z, is selected and shown
		ViewGroup tabs = (ViewGroup) bar.findViewById(R.id.sorting_tab_container);
		assertEquals(0xFFFFFFFF, ((android.widget.TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xFF1565C0, ((android.widget.TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals(HOSTS_A_TO_Z, rows(root, "Alice Martin"));

		tap(root, "Newest");
		settle(root);
		assertEquals(HOSTS_NEWEST, rows(root, "Hugo Lambert"));
		assertEquals(0xFFFFFFFF, ((android.widget.TextView) tabs.getChildAt(0)).getCurrentTextColor());
		tap(root, "Oldest");
		settle(root);
		assertEquals(HOSTS_OLDEST, rows(root, "Giulia Rossi"));
		assertTrue(backend.requests().containsAll(List.of(HOSTS + "?sort=-date", HOSTS + "?sort=date")));
	}

	@Test
	public void theBlockAndMaterialTabsSortAsTheSettingsChoose() throws Exception {
		for (Map.Entry<String, Class<? extends SortingTab>> template : Map.<String, Class<? extends SortingTab>>of("BLOCK", SortingTabBlock.class, "MATERIAL", SortingTabMaterial.class).entrySet()) {
			setMembers(section -> ((ObjectNode) section.path("sorting")).put("template", template.getKey()));
			Activity root = openMembers();
			SortingTab bar = find(root.getWindow().getDecorView(), SortingTab.class);
			assertEquals(template.getValue(), bar.getClass());
			assertEquals(List.of("Newest", "A to Z", "Oldest"), texts(bar));
			assertEquals(HOSTS_A_TO_Z, rows(root, "Alice Martin"));
			tap(root, "Oldest");
			settle(root);
			assertEquals(HOSTS_OLDEST, rows(root, "Giulia Rossi"));
		}
	}

	@Test
	public void theSubsectionBarShowsTheSubsectionsUsersInTheSortingShown() throws Exception {
		Activity root = openMembers();
		ViewGroup titles = (ViewGroup) ((ViewGroup) root.findViewById(R.id.circleband)).getChildAt(0);
		assertEquals(List.of("Hosts", "Guests"), texts(titles));
		assertTrue(titles.getChildAt(0).isSelected());
		rows(root, "Alice Martin");

		tap(root, "Guests");
		settle(root);
		assertEquals(List.of(List.of("Chloe Dupont", "David Okafor", "Jonas Berg"), List.of("Karin Nilsson")), rows(root, "Chloe Dupont"));
		assertTrue(titles.getChildAt(1).isSelected());
		assertFalse(titles.getChildAt(0).isSelected());
		tap(root, "Newest");
		settle(root);
		assertEquals(List.of(List.of("Jonas Berg", "David Okafor", "Chloe Dupont"), List.of("Karin Nilsson")), rows(root, "Jonas Berg"));
	}

	@Test
	public void theMapButtonScrollsToTheLoadedUsersPointsAndBack() throws Exception {
		Activity root = openMembers();
		rows(root, "Alice Martin");
		View content = root.findViewById(R.id.horizontal_scroll_content);
		View button = ((ViewGroup) root.findViewById(R.id.navbar_right_buttons)).getChildAt(0);
		button.performClick();
		settle(root);
		assertEquals(content.getWidth(), content.getScrollX());
		assertTrue(button.isSelected());
		assertEquals(View.GONE, root.findViewById(R.id.circleband).getVisibility());
		// a pin for each user of the page, where the user is: from west to east, Bruno (Lisbon),
		// Farid (Casablanca), Alice (Paris), Hugo (Brussels), Giulia (Rome) and Emma (Berlin)
		List<int[]> pins = pins(find(root.findViewById(R.id.map_container), MapView.class));
		pins.sort(Comparator.comparingInt(p -> p[0]));
		double[] latitudes = {38.72, 33.57, 48.86, 50.85, 41.90, 52.52};
		assertEquals(6, pins.size());
		for (int i = 1; i < 6; i++)
			assertEquals(latitudes[i] > latitudes[i - 1], pins.get(i)[1] < pins.get(i - 1)[1]);

		button.performClick();
		settle(root);
		assertEquals(0, content.getScrollX());
		assertFalse(button.isSelected());
		assertEquals(View.VISIBLE, root.findViewById(R.id.circleband).getVisibility());
		// the map follows the page shown: the four guests
		tap(root, "Guests");
		rows(root, "Chloe Dupont");
		button.performClick();
		settle(root);
		assertEquals(4, pins(find(root.findViewById(R.id.map_container), MapView.class)).size());
	}

	@Test
	public void withASingleSortingTargetThePagesAreTheSubsectionsInTheirListsOrder() throws Exception {
		setMembers(section -> ((ObjectNode) section.path("sorting").path("targets")).putArray("enabled").add("title"));
		Activity root = openMembers();
		assertNull(find(root.getWindow().getDecorView(), SortingTab.class));
		assertEquals(List.of(List.of("Hugo Lambert", "Alice Martin", "Giulia Rossi"), List.of("Bruno Costa", "Ines Garcia", "Emma Schmidt")),
				rows(root, "Hugo Lambert"));
		tap(root, "Guests");
		settle(root);
		assertEquals(1, ((ViewPager) root.findViewById(R.id.multicat_pager)).getCurrentItem());
		assertEquals(List.of(List.of("Chloe Dupont", "David Okafor", "Jonas Berg"), List.of("Karin Nilsson")), rows(root, "Chloe Dupont"));
		assertTrue(backend.requests().contains(HOSTS));
	}

	@Test
	public void aSectionWithoutListShowsItsMapAlone() throws Exception {
		setMembers(section -> section.put("displaylist", false));
		Activity root = openMembers();
		rows(root, "Alice Martin");
		settle(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View content = root.findViewById(R.id.horizontal_scroll_content);
		assertEquals(content.getWidth(), content.getScrollX());
		assertEquals(0, ((ViewGroup) root.findViewById(R.id.navbar_right_buttons)).getChildCount());
		assertEquals(View.GONE, root.findViewById(R.id.circleband).getVisibility());
		assertEquals(6, pins(find(root.findViewById(R.id.map_container), MapView.class)).size());
	}

	@Test
	public void aListThatCannotBeLoadedShowsNoUsersAndNoPoints() throws Exception {
		setMembers(section -> ((ObjectNode) section.path("subsections").path(0).path("content")).put("url", "http://localhost:18089/apiv3/getItems/users_0"));
		Activity root = openMembers();
		waitFor(() -> backend.requests().contains("GET /apiv3/getItems/users_0?sort=title"));
		settle(root);
		assertEquals(1, page(root).getCount());
		((ViewGroup) root.findViewById(R.id.navbar_right_buttons)).getChildAt(0).performClick();
		settle(root);
		assertEquals(0, pins(find(root.findViewById(R.id.map_container), MapView.class)).size());
	}
}
