/*
 * Builds capsule-styled sorting tabs for one section from its Settings values: colors, title size,
 * typeface and the list of enabled sorting targets. One SortingTabCapsuleItem is created per
 * target, in list order, so a tab's position is the index later sent to the listener. The first
 * and last items are flagged so only the two capsule ends get rounded corners.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class SortingTabCapsule extends SortingTab{
	
	public SortingTabCapsule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public SortingTabCapsule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public SortingTabCapsule(Context context) {
		super(context);
	}
	
    public void initUI(Context context, String sectionId, RootActivity.SortingChangeListener listener) {
    	// Must come first, because it looks up the container used below.
    	super.initUI(context, sectionId, listener);
        
		int backgroundColorOff = Settings.getGbsettingsSectionsSortingNormalbackgroundcolor(sectionId);
		int backgroundColorOn = Settings.getGbsettingsSectionsSortingSelectedbackgroundcolor(sectionId);
		
		int titleColorOn = Settings.getGbsettingsSectionsSortingTitleselectedcolor(sectionId);
		int titleColorOff = Settings.getGbsettingsSectionsSortingTitlefontColor(sectionId);
		int titleSize = Settings.getGbsettingsSectionsSortingTitlefontSize(sectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSortingTitlefontUrl(sectionId));

    	
    	List<String> sectionsSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId);
    	final int nbTabs = sectionsSortingTargets.size();
    	
    	// With no enabled targets the list stays empty and no tab is added.
    	mItems = new ArrayList<SortingTabItem>(nbTabs);
    	
    	final int capsuleVerticalPadding = getResources().getDimensionPixelOffset(R.dimen.sorting_tab_capsule_vertical_padding);
    	final int capsuleHorizontalPadding = getResources().getDimensionPixelOffset(R.dimen.sorting_tab_capsule_horizontal_padding);
    	container.setPadding(capsuleHorizontalPadding, capsuleVerticalPadding, capsuleHorizontalPadding, capsuleVerticalPadding);
    	
    	for (int i = 0 ; i < nbTabs ; i++) {
    		String title = Settings.getGbsettingsSectionsSortingTabsTitle(sectionId, sectionsSortingTargets.get(i));

    		SortingTabCapsuleItem item = new SortingTabCapsuleItem(context);
    		// Zero width with weight 1 gives every tab an equal share of the container width.
    		item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    		item.initUI(title, backgroundColorOn, backgroundColorOff, 
    						titleColorOn, titleColorOff, 
    						titleSize, titleTypeface, 
    						i == 0, i == nbTabs - 1);
    		// No item is colored here; backgrounds appear once setSelection or a click calls
    		// refreshItemColor.
    		item.setOnClickListener(new SortTabClickListener(i, listener));
    		
    		container.addView(item);
     		mItems.add(item);
    	}
    }
    
}
