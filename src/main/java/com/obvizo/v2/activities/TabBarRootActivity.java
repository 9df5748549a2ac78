/*
 * Root activity whose sections are picked from a tab bar menu. It inflates the layout, gives the
 * menu the root targets (an empty list when settings return null), and after the parent's setup
 * chooses which section to open first. A requested click-to section is opened on top of the first
 * regular section instead of replacing it.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.TabbarRootMenu;

import java.util.ArrayList;
import java.util.Arrays;

public class TabBarRootActivity extends RootActivity {
	
	private TabbarRootMenu mTabbarMenu;

	
	@Override
    protected void onCreate(Bundle savedInstanceState){

        setContentView(R.layout.tabbar_root_activity);
		mContent = (ViewGroup) findViewById(R.id.root_tabbar_content);
		mTabbarMenu = (TabbarRootMenu) findViewById(R.id.root_tabbar_menu);

		ArrayList<String> targets;

		if(Settings.getGbsettingsRootTargets() != null){
			targets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
		} else {
			targets = new ArrayList<String>();
		}
		
		mTabbarMenu.initUI(this,targets);

        super.onCreate(savedInstanceState);
        
        GBApplication.incrementNavigationDepth();
        
        String sectionID = getIntent().getStringExtra("sectionId");
        
        String sectionIdForNotification = null;

        
        if (sectionID == null) {
        	//No section id given: show the first regular section
   		
        	sectionID = getFirstNotClickToSectionId(targets);

		} else {
			//A section id was passed to the activity
			
			if(Settings.getGbsettingsSectionsType(sectionID) == SettingsConstants.ModuleType.CLICKTO) {
				
				// A click-to section cannot be the base screen, so it is kept aside and opened
				// after the first regular section.
				sectionIdForNotification = sectionID;
				sectionID = getFirstNotClickToSectionId(targets);
				
			}
		}
        
        int menuIndexEntry = targets.indexOf(sectionID);
        
        // If the menu reports that this index belongs to the overflow tab, tab 4 and the "others"
        // entry are selected, and the section is then shown inside it. indexOf gives -1 for a null
        // or unknown id.
        if (mTabbarMenu.setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(menuIndexEntry))
        {
        	setTabbarIndex(4);
			switchMenuEntry("others");

			showSectionOrCategories(sectionID);

        } else {
			setTabbarIndex(menuIndexEntry);
			switchMenuEntry(sectionID);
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
	
	/**
	 * The loop re-reads index 0 first. Example: [A click-to, B] goes A, A, then B and returns B.
	 * If every target is click-to, the loop ends when i reaches the size and returns the last
	 * target, e.g. [A click-to] returns A.
	 */
	private String getFirstNotClickToSectionId(ArrayList<String> targets) {
		if(targets.size() <= 0) {
			return null;
		} else {
			
			String sectionID = targets.get(0);
			int i = 0;
			
			while(Settings.getGbsettingsSectionsType(sectionID)==SettingsConstants.ModuleType.CLICKTO && i<targets.size()) {
				sectionID = targets.get(i);
				i++;
			}
			
			return sectionID;
		}
	}	
    @Override
    public void onResume(){
        super.onResume();
    } 
}
