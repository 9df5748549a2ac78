package com.obvizo.v2.fragments.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.obvizo.currusco.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a users section: a point for each user of the page shown, where the user is, the
 * map framing them all.
 */
public class UsersListMapFragment extends Fragment {

	private MapView mMapView;
	/** The users shown; null for none. */
	private List<GBUser> mUsers;

	public UsersListMapFragment() {
	}

	/**
	 * The section id goes into the arguments, so it survives recreation.
	 */
	public UsersListMapFragment(String pSectionId) {
		Bundle arguments = new Bundle();
		arguments.putString("sectionId", pSectionId);
		setArguments(arguments);
	}

	/**
	 * The map, below the bars that stay over it: the title bar and the sorting bar, when the
	 * section has one (the category bar hides while the map shows).
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// The sorting bar exists only with more than one enabled target, so its height is added
		// only then.
		if (Settings.getGbsettingsSectionsSortingTargetsEnabled(getArguments().getString("sectionId")).size() > 1)
			params.topMargin += getResources().getDimensionPixelSize(R.dimen.sorting_tab_height);
		mMapView = new MapView(getActivity());
		frame.addView(mMapView, params);
		// Users handed over before the view existed are shown now.
		showUsers();
		return frame;
	}

	/**
	 * Shows these users' points in place of the others (none for null); pSubsectionIndex is the
	 * position of the page that lists them.
	 */
	public void refreshMapPoints(List<GBUser> pUsers, int pSubsectionIndex) {
		// Kept even without a view, so that onCreateView shows them.
		mUsers = pUsers;
		if (mMapView != null)
			showUsers();
	}

	private void showUsers() {
		// The previous page's points go first.
		mMapView.clear();
		// With no users, the map is left empty and its framing unchanged.
		if (mUsers == null || mUsers.isEmpty())
			return;
		List<LatLng> points = new ArrayList<LatLng>();
		for (GBUser user : mUsers) {
			LatLng point = new LatLng(user.getLatitude(), user.getLongitude());
			mMapView.addMarker(new Marker(user.getTitle(), null, point));
			points.add(point);
		}
		// Frames every point; with one user, the box is that single point.
		mMapView.zoomToBoundingBox(BoundingBox.fromLatLngs(points));
	}
}
