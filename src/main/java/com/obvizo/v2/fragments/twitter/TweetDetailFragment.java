/*
 * Shows a single tweet for a section. The tweet and the section id travel in the fragment's
 * arguments. onCreate reads them back with the RTL flag and builds the page once, from a raw HTML
 * template filled with the section's fonts and colors and the tweet text turned into links.
 * onCreateView styles the background, icons, buttons and date, and onStart loads the HTML into the
 * WebView, sending every tapped link through the app's link manager and setting the relative date.
 * Reply opens a reply screen for the author, while retweet runs an async request whose outcome
 * reaches the listener, which shows a dialog.
 */
package com.obvizo.v2.fragments.twitter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.TweetReplyActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.regex.Pattern;

/**
 * The fragment implements DeepLinkListener so the link manager can hand a link back to it, see
 * onDeepLinkingFailed.
 */
public class TweetDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener {

	static final String TAG = TweetDetailFragment.class.getSimpleName();

	// UI
	private WebView mWebView;
	private ImageView quoteIcon1;
	private ImageView quoteIcon2;
	private ImageView twitterIcon;
	private ImageButton replyButton;
	private ImageButton retweetButton;
	private TextView date;

	// Variables
	private String mSectionId;
	private boolean mIsRtl = false;
	private GBTwitter mTweet;
	/**
	 * The page is built once in onCreate and loaded again on each onStart; it does not change
	 * while the fragment lives.
	 */
	private String htmlContent;

	public TweetDetailFragment() {
		// Arguments are normally not yet set on a freshly constructed fragment, so this usually
		// finds null and leaves the fields alone; onCreate reads the arguments again.
		recoverBundle(getArguments());
	}

