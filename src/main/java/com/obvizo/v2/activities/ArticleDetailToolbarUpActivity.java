/*
 * Builds an article detail screen whose toolbar is placed inside the navbar, above a pager of the
 * section's articles and a row of page dots. onCreate sets up the navbar and toolbar, the
 * background, the pager listener and adapter, and then app indexing. Each page change runs
 * onPageSelected. It stores the new index, resyncs the toolbar and dots in setCurrentSelection,
 * hands app indexing from the old article to the new one and refreshes any banner. Like and unlike
 * results update the current item's liked flag and the toolbar button only on success.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;

/**
 * Article detail screen with the toolbar inside the navbar and page dots tracking the position;
 * the article twin of VideoDetailToolbarUpActivity.
 */
public class ArticleDetailToolbarUpActivity extends ArticleDetailActivity {

	/**
	 * Row of page dots, sized to the number of articles in onCreate and moved by
	 * setCurrentSelection.
	 */
	private ArticleDetailToolbarUpViewPager mToolbarPager;
	/**
	 * The toolbar is added into the navbar; its favorite, comment and like buttons follow the
	 * article on screen.
	 */
	private ArticleDetailToolbarUp mTb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is attached to the root container at once, so the findViewById calls below
		// can reach its views.
		getLayoutInflater().inflate(R.layout.article_detail_toolbarup_activity, mRootContainer, true);

		// Navbar
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) mNavbar.getLayoutParams();
		manageNavbarCustomization(mNavbar);

		// Toolbar
		mTb = new ArticleDetailToolbarUp(this);
		mTb.initUI(this, mSectionId, this);
		// The like state is set up only when the toolbar shows a like button.
		if (mTb.isLikeButtonVisible()) {
			launchLikeInit();
		}
		// The toolbar goes into the navbar only after its initUI and like setup. The section's
		// show-navbar-title setting is passed as both of the last two arguments.
		mNavbar.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

		// Background
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Paging and webview settings
		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (needToReturnPageNumber) {
					// Position 0 would equal RESULT_CANCELED, so the first page is reported as -555.
					setResult(position == 0 ? -555 : position);
				}
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0, 0);
				// viewEnd has to run before startAppIndexView, because mCurrent still holds the
				// article being left; startAppIndexView then replaces it with the new one.
				if (enableAppIndexing) {
					AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarUpActivity.this, mCurrent.getAppURI());
					startAppIndexView();
				}

				// REFRESH ADs
				if (bannerManager != null) {
					bannerManager.refreshBanner(ArticleDetailToolbarUpActivity.this);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Page dots
		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// The dot count is mArticles.size(), so mArticles must already be filled here.
		mToolbarPager.initUI(this, mSectionId, mArticles.size());

		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		// setCurrentItem tells the listener only of a page other than the first.
		if (mSelectedIndex == 0)
			setCurrentSelection(mSelectedIndex);

		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		if (service != null) {
			// enableAppIndexing is recomputed only when the section names a service. It becomes
			// true only if that service is absent from servicesNotSupported and indexing is not
			// disabled for the section. Otherwise the inherited value stays.
			enableAppIndexing = servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
		}
		if (enableAppIndexing) {
			// startAppIndexView reads the pager's current item, so the client and first view must
			// come after setCurrentItem above. The client connects later, in onStart.
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
			startAppIndexView();
		}

		mPagerAdapter.notifyDataSetChanged();

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (enableAppIndexing) {
			mClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (enableAppIndexing) {
			// The current article's view is ended while the client is still connected, and only
			// then is the client disconnected.
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}

	private void startAppIndexView() {
		// The article comes from the pager's current item, and its app URI is set from the section
		// before being read.
		mCurrent = mArticles.get(mPager.getCurrentItem());
		mCurrent.setAppURI(mSectionId);
		AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
	}

	/**
	 * Syncs the page dots and the favorite, comment and like buttons with the shown article, and
	 * counts a page view. Does nothing when the list is empty.
	 */
	private void setCurrentSelection(int position) {
		if (mArticles.size() == 0) {
			return;
		}

		// position drives the dots and liked state, while favorite and comments come from the
		// pager's current item. At each call site these are the same index.
		mToolbarPager.setSelection(position);

		GBArticle article = mArticles.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(article));
		// This toolbar takes showCommentButton with true as its middle argument, next to the
		// comments-enabled flag and the comment count.
		mTb.showCommentButton(article.isCommentsEnabled(), true, article.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);

		// A page view and the article's stats entry are recorded on every selection, the first
		// shown page included.
		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(article, article.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// Only the success callbacks change the stored liked flag of the current page; the error
		// callbacks just report the failure.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
