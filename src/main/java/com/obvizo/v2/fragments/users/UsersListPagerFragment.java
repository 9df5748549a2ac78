/*
 * Shows a section's users as a paged list beside a full-width map inside one horizontally scrolled
 * container, and slides between the two by animating the container's scroll position. The pager's
 * pages are sorting tabs when the section enables more than one sorting target, and subsections
 * otherwise; setSelection, notifyChangeSorting and notifyChangeSubsection all branch on that same
 * count. Lists report their points through mUsersListMapListener, which caches them per subsection
 * and pushes them to the map fragment when they belong to the visible page. Page changes then
 * redraw the map from that cache. onCreateView builds the sorting bar, pager, map and navbar
 * toggle, then installs the page listener before making the first selection.
 */
package com.obvizo.v2.fragments.users;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.sorting.SortingTab;
import com.obvizo.v2.views.sorting.SortingTabBlock;
import com.obvizo.v2.views.sorting.SortingTabCapsule;
import com.obvizo.v2.views.sorting.SortingTabMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the listener to the sorting bar's initUI, so tab clicks arrive in notifyChangeSorting.
 */
public class UsersListPagerFragment extends SimpleNavbarPagerFragment implements RootActivity.SortingChangeListener
{
    private static final String TAG = UsersListPagerFragment.class.getSimpleName();

    /** The UI elements */
    private int mDeviceWidth;
    /**
     * Row holding the list and the map side by side. Scroll 0 shows the list and scroll
     * mDeviceWidth shows the map; toggleMapAndList tells which side is showing from whether the
     * scroll is zero.
     */
    private LinearLayout mFragmentContainer;
    private UsersListPagerAdapter mPagerAdapter;
    private UsersListMapFragment mUsersListMapFragment;

    /** Sorting Items */
    protected SortingTab  mSortingTab;
    protected List<String> mSortingTargets;           // /!\ differs from mSortingName
    protected int mTabIndex;

    /**
     * Latest points reported for each subsection, so a page change can redraw the map without
     * waiting for the list. A whole-section report (-1) is stored under key 0.
     */
    private SparseArray<List<GBUser>> mUsersListItemsBySubsection = new SparseArray<List<GBUser>>();
    private SettingsConstants.TemplateType mTemplateType;

    private UsersListPagerAdapter.UsersListMapListener mUsersListMapListener = new UsersListPagerAdapter.UsersListMapListener()
    {
        @Override
        public void refreshMapPoints(ArrayList<GBUser> pointsList, int subsectionIndex)
        {
            // Example: a report for subsection 2 while page 1 is showing is only cached, and
            // reaches the map when onPageSelected(2) calls refreshMarkersOnMap. A -1 report is
            // stored under 0 and is always drawn.
            int index = (subsectionIndex == -1) ? 0 : subsectionIndex;
            mUsersListItemsBySubsection.put(index, pointsList);
            if (subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex)
                mUsersListMapFragment.refreshMapPoints(pointsList, subsectionIndex);
        }
    };

    
    /**
     * Kept for framework re-creation. mTemplateType then comes back from the arguments.
     */
    public UsersListPagerFragment()
    {
    	
    }

