package com.obvizo.v2.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.SwipeMenu;

import java.util.ArrayList;
import java.util.Arrays;

public class SwipeActivity extends RootActivity {

	static final String TAG = SwipeActivity.class.getSimpleName();
	
	private SwipeMenu mMenu; //The menu view
	private SwipeLayout mainSwipeLayout; //A specific layout for the swipe menu
	private ArrayList<String> mTargets;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// Calculate the menu and content size
        Resources res = getResources();
        // All widths are in pixels and come from the full device width.
        int deviceWidth = res.getDisplayMetrics().widthPixels;
        
        int shadowWidth = res.getDimensionPixelSize(R.dimen.swipe_menu_shadow_width);
        
        //Init the categories titles
        if(Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId())) {
        	
        	String profileSection = Settings.getProfileSectionId();
    		
    		String[] targets = Settings.getGbsettingsRootTargets();
    		int nbTargets = targets.length;
    		mTargets = new ArrayList<String>();
    		
    		//Put the profile section at first
    		mTargets.add(profileSection);
    		
    		for(int i=0; i< nbTargets; i++) {
    			
    			if(!profileSection.contentEquals(targets[i])) {
    				mTargets.add(targets[i]);
    			}
    		}
        	
	    } else {
	    	mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
	    }

        //Create and initialize the menu view
        mMenu = new SwipeMenu(this);
        mMenu.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        //Pass the current activity and the list of menu items
        mMenu.initUI(this,mTargets.toArray(new String[mTargets.size()]));
        
        //Create and initialize the content view
        LinearLayout globalContent = new LinearLayout(this);
        // The content row is wider than the screen by the shadow strip on its left.
        globalContent.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth + shadowWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        //Create a simple view with a special drawable used as a shadow between the menu and the content
        View shadow = new View(this);
        shadow.setBackgroundResource(R.drawable.swipemenu_shadow);
        shadow.setLayoutParams(new LinearLayout.LayoutParams(shadowWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        globalContent.addView(shadow);
        
        //Add a container for the RootActivity content view. mContent in RootActivity.java !
        mContent = new LinearLayout(this);
        mContent.setId(1234);
        mContent.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
        globalContent.addView(mContent);
        
        //Create your custom view. This mainSwipeLayout object needs your RootActivity, your SwipeMenu (just the menu view, not the custom view!), the global content view and the menu width
        //Keep in mind that you need the original SwipeMenu to be able to update the menu list if needed
        
        int rootMenuWidthDp = Settings.getGbsettingsRootMenuWidth();
        int rootMenuWidthPx;
        // -1 means no custom width. Example: on a 1080 px screen the menu is 864 px.
        if(rootMenuWidthDp == -1) {
           rootMenuWidthPx = (int)(deviceWidth * 0.80); //80 percent of device width
        } else {
           rootMenuWidthPx = UiUtils.convertDpToPixel(rootMenuWidthDp, this); //Custom width
        }
        
        mainSwipeLayout = new SwipeLayout(this,this,mMenu,globalContent,rootMenuWidthPx);
        setContentView(mainSwipeLayout);
        
        // Reset the layout width using the already calculated values
        mainSwipeLayout.setLayoutParams(new FrameLayout.LayoutParams(deviceWidth + rootMenuWidthPx + shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // Paired with the decrement in onDestroy. These two must stay in balance.
        GBApplication.incrementNavigationDepth();
        
        // super.onCreate runs after mContent exists, since RootActivity shows sections inside it.
        super.onCreate(savedInstanceState);
        
        String sectionIdForNotification = null;
        
        //If the intent of this activity does not contains any extra sectionId
        String sectionId = getIntent().getStringExtra("sectionId");
        if(sectionId == null) {
        	
        	sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
        	switchMenuEntryInit(sectionId);
        	
        } else {
        	//In the case we want to show a section specified in parameters
        	
        	//Click-to and hooked profile sections: show the first regular section, then open the requested one
        	if(Settings.getGbsettingsSectionsType(sectionId) == (SettingsConstants.ModuleType.CLICKTO) || 
        	   (Settings.getGbsettingsSectionsType(sectionId) == (SettingsConstants.ModuleType.PROFILE) && Settings.getGbsettingsLoginHookuserprofile())) {
        		
        		sectionIdForNotification = sectionId;
        		sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
        		switchMenuEntry(sectionId);
        		
        	} else {
        		
        		switchMenuEntry(sectionId);
        		
        	}
        }
        
        //This piece of code allows to manage push notifications
        if(sectionIdForNotification != null) {
        	switchMenuEntry(sectionIdForNotification);
        }

    }
	
	@Override
	public void onDestroy() {
		

		GBApplication.decrementNavigationDepth();
		super.onDestroy();
	}
		
	private String getFirstNotClickToOrProfileSectionId(ArrayList<String> targets) {
		String sectionId = null;
		
		if (targets.size()> 0) {
						
			sectionId = targets.get(0);
			
			int i = 0;
			
			// i starts at 0, so the first step reads index 0 again. If every target is click-to or
			// profile, the last target is returned.
			while ((Settings.getGbsettingsSectionsType(sectionId)== SettingsConstants.ModuleType.CLICKTO || Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE) && i<targets.size()) {
				sectionId = targets.get(i);
				i++;
			}
		}
		
		return sectionId;
	}
	
	@Override
	public void switchSwipeCategorieEntry(String sectionId, int indexCat) {
		super.switchSwipeCategorieEntry(sectionId, indexCat);
		mainSwipeLayout.closeMenu();
	}
	
	@Override
	public void switchMenuEntry(String sectionId) {

        super.switchMenuEntry(sectionId);

		mainSwipeLayout.closeMenu();
		
		// A click-to section leaves the menu selection where it was.
		if(Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO) {
			// indexOf gives -1 when the section is not among the menu targets.
			mMenu.setSelectedIndex(mTargets.indexOf(sectionId));
		}
	}
	
	
	private void switchMenuEntryInit(String sectionId) {

        super.switchMenuEntry(sectionId);

		mainSwipeLayout.closeMenu();
		mMenu.initSelectedStates(mTargets.indexOf(sectionId));
	}
	
    @Override
    public void onResume(){
        super.onResume();
    }
  
	public void updateSectionsList() {
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}
    
	@Override
	public void loginSuccessful() {
    	super.loginSuccessful();
    	updateSectionsList();
	}
}
