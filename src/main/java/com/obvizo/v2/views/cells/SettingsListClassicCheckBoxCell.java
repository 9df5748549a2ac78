package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.GCMRegistrationService;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;

/**
 * A row of the settings section: a label and a check box. A tap on the row or on the box turns
 * the box over; the row then acts on the new state: a social service's row logs in or out, the
 * push row registers or unregisters the device.
 */
public class SettingsListClassicCheckBoxCell extends LinearLayout implements FacebookSharer.FacebookSharerListener {

	public static final String FACEBOOK_STRING = "Facebook";
	public static final String TWITTER_STRING = "Twitter";
	public static final String LINKEDIN_STRING = "LinkedIn";
	public static final String TUMBLR_STRING = "Tumblr";

	private final Activity mActivity;
	private final TextView mLabel;
	private final CheckBox mCheckBox;

	public SettingsListClassicCheckBoxCell(Context pContext, Activity pActivity) {
		super(pContext);
		mActivity = pActivity;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.settings_list_classic_buttons_height)));
		int padding = getResources().getDimensionPixelSize(R.dimen.settings_list_classic_padding);
		setPadding(padding, 0, padding, 0);
		mLabel = new TextView(pContext);
		// The label takes the leftover width, which pushes the box to the right edge.
		addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCheckBox = new CheckBox(pContext);
		addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A social service's row (one of the *_STRING names): checking the box logs in to the service,
	 * unchecking it logs out.
	 */
	public void initUIForExternServicesAndSetOnClickListener(final String pService, int pColor, Typeface pTypeface, int pSize, int pBackgroundColor) {
		initUIForSimpleCheckBoxes(pService, pColor, pTypeface, pSize, pBackgroundColor);
		setOnToggleListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (FACEBOOK_STRING.equals(pService)) {
					// The box has already turned over when this runs, so checked means the user
					// just turned it on.
					if (mCheckBox.isChecked())
						FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(mActivity, SettingsListClassicCheckBoxCell.this);
					else
						FacebookSharer.getInstance().doLogoutFacebook(mActivity);
				} else if (TWITTER_STRING.equals(pService)) {
					if (mCheckBox.isChecked())
						TwitterSharer.getInstance().doLoginToTwitter(mActivity);
					else
						TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);
				}
			}
		});
	}

	/** A row with a label and a box; what a tap does is set by the caller. */
	public void initUIForSimpleCheckBoxes(String pLabel, int pColor, Typeface pTypeface, int pSize, int pBackgroundColor) {
		setBackgroundColor(pBackgroundColor);
		mLabel.setText(pLabel);
		mLabel.setTextColor(pColor);
		mLabel.setTypeface(pTypeface);
		// The size is read in sp.
		mLabel.setTextSize(pSize);
	}

	public CheckBox getServiceCheckBox() {
		return mCheckBox;
	}

	/**
	 * Makes the row the push switch: checking the box registers the device for pushes (and tells
	 * the server its token), unchecking it unregisters the device.
	 */
	public void setOnPressPushButtonListener() {
		setOnToggleListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				// register carries the box's new state; pingServer asks the service to tell the
				// server too.
				mActivity.startService(new Intent(mActivity, GCMRegistrationService.class)
						.putExtra("register", mCheckBox.isChecked())
						.putExtra("pingServer", true));
			}
		});
	}

	/** Facebook's session is open: the box shows the login. */
	@Override
	public void updateUIAfterFacebookLogin() {
		// setChecked fires no click listener, so this starts no second login.
		mCheckBox.setChecked(true);
	}

	/**
	 * Runs the action after a tap on the row (which turns the box over) or on the box (which turns
	 * over by itself).
	 */
	private void setOnToggleListener(final OnClickListener pAction) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View pView) {
				// A CheckBox turns itself over on its own click before this listener runs.
				// Toggling again here would undo it, so only row taps toggle by hand.
				if (pView != mCheckBox)
					mCheckBox.toggle();
				pAction.onClick(pView);
			}
		};
		// The same listener on the row and the box makes both taps act alike.
		setOnClickListener(listener);
		mCheckBox.setOnClickListener(listener);
	}
}