	public TweetDetailFragment(String sectionId, GBTwitter tweet) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("tweet", tweet);
		// The section id and tweet are kept in the arguments rather than only in fields, so
		// recoverBundle gets them back when the system re-creates the fragment through the
		// no-argument constructor.
		setArguments(args);
	}

	private void recoverBundle(Bundle b) {
		// Null arguments leave both fields unchanged.
		if (b != null) {
			mSectionId = b.getString("section_id");
			mTweet = b.getParcelable("tweet");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recoverBundle(getArguments());
		// The RTL flag must be read before formatHtml runs, because the page's right-aligned CSS
		// depends on it; both steps need the mSectionId recovered just above.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tweet_detail_classic_fragment, container, false);

		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);

		v.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		ViewGroup mainContainer = (ViewGroup) v.findViewById(R.id.tweet_main_container);
		Bitmap patch = DataManager.instance().getBitmapFromResources(R.drawable.block_arrow2);

		// setBackground exists only from API 16, so older devices use setBackgroundDrawable
		// instead; both branches set the same nine-patch tinted with the detail list color and
		// opacity.
		if (Utils.hasJellyBean_API16()) {
			mainContainer.setBackground(UiUtils.getNinePatchColored(patch,
					UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
							Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
		} else {
			mainContainer.setBackgroundDrawable(UiUtils.getNinePatchColored(patch,
					UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
							Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
		}

		mWebView = (WebView) v.findViewById(R.id.tweet_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The transparent background lets the tinted nine-patch behind the WebView show through;
		// setLayerType exists only from API 11, hence the check.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if (Utils.hasHoneycomb_API11()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Quote icon 1
		quoteIcon1 = (ImageView) v.findViewById(R.id.tweet_detail_quote1_icon);
		Bitmap bmpIcon1 = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon1ImageImageUrl(mSectionId));
		Bitmap quoteIcon1Texture = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsQuoteicon1NormaltextureImageurl(mSectionId));
		int quoteIcon1Color = Settings.getGbsettingsSectionsQuoteicon1Normalcolor(mSectionId);
		// Every icon and button below follows the same pattern: base image, texture and color from
		// the section settings are merged by createTexturedOrColoredBitmap.
		quoteIcon1.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpIcon1, quoteIcon1Texture, quoteIcon1Color));

		// Quote icon 2
		quoteIcon2 = (ImageView) v.findViewById(R.id.tweet_detail_quote2_icon);
		Bitmap bmpIcon2 = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon2ImageImageUrl(mSectionId));
		Bitmap quoteIcon2Texture = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsQuoteicon2NormaltextureImageurl(mSectionId));
		int quoteIcon2Color = Settings.getGbsettingsSectionsQuoteicon2Normalcolor(mSectionId);
		quoteIcon2.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpIcon2, quoteIcon2Texture, quoteIcon2Color));

		// Tweet Icon
		twitterIcon = (ImageView) v.findViewById(R.id.tweet_detail_twitter_icon);
		Bitmap bmpTweetIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonImageImageUrl(mSectionId));
		Bitmap tweetIconTexture = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsTwittericonNormaltextureImageurl(mSectionId));
		int tweetIconColor = Settings.getGbsettingsSectionsTwittericonNormalcolor(mSectionId);
		twitterIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpTweetIcon, tweetIconTexture, tweetIconColor));

		// Reply button
		replyButton = (ImageButton) v.findViewById(R.id.tweet_detail_reply_button);
		Bitmap bmpReplyIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsReplyiconImageImageUrl(mSectionId));
		Bitmap replyTexture = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsReplyiconNormaltextureImageurl(mSectionId));
		int replyColor = Settings.getGbsettingsSectionsReplyiconNormalcolor(mSectionId);
		replyButton.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpReplyIcon, replyTexture, replyColor));
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the sandbox app both buttons only show a toast and do nothing else.
				if (GBApplication.isSandboxApp()) {
					Utils.showSandboxDisableFeatureToast();
				} else {
					Intent intent = new Intent(getActivity(), TweetReplyActivity.class);
					intent.putExtra("destinataire", mTweet.getAuthorAccount());
					intent.putExtra("sectionId", mSectionId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
				}
			}
		});

		// Retweet button
		retweetButton = (ImageButton) v.findViewById(R.id.tweet_detail_retweet_button);
		Bitmap bmpRetweetIcon = DataManager.instance()
				.getSettingsBitmap(Settings.getGbsettingsSectionsRetweeticon2ImageImageUrl(mSectionId));
		Bitmap retweetTexture = DataManager.instance().getSettingsBitmap(
				Settings.getGbsettingsSectionsRetweeticon2NormaltextureImageurl(mSectionId));
		int retweetColor = Settings.getGbsettingsSectionsRetweeticon2Normalcolor(mSectionId);
		retweetButton.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpRetweetIcon, retweetTexture, retweetColor));
		retweetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GBApplication.isSandboxApp()) {
					Utils.showSandboxDisableFeatureToast();
				} else {
					TwitterSharer twitterSharer = TwitterSharer.getInstance();
					// When the user is not logged in, a click only starts the login; the retweet
					// itself needs another click once logged in.
					if (!twitterSharer.isLoggedOnTwitter()) {
						twitterSharer.doLoginToTwitter(getActivity());
					} else {
						TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(listener);
						// The request runs off the main thread with the action name and the
						// tweet's unformatted id; its result comes back through listener, which
						// shows the success or error dialog.
						asyncTask.execute("retweet", mTweet.getUnformattedId());
					}
				}
			}
		});

		// Other props
		date = (TextView) v.findViewById(R.id.tweet_date);
		Typeface dateFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		int dateFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		date.setTypeface(dateFont);
		date.setTextColor(dateFontColor);

		if (mIsRtl) {
			// Only RTL sections change the date's gravity; otherwise the layout's own gravity is
			// kept.
			date.setGravity(Gravity.RIGHT);
		}

		return v;
	}

	@Override
	public void onStart() {
		// The clients are set on every start, before the load, so links in the page always go
		// through the override below.
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Each tapped link is first offered to the link manager, with this fragment as
				// listener; if it is not handled there, it opens through an outside view intent.
				// Any exception is only logged, and returning true keeps the WebView itself from
				// navigating away from the tweet page.
				try {
					// Unified link management
					if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), TweetDetailFragment.this, url, mSectionId, false)) {
						IntentUtils.doActionView(getActivity(), url);
					}
				} catch (Exception e) {
					GBLog.w(TAG, e.getMessage());
				}
				return true;
			}
		});
		// With a null base URL the page comes only from the string, which is why the font CSS
		// carries absolute URLs.
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

		// The date is set on each start, so the relative time is refreshed when the user comes
		// back.
		date.setText(mTweet.getAgoString());
		super.onStart();
	}

	private String formatHtml() {
		// Each bracketed token in the raw template is replaced below; a token missing from the
		// template leaves the text unchanged.
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.tweet_html);

		// Viewport
		mainHtml = mainHtml.replace("[VIEWPORT]",
				String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// Fonts
		String textFontName = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
		String textFontUrl = Settings.getGbsettingsSectionsTitlefontUrl(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		// Sizes are scaled by 1.5 and truncated: 14 gives 21, and 13 gives 19 (19.5 cut down).
		int textFontSize = (int) (Settings.getGbsettingsSectionsTitlefontSize(mSectionId) * 1.5f);

		String textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor);
		// The font URL is made absolute because the page is loaded with no base URL to resolve a
		// relative one against.
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(textFontUrl));

		// Links
		int linkColor = Settings.getGbsettingsSectionsLinkfontColor(mSectionId);
		String linkFontName = Settings.getGbsettingsSectionsLinkfontFonttype(mSectionId);
		String linkFontUrl = Settings.getGbsettingsSectionsLinkfontUrl(mSectionId);
		// linkColor and linkFontColor come from the same setting; the first fills [LINKCOLOR], and
		// the second goes into the link font CSS.
		int linkFontColor = Settings.getGbsettingsSectionsLinkfontColor(mSectionId);
		int linkFontSize = (int) (Settings.getGbsettingsSectionsLinkfontSize(mSectionId) * 1.5f);
		String linkCssFont = Utils.fontCss(linkFontName, linkFontSize, linkFontColor);
		String linkFontFaceCss = Utils.fontFaceCss(linkFontName, DataManager.instance().getItemsAbsoluteUrl(linkFontUrl));

		// RTL
		if (mIsRtl) {
			// In RTL the two font CSS strings are rebuilt with the extra "right" argument; the
			// font-face CSS stays the same.
			linkCssFont = Utils.fontCss(linkFontName, linkFontSize, linkFontColor, "right");
			textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor, "right");
		}

		// Replacing fonts into html
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s", textFontFaceCss, linkFontFaceCss));
		// Pattern.quote makes the brackets literal, so every occurrence of the token is replaced
		// instead of the brackets being read as a character class.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKFONT]"), linkCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		// Content
		// Shown as text: its markup characters are escaped before the links are built
		// (the links' ";" keeps an escaped "&amp;" in them)
		String contentHtml = mTweet.getContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// "http://..."
		contentHtml = contentHtml.replaceAll("([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=;]*)?)",
				"<a href=\"$1\">$1</a>");
		// "#Hashtag"; neither this pass nor the next rewrites a link built before it (followed by "</a>")
		contentHtml = contentHtml.replaceAll("#([a-zA-Z0-9_-]+)(?![^<]*</a>)", "<a href=\"https://twitter.com/#!/search/%23$1\">#$1</a>");
		// "@UserName"
		contentHtml = contentHtml.replaceAll("@([a-zA-Z0-9_]+)(?![^<]*</a>)", "<a href=\"https://twitter.com/#!/$1\">@$1</a>");

		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
		return mainHtml;
	}

	/**
	 * Both callbacks show a dialog whose only button is OK, while the fragment is still on its
	 * screen (the retweet may end after the user left it).
	 */
	TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener() {
		@Override
		public void tweetSuccessful() {
			if (!isAdded())
				return;
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle(Languages.getSuccessTitle());

			ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			ad.show();
		}

		@Override
		public void tweetError() {
			if (!isAdded())
				return;
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle(Languages.getErrorTitle());

			ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			ad.show();
		}
	};

	@Override
	public void onDeepLinkingFailed(String link) {
		// When the link manager reports a failed link through this listener, the link is opened
		// with a view intent, the same fallback shouldOverrideUrlLoading uses.
		IntentUtils.doActionView(getActivity(), link);
	}
}
