package com.obvizo.v2.fragments.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBVideo;

import java.io.File;

/**
 * A video's page: its preview image with a play button, its title, author and age, and its
 * text, in the section's fonts and colours, scrolling under the navbar (reported to the
 * VideoDetailActivity, which hides its navbar with it). The text's size is the screen's; titles
 * and infos are sized relative to it. Play opens VideoPlayerActivity on the video: on its
 * downloaded file when there is one, else on its URL.
 */
public abstract class AbstractVideoDetailFragment extends Fragment {

	/** The player's request code; the screen hands its answer to the page shown. */
	public static final int REQUEST_PLAYER = 1;

	protected String mSectionId;
	protected GBVideo mVideo;
	protected int mTextSize;
	/** Room left under the text for what covers the page's bottom, in pixels. */
	protected int mPaddingBottom;
	private TextView mTitle;
	private TextView mInfos;
	private TextView mText;

	public AbstractVideoDetailFragment() {
	}

	/**
	 * Values go into the arguments, so they survive the fragment being recreated.
	 */
	public AbstractVideoDetailFragment(String pSectionId, GBVideo pVideo, int pTextSize, int pPaddingBottom) {
		Bundle args = new Bundle();
		args.putString("section_id", pSectionId);
		args.putParcelable("video", pVideo);
		args.putInt("text_size", pTextSize);
		args.putInt("padding_bottom", pPaddingBottom);
		setArguments(args);
	}

	/** The page's layout: video_preview, video_play, video_title, video_infos and video_text. */
	protected abstract int layout();

	/** Room above the page's content for the navbar over it, in pixels. */
	protected int paddingTop() {
		return getResources().getDimensionPixelSize(R.dimen.navbar_height);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mSectionId = getArguments().getString("section_id");
		mVideo = getArguments().getParcelable("video");
		mTextSize = getArguments().getInt("text_size");
		mPaddingBottom = getArguments().getInt("padding_bottom");
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// The host must be a VideoDetailActivity; any other activity makes this cast throw.
		final VideoDetailActivity activity = (VideoDetailActivity) getActivity();
		// A page rebuilt by the pager takes the size chosen since it was first made.
		mTextSize = activity.getArticleTextSize();
		// Forwards each scroll as the old top, then the new top, so the activity can hide or show
		// its navbar.
		ScrollView scroll = new ScrollView(activity) {
			@Override
			protected void onScrollChanged(int pLeft, int pTop, int pOldLeft, int pOldTop) {
				super.onScrollChanged(pLeft, pTop, pOldLeft, pOldTop);
				activity.onScroll(pOldTop, pTop);
			}
		};
		// Inflated against the scroll view for its layout params, then added as its one child.
		View content = pInflater.inflate(layout(), scroll, false);
		// Replaces the layout's own padding: navbar room on top, covered room at the bottom, none
		// at the sides.
		content.setPadding(0, paddingTop(), 0, mPaddingBottom);
		scroll.addView(content);

		ImageView preview = (ImageView) content.findViewById(R.id.video_preview);
		// Falls back to the small thumbnail when there is no large one.
		String image = mVideo.getLargeThumbnail() != null ? mVideo.getLargeThumbnail() : mVideo.getThumbnail();
		// The section's default thumbnail is the bitmap given for when there is no image.
		DataManager.instance().loadItemImage(image, preview,
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));
		content.findViewById(R.id.video_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				play();
			}
		});

		mTitle = (TextView) content.findViewById(R.id.video_title);
		mTitle.setText(mVideo.getTitle());
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		mTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		mInfos = (TextView) content.findViewById(R.id.video_infos);
		// Gives "<author>, <age>", or only the age when there is no author.
		mInfos.setText(mVideo.getAuthor() != null ? mVideo.getAuthor() + ", " + mVideo.getAgoString() : mVideo.getAgoString());
		mInfos.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		mInfos.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		mText = (TextView) content.findViewById(R.id.video_text);
		mText.setText(mVideo.getContent());
		mText.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
		mText.setTextColor(Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));
		// Run after the three views are found, so the sizes apply now.
		updateFontSize(mTextSize);
		return scroll;
	}

	/**
	 * The text size of the video's text, in sp; the title is 1.5 times as large, the infos 0.8
	 * times.
	 */
	public void updateFontSize(int pTextSize) {
		mTextSize = pTextSize;
		// mText is null until the view is made; the three views are set together, so this one
		// check covers them all. E.g. 16 gives a title of 24 and infos of 12.8.
		if (mText != null) {
			mTitle.setTextSize(pTextSize * 1.5f);
			mInfos.setTextSize(pTextSize * 0.8f);
			mText.setTextSize(pTextSize);
		}
	}

	/**
	 * Opens the player on the video; it retries its URL (player_url) when the file (media_path)
	 * fails.
	 */
	private void play() {
		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		intent.putExtra("player_url", mVideo.getVideoUrl());
		// The downloaded file is looked up by the video's URL.
		File file = GBDownloadManager.instance().getDownloadsCache().getFile(mVideo.getVideoUrl(), false);
		if (file.exists())
			intent.putExtra("media_path", file.getAbsolutePath());
		// Started from the activity, so the result reaches the activity's onActivityResult, not
		// this fragment's.
		getActivity().startActivityForResult(intent, REQUEST_PLAYER);
	}
}
