package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.views.CommonNavbar;

/**
 * A section's screen: its title bar over a content view that subclasses fill, which runs from
 * the screen's top under the bar. The section id and subsection index travel in the fragment's
 * arguments.
 */
public class SimpleNavbarFragment extends Fragment {

	private static final String ARG_SECTION_ID = "sectionId";
	private static final String ARG_SUBSECTION_INDEX = "subsectionIndex";

	protected String mSectionId;
	/**
	 * -1 stands for the section itself.
	 */
	protected int mSubsectionIndex = -1;
	protected CommonNavbar mNavbar;
	protected View mRootView;

	public SimpleNavbarFragment() {
	}

	/**
	 * The values also go into the arguments, since the system recreates fragments with the empty
	 * constructor. onCreate reads them back.
	 */
	public SimpleNavbarFragment(String pSectionId, int pSubsectionIndex) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SECTION_ID, pSectionId);
		arguments.putInt(ARG_SUBSECTION_INDEX, pSubsectionIndex);
		setArguments(arguments);
		mSectionId = pSectionId;
		mSubsectionIndex = pSubsectionIndex;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		if (getArguments() != null) {
			mSectionId = getArguments().getString(ARG_SECTION_ID);
			mSubsectionIndex = getArguments().getInt(ARG_SUBSECTION_INDEX, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// false: the container attaches the returned view itself.
		mRootView = pInflater.inflate(R.layout.simple_navbar_fragment, pContainer, false);
		mNavbar = (CommonNavbar) mRootView.findViewById(R.id.navbar);
		// Uses the ids that onCreate restored from the arguments.
		mNavbar.initUI(mSectionId, mSubsectionIndex);
		return mRootView;
	}

	/**
	 * The view under the title bar that holds the section's content.
	 */
	public ViewGroup getContentView() {
		// Looked up on each call; this works only after onCreateView.
		return (ViewGroup) mRootView.findViewById(R.id.snf_content);
	}
}
