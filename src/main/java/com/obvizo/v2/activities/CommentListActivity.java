/*
 * Shows the comments of one item in a list and lets the user post a new one. startActivity packs
 * the section, both comment URLs, the item id and its title into the intent. onCreate reads them,
 * builds the navbar and asks DataManager for the comments with this activity as the listener. Its
 * two callbacks replace mComments and redraw the list. A post goes through CommentPostActivity
 * started for a result, and only a RESULT_OK answer triggers a new load.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an item, newest first as the backend lists them; the navbar's post button opens
 * the comment form, and the list is reloaded once a comment is posted.
 */
public class CommentListActivity extends GBNavbarActivity implements IDataManager.ItemsListener {

	/**
	 * Request code given to CommentPostActivity and checked in onActivityResult, so any other
	 * result is ignored.
	 */
	private static final int POST_COMMENT_REQUEST = 1;

	private String mCommentsUrl;
	/**
	 * Starts empty, so the adapter reports zero rows until the first load answers; each callback
	 * replaces the list rather than adding to it.
	 */
	private List<GBItem> mComments = new ArrayList<GBItem>();
	private BaseAdapter mAdapter;

	public static void startActivity(Activity pFrom, String pSectionId, String pCommentsUrl, String pCommentsPostUrl, String pItemId, String pTitle) {
		Intent intent = new Intent(pFrom, CommentListActivity.class);
		// The section travels under the "sectionIndex" key, the same key the detail screens read
		// for their section.
		intent.putExtra("sectionIndex", pSectionId);
		intent.putExtra("commentsUrl", pCommentsUrl);
		intent.putExtra("commentsPostUrl", pCommentsPostUrl);
		intent.putExtra("itemId", pItemId);
		intent.putExtra("itemTitle", pTitle);
		pFrom.startActivity(intent);
		// Slides the new screen in from the right; this must follow startActivity to apply to that
		// transition.
		pFrom.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mCommentsUrl = getIntent().getStringExtra("commentsUrl");
		final String postUrl = getIntent().getStringExtra("commentsPostUrl");
		final String itemId = getIntent().getStringExtra("itemId");
		final String itemTitle = getIntent().getStringExtra("itemTitle");

		getLayoutInflater().inflate(R.layout.comment_list_activity, mContent, true);
		mContent.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		mNavBar.overrideNavbarTextIfAny(Languages.getCommentsTitle());
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				finish();
			}
		});
		// Without a post URL the screen only lists comments, and no post button is added.
		if (postUrl != null) {
			CommonNavbarButton post = new CommonNavbarButton(this);
			// A rounded button labeled with the post title, whose texture and background color
			// come from the section's navbar button settings, with the configured opacity added to
			// the color.
			post.initUI(this, Languages.getPostTitle(), Settings.getGbsettingsNavbarButtoniconcolor(),
					DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId)),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId),
							Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId)), null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
					mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
			mNavBar.addRightButton(post, new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					CommentPostActivity.startActivity(CommentListActivity.this, postUrl, itemId, itemTitle, mSectionId, POST_COMMENT_REQUEST);
				}
			});
		}

		mAdapter = new CommentsAdapter();
		((ListView) findViewById(R.id.comments_list)).setAdapter(mAdapter);
		// The first load passes false as the last argument, while the reload after a post passes
		// true.
		DataManager.instance().getComments(this, mCommentsUrl, false);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer pContainer) {
		// The received list replaces the old one, then the adapter redraws from it.
		mComments = pContainer.items;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// On failure the list is emptied rather than kept, so the screen shows no rows instead of
		// earlier comments.
		mComments = new ArrayList<GBItem>();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only a successful post reloads; a form closed with any other result leaves the list
		// untouched.
		if (pRequestCode == POST_COMMENT_REQUEST && pResultCode == RESULT_OK)
			DataManager.instance().getComments(this, mCommentsUrl, true);
	}

	/** A comment a row: its author, age and text. */
	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int pPosition) {
			return mComments.get(pPosition);
		}

		@Override
		public long getItemId(int pPosition) {
			// Rows have no stable id, so the position serves as one.
			return pPosition;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// Recycled rows are reused as given; every text and color is rewritten below, so
			// nothing of the previous comment remains.
			View row = pConvertView != null ? pConvertView : getLayoutInflater().inflate(R.layout.comment_list_cell, pParent, false);
			// Every item in mComments must be a GBStatus; any other GBItem here would fail the
			// cast.
			GBStatus comment = (GBStatus) mComments.get(pPosition);
			TextView author = (TextView) row.findViewById(R.id.comment_author);
			TextView date = (TextView) row.findViewById(R.id.comment_date);
			TextView content = (TextView) row.findViewById(R.id.comment_content);
			author.setText(comment.getAuthor());
			// Author, age and text take the section's detail title, subtitle and text font colors
			// respectively.
			author.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
			date.setText(comment.getAgoString());
			date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
			content.setText(comment.getContent());
			content.setTextColor(Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));
			return row;
		}
	}
}
