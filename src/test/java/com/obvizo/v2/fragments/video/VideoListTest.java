package com.obvizo.v2.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.currusco.R;
import com.obvizo.v2.AppTestBase;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.VideoListVisuelsCell;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list of the stand-in's settings: "Videos" (section 2, VIDEO_LIST_VISUELS, the tab
 * bar's second tab), and the same section with the VIDEO_LIST_SLIDESHOW template.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class VideoListTest extends AppTestBase {

	public static final List<String> TITLES = List.of("A tour of the studio", "Live show highlights", "Recording a podcast episode",
			"Morning show backstage");

	/** Changes a value of section 2's settings, as a settings update from the server would. */
	public static void setSectionSetting(String pKey, String pValue) {
		ObjectNode settings = (ObjectNode) DataManager.instance().getSettings();
		((ObjectNode) settings.path("gbsettings").path("sections").path("2")).put(pKey, pValue);
		((DataManager) DataManager.instance()).saveSettings(settings);
		Settings.invalidateSettings();
		NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
	}

	/** The Videos tab's list, once it shows its rows. */
	public static ListView openVideos(Activity pRoot) throws Exception {
		tap(pRoot, "Videos");
		ViewPager pager = (ViewPager) pRoot.findViewById(R.id.multicat_pager);
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		PullToRefreshLayout pull = (PullToRefreshLayout) page.getView().findViewById(R.id.items_list);
		ListView list = (ListView) pull.getChildAt(pull.getChildCount() - 1);
		waitFor(() -> list.getCount() > 1 && list.getChildCount() > 1);
		return list;
	}

	/** The colour of an image shown (faded in, or at once from the memory cache). */
	static int color(ImageView pView) {
		Drawable image = pView.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) pView.getDrawable()).getDrawable(1)
				: pView.getDrawable();
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void videosShowEachVideoImageWithItsPlayMarkOverItsTitle() throws Exception {
		ListView list = openVideos(launch(null));
		assertEquals(5, list.getCount());
		VideoListVisuelsCell first = (VideoListVisuelsCell) list.getChildAt(1);
		assertEquals(List.of(TITLES.get(0)), texts(first));
		assertEquals(View.VISIBLE, first.findViewById(R.id.video_mark).getVisibility());
		assertEquals(first.mIcon.getWidth() * 9 / 16, first.mIcon.getHeight());
		waitFor(() -> color(first.mIcon) == 0xFFCC3333);
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++)
			titles.add(((GBItem) list.getItemAtPosition(i)).getTitle());
		assertEquals(TITLES, titles);
	}

	@Test
	public void theSlideshowTemplateShowsTheFirstVideosInASlideshowOverTheOthers() throws Exception {
		Activity root = launch(null);
		setSectionSetting("template", "VIDEO_LIST_SLIDESHOW");
		ListView list = openVideos(root);
		ArticleListSlideshowCell1 slideshow = (ArticleListSlideshowCell1) list.getChildAt(1);
		ViewPager pages = (ViewPager) slideshow.findViewById(R.id.slideshow_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		assertTrue(texts(pages).containsAll(TITLES.subList(0, 2)));
		waitFor(() -> color((ImageView) pages.getChildAt(0).findViewById(R.id.slideshow_image)) == 0xFFEE8833);
		assertEquals(List.of(TITLES.get(3)), texts(list.getChildAt(2)));
		assertEquals(3, list.getCount());
	}

	@Test
	public void aTapOnAVideoOpensTheSectionsDetailOnIt() throws Exception {
		Activity root = launch(null);
		openVideos(root);
		tap(root, "Live show highlights");
		Activity detail = next(root);
		assertEquals(VideoDetailClassicActivity.class, detail.getClass());
		List<GBItem> items = detail.getIntent().getParcelableArrayListExtra("items");
		assertEquals("Live show highlights", items.get(detail.getIntent().getIntExtra("selectedItem", -1)).getTitle());
		assertEquals(4, items.size());
	}

	@Test
	public void aTapOnTheSlideshowOpensItsPagesVideo() throws Exception {
		Activity root = launch(null);
		setSectionSetting("template", "VIDEO_LIST_SLIDESHOW");
		ListView list = openVideos(root);
		ArticleListSlideshowCell1 slideshow = (ArticleListSlideshowCell1) list.getChildAt(1);
		((ViewPager) slideshow.findViewById(R.id.slideshow_viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		slideshow.onPagerClick();
		Activity detail = next(root);
		assertEquals(1, detail.getIntent().getIntExtra("selectedItem", -1));
	}
}
