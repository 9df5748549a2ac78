/*
 * Shows a horizontally scrolling strip of sorting tabs inflated from a layout, with the tab items
 * built by subclasses. initUI must run first to find the container. A subclass then fills mItems
 * and the container and gives each item a SortTabClickListener. A click recolors every item so
 * only the clicked one looks selected, then reports that item's index; setSelection does the same
 * recoloring from code.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.utils.UiUtils;

import java.util.List;

public class SortingTab extends HorizontalScrollView{
	@SuppressWarnings("unused")
	private static final String TAG = SortingTab.class.getSimpleName();
	protected LinearLayout container;
	protected List<SortingTabItem> mItems;
	
	
	public SortingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
	}

    public SortingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
    }
    
	public SortingTab(Context context) {
		super(context);
        LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
	}
	
    public void initUI(Context context, String sectionId, RootActivity.SortingChangeListener listener) {
    	
        container = (LinearLayout)findViewById(R.id.sorting_tab_container);
        // The container is at least screen width, so a few tabs still span the whole strip while
        // wider content scrolls.
        container.setMinimumWidth(UiUtils.getScreenDimensions(context).x);
        
    }
    
    public void setSelection(int selectedTab) {
    	for (SortingTabItem item:mItems) {
    		// Needs mItems filled by a subclass and selectedTab within its range; items are
    		// matched by identity.
    		item.refreshItemColor(mItems.get(selectedTab) == item);
    	}
    }

    
    protected class SortTabClickListener implements OnClickListener{

        int mSortingIndex;
        RootActivity.SortingChangeListener mListener;
        
		public SortTabClickListener(int sortingIndex, RootActivity.SortingChangeListener listener) {
			mSortingIndex = sortingIndex;
			this.mListener = listener;
		}

		@Override
		public void onClick(View v) {
			// v is the clicked item, since each listener is set on its own item.
			for (SortingTabItem item:mItems) item.refreshItemColor(item==v);
			mListener.notifyChangeSorting(mSortingIndex);
		}
    }
}
