package com.obvizo.v2.fragments.articles;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.v2.models.GBArticle;

/**
 * An article's page under its large image (the banner), then title, date and body. A video of
 * the article plays full screen in the container given, if any.
 */
public class ArticleDetailBannerFragment extends AbstractArticleDetailFragment {

	/**
	 * Holds the full-screen video view; null when no container was given.
	 */
	private RelativeLayout mFullscreenContainer;

	public ArticleDetailBannerFragment() {
	}

	public ArticleDetailBannerFragment(String pSectionId, GBArticle pArticle, int pTextSize, int pPaddingBottom,
			RelativeLayout pFullscreenContainer) {
		super(pSectionId, pArticle, pTextSize, pPaddingBottom);
		mFullscreenContainer = pFullscreenContainer;
	}

	@Override
	protected void initWebView(WebView pWebView) {
		// Without a container, no chrome client is set.
		if (mFullscreenContainer == null)
			return;
		pWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View pView, CustomViewCallback pCallback) {
				// The video's view is shown in the container until onHideCustomView empties and
				// hides it again.
				mFullscreenContainer.addView(pView);
				mFullscreenContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				mFullscreenContainer.removeAllViews();
				mFullscreenContainer.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected String header() {
		// Banner with nothing inside, then title and date under it.
		return bannerHtml("") + infosHtml();
	}
}
