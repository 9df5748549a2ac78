/*
 * Drives the article list screens end to end against the local backend, with native graphics so
 * images decode and views draw to real bitmaps. The helpers synthesise gestures. drag sends a
 * down, ten evenly spaced moves 10 ms of looper time apart, and an up. settle draws frames for a
 * second so pagers finish sliding. requests counts exact request lines the backend saw, so a test
 * can compare counts before and after a gesture. The tests cover rendered rows, loading at the
 * list's end, pull-to-refresh, the slideshow and category band, opening the detail screen, and the
 * 410 placeholder.
 */
package com.obvizo.v2.fragments.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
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
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.adapters.ArticlesListSlideShowCellAdapter;
import com.obvizo.v2.adapters.VideosListSlideShowCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell2;
import com.obvizo.v2.views.cells.ArticleListVisuelsCell;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The article lists of the stand-in's settings: "News" (section 1, ARTICLE_LIST_VISUELS, the
 * start screen) and "Headlines" (section 11, ARTICLE_LIST_SLIDESHOW, from the tab bar's "More"
 * list), whose subsections "Top stories" and "Studio" are two pages under a category band.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ArticleListTest extends AppTestBase {

	/**
	 * Exact request lines as the backend records them. The first page has no query, and later
	 * pages add ?page=n.
	 */
	private static final String ARTICLES = "GET /apiv3/getItems/articles";
	private static final String HEADLINES = "GET /apiv3/getItems/headlines";

	/**
	 * Reaches Headlines from the start screen by tapping two visible labels.
	 */
	private static Activity openHeadlines() throws Exception {
		Activity root = launch(null);
		tap(root, "More");
		tap(root, "Headlines");
		return root;
	}

	private static void touch(Activity pRoot, int pAction, float pX, float pY) {
		// The down time and the event time are both now; the final 0 is the meta state.
		long now = SystemClock.uptimeMillis();
		pRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction, pX, pY, 0));
	}

	private static void drag(Activity pRoot, float pFromX, float pFromY, float pToX, float pToY) {
		touch(pRoot, MotionEvent.ACTION_DOWN, pFromX, pFromY);
		// Each move lands i/10 of the way along. From y 700 to 400 the moves fall at 670, 640 and
		// so on down to 400, each after 10 ms of main looper time, which gives the gesture a
		// duration.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(pRoot, MotionEvent.ACTION_MOVE, pFromX + (pToX - pFromX) * i / 10, pFromY + (pToY - pFromY) * i / 10);
		}
		touch(pRoot, MotionEvent.ACTION_UP, pToX, pToY);
		// Runs the work the release posted before the test reads any views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen's frames for a second, in which its pagers end their slides. */
	private static void settle(Activity pRoot) {
		View screen = pRoot.getWindow().getDecorView();
		// One bitmap is reused for every frame. It is sized from the decor view, so the screen
		// must already be laid out.
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty frames of 50 ms make up the second. Drawing each frame lets scrolling that
		// advances on draw calls move forward.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(new Canvas(frame));
		}
	}

	private static long requests(String pRequest) {
		// Counts only exact matches, so ARTICLES alone does not also count the ?page=2 lines.
		return backend.requests().stream().filter(pRequest::equals).count();
	}

	/** The colour of an image once loaded: faded in, or set at once from the memory cache. */
	private static int color(ImageView pView) {
		// A fade-in puts the loaded image in layer 1 of a TransitionDrawable; otherwise the
		// drawable is used as it is.
		Drawable image = pView.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) pView.getDrawable()).getDrawable(1) : pView.getDrawable();
		// Returns 0 while the image is not yet a bitmap, so waitFor can poll until the top-left
		// pixel has the expected colour.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null ? ((BitmapDrawable) image).getBitmap().getPixel(0, 0) : 0;
	}

	private static int dot(ArticleListSlideshowCell1 pSlideshow, int pIndex) {
		// The dots are the children of pager_container in page order. Each is a shape whose paint
		// colour marks whether its page is current.
		ImageView dot = (ImageView) ((ViewGroup) pSlideshow.findViewById(R.id.pager_container)).getChildAt(pIndex);
		return ((ShapeDrawable) dot.getDrawable()).getPaint().getColor();
	}

	/** The title of the article that the opened detail screen shows. */
	private static String openedTitle(Activity pList) throws Exception {
		Activity detail = next(pList);
		assertTrue(detail instanceof ArticleDetailActivity);
		// The detail screen receives the whole list plus the selected index. A missing index, -1,
		// would throw here rather than pass.
		List<GBItem> items = detail.getIntent().getParcelableArrayListExtra("items_parcel");
		return items.get(detail.getIntent().getIntExtra("selectedItem", -1)).getTitle();
	}

	@Test
	public void newsShowsEachArticleImageOverItsTitleAndSummary() throws Exception {
		ListView list = list(launch(null));
		// Child 0 is the spacer row under the title bar, so articles start at child 1.
		ArticleListVisuelsCell first = (ArticleListVisuelsCell) list.getChildAt(1);
		assertEquals(List.of("Obvizo opens its new studio", "The Obvizo team moved into a new studio this spring. It has…"), texts(first));
		assertEquals("Five tips for better podcasts", texts(list.getChildAt(2)).get(0));
		waitFor(() -> color(first.mIcon) == 0xFF8844AA);
		// The image keeps a 16:9 frame, with the check rounding down: 640 px wide gives 360 px
		// high.
		assertEquals(first.mIcon.getWidth() * 9 / 16, first.mIcon.getHeight());
		// the first row keeps the list clear of the title bar over it
		assertEquals(list.getResources().getDimensionPixelSize(R.dimen.navbar_height), list.getChildAt(0).getHeight());
	}

	@Test
	public void newsLoadsItsNextPageAtItsEndAndItsFirstPageAgainOnAPull() throws Exception {
		Activity root = launch(null);
		ListView list = list(root);
		// The baselines are taken before the gesture, as launching may already have requested
		// pages.
		long page2 = requests(ARTICLES + "?page=2");
		long page1 = requests(ARTICLES);
		// Dragging up from 700 to 400 scrolls to the end. That loads page 2 and adds its article
		// as the fourth item.
		drag(root, 100, 700, 100, 400);
		waitFor(() -> list.getCount() == 4);
		assertEquals(page2 + 1, requests(ARTICLES + "?page=2"));
		assertEquals("The summer programme", ((GBItem) list.getItemAtPosition(3)).getTitle());

		PullToRefreshLayout pull = (PullToRefreshLayout) list.getParent();
		// Dragging down from near the top pulls to refresh. Afterwards the list holds only the
		// first page's three items again.
		drag(root, 100, 200, 100, 400);
		waitFor(() -> !pull.isPtrRefreshed());
		assertEquals(page1 + 1, requests(ARTICLES));
		assertEquals(3, list.getCount());
	}

	@Test
	public void headlinesShowTheFirstArticlesInASlideshowOverTheOthers() throws Exception {
		Activity root = openHeadlines();
		ListView list = list(root);
		ArticleListSlideshowCell1 slideshow = (ArticleListSlideshowCell1) list.getChildAt(1);
		ViewPager pages = (ViewPager) slideshow.findViewById(R.id.slideshow_viewpager);
		// The slideshow holds three articles. texts shows two titles because only the current page
		// and its neighbour are built.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(List.of("Live show on Friday night", "A new podcast series"), texts(pages));
		waitFor(() -> color((ImageView) pages.getChildAt(0).findViewById(R.id.slideshow_image)) == 0xFF3366CC);
		ArticleListSlideshowCell2 row = (ArticleListSlideshowCell2) list.getChildAt(2);
		assertEquals(List.of("Listeners pick the summer songs", "Vote for your favourite songs until the end of the…"), texts(row));
		assertEquals(ImageView.VISIBLE, row.findViewById(R.id.article_icon_right).getVisibility());

		// a swipe turns the slideshow's page and its dot
		assertEquals(0xFF1565C0, dot(slideshow, 0));
		// A leftward swipe at y 150, inside the slideshow, turns it to page 1; settle lets the
		// pager finish the slide.
		drag(root, 300, 150, 40, 150);
		settle(root);
		assertEquals(1, pages.getCurrentItem());
		assertEquals(0xFF1565C0, dot(slideshow, 1));
		assertEquals(0x999E9E9E, dot(slideshow, 0));
		// Page 2 is now built as page 1's neighbour.
		assertTrue(texts(pages).contains("Meet the sound engineer"));

		drag(root, 100, 700, 100, 400);
		waitFor(() -> list.getCount() == 4);
		// Counted absolutely rather than against a baseline, as Headlines was opened fresh in this
		// test.
		assertEquals(1, requests(HEADLINES + "?page=2"));
		assertEquals("Behind the morning show", texts(list.getChildAt(3)).get(0));
	}

	@Test
	public void aSlideshowSetStraightToItsLastPageShowsIt() throws Exception {
		Activity root = openHeadlines();
		// Built directly, outside the list, to check a pager that starts on its last page without
		// smooth scrolling.
		VideosListSlideShowCellAdapter adapter = new ArticlesListSlideShowCellAdapter("11");
		// Three copies of the list's third item, a plain row, fill all three pages.
		adapter.refresh(Collections.nCopies(3, (GBItem) list(root).getItemAtPosition(2)));
		ViewPager pages = new ViewPager(root);
		pages.setAdapter(adapter);
		pages.setCurrentItem(2, false);
		root.addContentView(pages, new ViewGroup.LayoutParams(360, 200));
		shadowOf(Looper.getMainLooper()).idle();
		// On the last page only that page and page 1 are built, and both show the same title.
		assertEquals(List.of("Listeners pick the summer songs", "Listeners pick the summer songs"), texts(pages));
	}

	@Test
	public void theCategoryBandShowsTheSubsectionTapped() throws Exception {
		Activity root = openHeadlines();
		ViewPager pager = (ViewPager) root.findViewById(R.id.multicat_pager);
		// The band's first child holds one title view per subsection, in pager order.
		ViewGroup titles = (ViewGroup) ((ViewGroup) root.findViewById(R.id.circleband)).getChildAt(0);
		assertEquals(List.of("Top stories", "Studio"), texts(titles));
		assertTrue(titles.getChildAt(0).isSelected());

		// Tapping a title moves both the pager and the selection. Setting the pager back, below,
		// moves the selection too.
		tap(root, "Studio");
		settle(root);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(titles.getChildAt(1).isSelected());
		assertFalse(titles.getChildAt(0).isSelected());
		// the studio's first page, two articles, goes whole into the slideshow; the next one joins it
		ListView studio = list(root);
		ViewPager pages = (ViewPager) studio.getChildAt(1).findViewById(R.id.slideshow_viewpager);
		// Two items: the spacer row and the slideshow holding both articles.
		assertEquals(2, studio.getCount());
		assertEquals(2, pages.getAdapter().getCount());
		drag(root, 100, 700, 100, 400);
		// The next page's article joins the slideshow rather than becoming a new row, so the list
		// count stays at 2.
		waitFor(() -> pages.getAdapter().getCount() == 3);
		assertEquals(2, studio.getCount());

		pager.setCurrentItem(0);
		assertTrue(titles.getChildAt(0).isSelected());
	}

	@Test
	public void aTapOnAnArticleOpensTheSectionsDetailOnIt() throws Exception {
		Activity root = launch(null);
		list(root);
		tap(root, "Five tips for better podcasts");
		assertEquals("Five tips for better podcasts", openedTitle(root));
	}

	@Test
	public void aTapOnTheSlideshowOpensItsPagesArticle() throws Exception {
		Activity root = openHeadlines();
		list(root);
		drag(root, 300, 150, 40, 150);
		settle(root);
		// The swipe alone opens nothing.
		assertNull(shadowOf(root).getNextStartedActivity());
		// A down and an up at the same point is a tap on the slideshow's current page, now page 1.
		touch(root, MotionEvent.ACTION_DOWN, 100, 150);
		touch(root, MotionEvent.ACTION_UP, 100, 150);
		assertEquals("A new podcast series", openedTitle(root));

		tap(root, "Listeners pick the summer songs");
		assertEquals("Listeners pick the summer songs", openedTitle(root));
	}

	@Test
	public void aListAnswering410ShowsGoneFishingBelowTheBarsUntilItAnswersAgain() throws Exception {
		// sync() must succeed first so that there are stored settings to change.
		assertTrue(sync());
		setNewsUrl("deactivated");
		Activity root = launch(null);
		ListView list = list(root);
		// The deactivated list answers 410, which shows the placeholder instead of rows.
		waitFor(() -> texts(list).contains("Gone fishing"));
		// below the first row, which keeps it clear of the title bar
		assertEquals(list.getResources().getDimensionPixelSize(R.dimen.navbar_height), list.getChildAt(0).getHeight());
		assertTrue(texts(list.getChildAt(1)).contains("Gone fishing"));

		setNewsUrl("articles");
		// Once the URL points back, a pull refreshes the list and the real rows return.
		drag(root, 100, 200, 100, 400);
		waitFor(() -> texts(list).contains("Obvizo opens its new studio"));
	}

	/** Points the News section at another list, as a settings update from the server would. */
	private static void setNewsUrl(String pList) {
		// Edits the stored settings tree in place and saves it. invalidateSettings then drops the
		// cached values, so the next read sees the new URL.
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("1").path("content")).put("url", "http://localhost:18089/apiv3/getItems/" + pList);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
	}
}
