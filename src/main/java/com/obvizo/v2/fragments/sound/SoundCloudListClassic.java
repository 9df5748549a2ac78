/*
 * Lists the SoundCloud tracks of one section and subsection in a pull-to-refresh list, and opens
 * the detail activity for a tapped track. onCreateView builds the list and then asks DataManager
 * for items, passing in this fragment. The results come back through itemsRetrieved or
 * itemsNotRetrieved, which replace or extend mListItems depending on whether a pull-to-refresh, a
 * load-more or a plain load is in progress. The adapter is built with a reference to this
 * fragment, and the public getters expose the live list and the page infos. A broadcast receiver,
 * registered in onResume and removed in onPause, refreshes the rows when the player reports a
 * state change.
 */
package com.obvizo.v2.fragments.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.SoundCloudListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.models.GBSoundCloudPageinfo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

import java.util.ArrayList;
import java.util.Collection;

public class SoundCloudListClassic extends SimpleMulticatListFragment {

    /**
     * Live list of tracks, handed whole to the detail activity on a click; it is cleared and
     * refilled in place and never reassigned.
     */
    private ArrayList<GBSoundCloud>         mListItems   = new ArrayList<GBSoundCloud>(0);

    /**
     * Page infos from the most recent successful load; when they are non-null, click positions are
     * shifted down by one more.
     */
    private GBSoundCloudPageinfo            mPageInfos   = null;
    
    private ListView                 soundsList;
    
    private SoundCloudListClassicAdapter    adapter;

    private PullToRefreshLayout           pullLayout;

    public SoundCloudListClassic() {}

    public SoundCloudListClassic(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        View underNavBarRef = mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        // initUI returns the inner list view that the rest of the fragment works with; the section
        // margins are then applied to it as padding.
        soundsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
        soundsList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        soundsList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        adapter = new SoundCloudListClassicAdapter(this, getActivity(), mSectionId);
        soundsList.setAdapter(adapter);

        soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and every other row index drops by one. For example, a tap
                // at position 3 gives 2, and with page infos present it gives 1.
                int adjustedPosition = position - 1;
                if (adjustedPosition < 0)
                    return;
                // A tap on a SoundCloudListClassicCell1 row opens nothing.
                if (!(view instanceof SoundCloudListClassicCell1)) {
                    if (mPageInfos != null)
                        --adjustedPosition;

                    // The whole list is passed along together with the chosen track index.
                    SoundCloudNewDetailActivity.startActivity(getActivity(), mListItems, adjustedPosition, mSectionId);

                }
            }
        });

        // The fragment passes itself here; the outcome is handled by its itemsRetrieved and
        // itemsNotRetrieved overrides.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Rebinds the rows on return, so they catch up on player changes sent while the receiver
        // was unregistered.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        
        // The receiver is registered on the application context, so the matching unregister in
        // onPause is what stops it from outliving the fragment. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws.
        getActivity().getApplicationContext().registerReceiver(mMusicChangeReceiver, new IntentFilter("com.obvizo.v2.utils.media.soundmanager.action"));
    }

    @Override
    public void onPause() {
        getActivity().getApplicationContext().unregisterReceiver(mMusicChangeReceiver);
        super.onPause();
    }

    @Override
    public void itemsNotRetrieved() {
        // Only the refresh indicator that is currently active is hidden; this failure path passes
        // false, where the success path passes true.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // When the app is deactivated, load-more is switched off and the gone-fishing view takes
        // over the list.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(soundsList);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // If an earlier failure swapped in the gone-fishing adapter, the normal adapter is
        // restored first, so the notify at the end reaches it.
        if (soundsList.getAdapter() instanceof GoneFishingAdapter) {
            unlockFromGoneFishing(soundsList, adapter);
        }

        // A pull-to-refresh replaces the list, a load-more appends to it, and any other load, such
        // as the first one, also replaces it.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getListItems().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else {
            getListItems().clear();
        }

        mNextPage = container.nextPage;
        // A null next page marks the last page and turns load-more off.
        pullLayout.setNoMore(mNextPage != null ? false : true);

        // The raw double cast assumes every item in the container is a GBSoundCloud.
        getListItems().addAll((Collection<? extends GBSoundCloud>) (Collection) container.items);
        // Overwritten on every load, load-more pages included.
        mPageInfos = (GBSoundCloudPageinfo) container.infos;

        ((BaseAdapter) soundsList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * A {@link BroadcastReceiver} listening to the music state change. <br />
     * Used to refresh the icon of the current playing item.
     */
    private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "ready" and "auto_next" trigger a row refresh; any other action is logged and
            // then ignored.
            String action = (String) intent.getExtras().get("action");
            GBLog.e("Activity received : ", action);
            switch (action) {
            case "ready" :
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case "auto_next" :
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
                
            }
        }
    };

    /**
     * Returns the field itself, so callers see and change the same list that the fragment fills.
     */
    public ArrayList<GBSoundCloud> getListItems() {
        return mListItems;
    }

    public GBSoundCloudPageinfo getPageInfos() {
        return mPageInfos;
    }
}
