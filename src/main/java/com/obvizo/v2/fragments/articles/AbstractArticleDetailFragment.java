package com.obvizo.v2.fragments.articles;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * An article's page: its title, date and HTML body in a WebView, with the section's fonts and
 * colours. The body's text size is the WebView's default font size, so a new size applies at
 * once; titles and dates are sized relative to it. Scrolling is reported to the
 * ArticleDetailActivity, which hides its navbar with it.
 */
public abstract class AbstractArticleDetailFragment extends Fragment {

	/**
	 * Tag for this class's log lines, including those of its subclasses.
	 */
	private static final String TAG = AbstractArticleDetailFragment.class.getSimpleName();

	protected String mSectionId;
	protected GBArticle mArticle;
	protected int mTextSize;
	/** Room left under the text for what covers the page's bottom, in pixels. */
	protected int mPaddingBottom;
	protected WebView mWebView;

	/**
	 * The system recreates the fragment through this constructor; its state then comes back from
	 * the arguments that the other constructor stored.
	 */
	public AbstractArticleDetailFragment() {
	}

	/**
	 * Values go into the arguments, not fields, so they survive the fragment being recreated.
	 */
	public AbstractArticleDetailFragment(String pSectionId, GBArticle pArticle, int pTextSize, int pPaddingBottom) {
		Bundle args = new Bundle();
		args.putString("section_id", pSectionId);
		args.putParcelable("article", pArticle);
		args.putInt("text_size", pTextSize);
		args.putInt("padding_bottom", pPaddingBottom);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mSectionId = getArguments().getString("section_id");
		mArticle = getArguments().getParcelable("article");
		mTextSize = getArguments().getInt("text_size");
		mPaddingBottom = getArguments().getInt("padding_bottom");
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// The host must be an ArticleDetailActivity; any other activity makes this cast throw.
		final ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();
		// A page rebuilt by the pager takes the size chosen since it was first made.
		mTextSize = activity.getArticleTextSize();
		// A WebView subclass forwards each scroll as the old top, then the new top, so the
		// activity can hide or show its navbar.
		mWebView = new WebView(activity) {
			@Override
			protected void onScrollChanged(int pLeft, int pTop, int pOldLeft, int pOldTop) {
				super.onScrollChanged(pLeft, pTop, pOldLeft, pOldTop);
				activity.onScroll(pOldTop, pTop);
			}
		};
		mWebView.setId(R.id.article_webview);
		// Transparent, so the screen's background shows around the page.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setDefaultFontSize(mTextSize);
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
				// Links go through the app's link handling first, as the tweet screen's do.
				try {
					if (!GBLinksManager.instance().launchInternalLinkChecking(activity, null, pUrl, mSectionId, false))
						IntentUtils.doActionView(activity, pUrl);
				} catch (Exception e) {
					GBLog.w(TAG, "Link impossible to open " + pUrl);
				}
				// True in every case, even when opening failed, so the WebView never follows a
				// link by itself.
				return true;
			}
		});
		initWebView(mWebView);
		// The page is built as a string, so there is no base URL to resolve against.
		mWebView.loadDataWithBaseURL(null, formatHtml(), "text/html", "UTF-8", null);
		return mWebView;
	}

	/** Sets up the WebView before the article loads in it. */
	protected void initWebView(WebView pWebView) {
	}

	/**
	 * The text size of the article's body, in CSS pixels.
	 */
	public void updateFontSize(int pTextSize) {
		mTextSize = pTextSize;
		// Before the view exists, only the field changes; the WebView takes the size when it is
		// made.
		if (mWebView != null)
			mWebView.getSettings().setDefaultFontSize(pTextSize);
	}

	/** The HTML above the article's body: title and date, and the banner of the templates with one. */
	protected abstract String header();

	/** Room above the article for the navbar over it, in pixels. */
	protected int paddingTop() {
		return getResources().getDimensionPixelSize(R.dimen.navbar_height);
	}

	/** The article's title and date. */
	protected String infosHtml() {
		// Title and subtitle are HTML-escaped, so a "<" or "&" in them shows as text. The body, by
		// contrast, goes in as HTML.
		return "<h1 class=\"title\">" + TextUtils.htmlEncode(mArticle.getTitle()) + "</h1><p class=\"date\">"
				+ TextUtils.htmlEncode(mArticle.formatSubtitle(mSectionId).toString()) + "</p>";
	}

	/** The article's large image as a banner holding the given HTML; nothing without an image. */
	protected String bannerHtml(String pInside) {
		// Falls back to the small thumbnail when there is no large one.
		String image = mArticle.getLargeThumbnail() != null ? mArticle.getLargeThumbnail() : mArticle.getThumbnail();
		return image == null ? pInside : "<div class=\"banner\" style=\"background-image: url('" + image + "')\">" + pInside + "</div>";
	}

	private String formatHtml() {
		// Pixel paddings become CSS pixels, e.g. 168 px at density 3.0 gives 56.
		float density = getResources().getDisplayMetrics().density;
		String titleFont = Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId);
		String textFont = Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId);
		String subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId);
		// One @font-face per section font, under the family names that font() refers to.
		String fontFaces = Utils.fontFaceCss("titlefont", DataManager.instance().getItemsAbsoluteUrl(titleFont)) + "\n"
				+ Utils.fontFaceCss("textfont", DataManager.instance().getItemsAbsoluteUrl(textFont)) + "\n"
				+ Utils.fontFaceCss("subtitlefont", DataManager.instance().getItemsAbsoluteUrl(subtitleFont));
		// Every occurrence of each placeholder is replaced. [HEADER] and [CONTENT] go last, so a
		// placeholder-like text in the title or body is left as it is.
		return DataManager.instance().getStringFromResources(R.raw.article_html)
				.replace("[DIR]", Settings.getGbsettingsSectionsIsrtl(mSectionId) ? "rtl" : "ltr")
				.replace("[FONT-FACE]", fontFaces)
				.replace("[TEXTFONT]", font("textfont", textFont, Settings.getGbsettingsSectionDetailTextfontColor(mSectionId)))
				.replace("[TITLEFONT]", font("titlefont", titleFont, Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId)))
				.replace("[SUBTITLEFONT]", font("subtitlefont", subtitleFont, Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId)))
				.replace("[PADDING-TOP]", String.valueOf(Math.round(paddingTop() / density)))
				.replace("[PADDING-BOTTOM]", String.valueOf(Math.round(mPaddingBottom / density)))
				.replace("[HEADER]", header())
				.replace("[CONTENT]", mArticle.getBody() != null ? mArticle.getBody() : "");
	}

	/** CSS of a font of the section: its file's family when it has one, and its colour. */
	private static String font(String pFamily, String pUrl, int pColor) {
		// Without a font file only the colour is set, and the family is left to the page's own
		// CSS.
		return (pUrl != null ? "font-family: '" + pFamily + "'; " : "") + "color: " + UiUtils.colorForCss(pColor) + ";";
	}
}