    public UsersListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType type)
    {
    	super(pSectionId, pSubsectionIndex);
        this.mTemplateType = type;
        // Saving the type in the arguments lets onCreateView read it back even when the fragment
        // was re-created through the empty constructor, which leaves mTemplateType unset.
        getArguments().putSerializable("templateType", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        GBLog.i(TAG, "onCreateView");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.users_list_pager_fragment, getContentView(), true);

        initializeSortingBar();

        // finding views
        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);

        // Init the ViewPager
        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
        // Always read from the arguments, so both ways of constructing the fragment give the same
        // value.
        mTemplateType = (SettingsConstants.TemplateType) getArguments().getSerializable("templateType");
        mPagerAdapter = new UsersListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mUsersListMapListener);

        mPager.setAdapter(mPagerAdapter);

        // Instanciating the map
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mUsersListMapFragment = new UsersListMapFragment(mSectionId);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(mapContainer.getId(), mUsersListMapFragment, "map"+hashCode());
        ft.commit();

        // Sections without a list get no toggle button and start on the map. Otherwise the
        // button's selected state means the map is showing, so the button starts selected when the
        // map is shown first.
        if (Settings.getGbsettingsSectionsDisplaylist(mSectionId))
        {
            boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);

            CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon);

            if (!displayListFirst)
            {
                scrollToMapWithoutAnim();
                rightButton.setSelected(true);
            }
            mNavbar.addRightButton(rightButton, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleMapAndList();
                    // Flipping the state after each toggle keeps the button paired with the side
                    // of the container that is showing.
                    v.setSelected(!v.isSelected());
                }
            });
        }
        else
        {
            scrollToMapWithoutAnim();
        }

        // The page listener must be in place before doFirstSelection moves the pager, so that move
        // also updates the selection and the map.
        initPagerBehaviour();
        doFirstSelection();

        return v;
    }

    @Override
    protected void initPagerBehaviour()
    {
        super.initPagerBehaviour();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageScrollStateChanged(int state) {}

            public void onPageSelected(int position)
            {
                // position is a sorting tab index when tabs are on and a subsection index
                // otherwise. The map cache is looked up with it either way.
                setSelection(position);
                refreshMarkersOnMap(position);
            }

        });
    }

    /**
     * Used to change the current visible element between the map and the list
     * Alternate between showing and hiding the category views
     * AND anim the translate between the list on the left and the map on the right
     */
    private void toggleMapAndList()
    {
        Animation ani;
        // A non-zero scroll means the map is showing, so this slides back to the list. With
        // several subsections, the category view reappears only once that slide ends; on the way
        // to the map it is hidden before the slide starts.
        if (mFragmentContainer.getScrollX() != 0)
        {
            ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
            if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
            {
                ani.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        showOrHideCategories(true);
                    }
                });
            }
        }
        else
        {
            ani = new ScrollAnim(0, mDeviceWidth);
            if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
            {
                showOrHideCategories(false);
            }
        }

        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);

        mFragmentContainer.startAnimation(ani);
    }

    private void showOrHideCategories(boolean toVisible)
    {
        // Templates other than these three change no visibility here.
        switch (mCategoryTemplate)
        {
            case CIRCLEBAND:
                mCircleBand.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;

            case PAGER:
                mCategoryPagerIndicator.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;

            case DROPDOWN:
                mCategoryDropdown.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;
        }

        // The under-navbar height is reset on every hide, but on show only when a circle band
        // exists. Example: a 56 px navbar and an 80 px band give 136 px when shown and 56 px when
        // hidden.
        if (!toVisible || mCircleBand != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
            // the under navbar covers the navbar, and the category band while it shows
            params.height = mNavbar.getHeight() + (toVisible ? mCircleBand.getLayoutParams().height : 0);
            mUnderNavbar.setLayoutParams(params);
        }
    }

    private void scrollToMapWithoutAnim()
    {
        // Jumps straight to the map. The category view is hidden 1200 ms later (100 * 12),
        // whatever the subsection count.
        mFragmentContainer.scrollTo(mDeviceWidth, 0);

        // Hidding the category templates after loading
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showOrHideCategories(false);
            }
        }, 100 * 12);
    }

    /**
     * Refreshes the map
     *
     * @param subsectionIndex This index will be used to refresh the still-active markers
     */
    private void refreshMarkersOnMap(int subsectionIndex)
    {
        // SparseArray.get returns null when no list has reported points for this index yet, and
        // that null is passed on to the map.
        mUsersListMapFragment.refreshMapPoints(mUsersListItemsBySubsection.get(subsectionIndex), subsectionIndex);
    }

    private void initializeSortingBar()
    {
        mSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(mSectionId);
        // The bar is built only with more than one sorting target. With one or none, mSortingTab
        // stays null, and setSelection checks the same count before using it.
        if (mSortingTargets.size() > 1)
        {
            SettingsConstants.TabTemplate tabTemplate = Settings.getGbsettingsSectionsSortingTemplate(mSectionId);
            mSortingTab = null;
            switch (tabTemplate)
            {
                case BLOCK:
                    mSortingTab = new SortingTabBlock(getActivity());
                    break;

                case CAPSULE:
                    mSortingTab = new SortingTabCapsule(getActivity());
                    break;

                // Any template other than block or capsule falls back to the material style.
                default:
                    mSortingTab = new SortingTabMaterial(getActivity());
                    break;
            }
            mSortingTab.initUI(getActivity(), mSectionId, this);
            addSortingBarToLayout(mSortingTab);
        }
    }

    private void addSortingBarToLayout(View sortingTab)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // If there is only 1 Category, the sortingView is simply added to display under the navbar
        if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
        {
            // With several subsections the bar sits below whichever category view is in use, or
            // below the navbar for any other template.
            switch (mCategoryTemplate)
            {
                case CIRCLEBAND:
                    params.addRule(RelativeLayout.BELOW, R.id.circleband);
                    break;

                case PAGER:
                    params.addRule(RelativeLayout.BELOW,  R.id.category_pager_indicator);
                    break;

                case DROPDOWN:
                    params.addRule(RelativeLayout.BELOW,  R.id.categorie_dropdown);
                    break;

                default:
                    params.addRule(RelativeLayout.BELOW,  R.id.navbar);
                    break;
            }
        }
        else // no sub_category set on this section
        {
            params.addRule(RelativeLayout.BELOW, mNavbar.getId());
        }
        ViewGroup snfRoot = (ViewGroup) mRootView.findViewById(R.id.snf_root);
        snfRoot.addView(sortingTab, params);
    }

    @Override
    public void setSelection(int subsection)
    {
        // With sorting tabs the index names a tab, so it picks the sorting target and highlights
        // that tab. Otherwise the index is a subsection and the parent handles it.
        if (mSortingTargets.size() > 1)
        {
            mSortingName = mSortingTargets.get(subsection);
            mSortingTab.setSelection(subsection);
        }
        else
        {
            super.setSelection(subsection);
        }
    }

    private void doFirstSelection()
    {
        // Calls the parent directly because the override above would treat the index as a sorting
        // tab. The section itself (-1) shows its first subsection.
        super.setSelection(Math.max(0, mSubsectionIndex));
        if (mSortingTargets.size() > 1)
        {
            // The page change selects the tab and its sorting (onPageSelected).
            mPager.setCurrentItem(Settings.getGbsettingsSectionsSortingDefaulttabindex(mSectionId));
        }
    }

    /**
     * Called when a new tab has been clicked in the SortingTab
     */
    @Override
    public void notifyChangeSorting(int pTabIndex)
    {
        // pTabIndex must be within mSortingTargets.
        mSortingName = mSortingTargets.get(pTabIndex);
        mTabIndex = pTabIndex;
        // The smooth page change triggers onPageSelected, which calls setSelection with this same
        // index and refreshes the map.
        mPager.setCurrentItem(pTabIndex, true);
        StatsManager.getInstance().trackEvent("Sorting", "Did Appear", Settings.getGbsettingsSectionsSortingTabsTitle(mSectionId, mSortingTargets.get(pTabIndex)));
    }

    /**
     * Called when a new subsection has been selected
     */
    @Override
    public void notifyChangeSubsection(int pSubsectionIndex)
    {
        mSubsectionIndex = pSubsectionIndex;
        if (mSortingTargets.size() > 1)
        {
            // With sorting tabs, a new subsection resets the pager to the default tab. It then
            // rebuilds the adapter's pages for that subsection before notifying the pager of the
            // change.
            int defaultTabIndex = Settings.getGbsettingsSectionsSortingDefaulttabindex(mSectionId);
            mPager.setCurrentItem(defaultTabIndex, true);
            mSortingName = mSortingTargets.get(defaultTabIndex);
            mPagerAdapter.refreshPagerWithTabs(pSubsectionIndex);
            mPagerAdapter.notifyDataSetChanged();
        }
        else
        {
            // Without tabs each page is a subsection, so the pager moves straight to it.
            mPager.setCurrentItem(pSubsectionIndex, true);
            StatsManager.getInstance().trackEvent("Category", "Did Appear", Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex));
        }
    }

    /**
     * Used only to drive the slide frame by frame: each frame scrolls mFragmentContainer and
     * leaves the Transformation untouched.
     */
    private class ScrollAnim extends Animation
    {
        private int mInitialX = 0;
        private int mTargetedX = 0;

        public ScrollAnim(int initialX, int targetedX)
        {
            mInitialX = initialX;
            mTargetedX = targetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Linear step between the two positions along the interpolated time. Example: going
            // from 1080 to 0, a time of 0.5 gives 540.
            int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
            mFragmentContainer.scrollTo(newScrollX, 0);
        }
    }
}
