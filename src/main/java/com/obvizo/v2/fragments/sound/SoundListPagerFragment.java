/*
 * Hosts a pager of sound list pages for one section, and the page adapter depends on a template
 * type. The type is stored in the argument Bundle, so it comes back after the system re-creates
 * the fragment through the no-argument constructor.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.SoundListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class SoundListPagerFragment extends SimpleNavbarPagerFragment {

    /**
     * For the system's re-creation: mTemplateType comes back from the arguments.
     */
    public SoundListPagerFragment() {}

    private SettingsConstants.TemplateType mTemplateType;

    /**
     * The superclass constructor must already have attached an arguments Bundle, because the
     * template type is written straight into it.
     */
    public SoundListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType pType) {
        super(pSectionId, pSubsectionIndex);
        mTemplateType = pType;
        getArguments().putSerializable("templateType", pType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

        mPager          = (ViewPager) v.findViewById(R.id.multicat_pager);
        
        // The type is read back from the arguments rather than from the field, which is unset
        // after a re-creation.
        mTemplateType = (SettingsConstants.TemplateType) getArguments().getSerializable("templateType");
        SoundListPagerAdapter adapter = new SoundListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);

        mPager.setAdapter(adapter);
        
        // Called only after the adapter is attached to the pager.
        initPagerBehaviour();

        return v;
    }
}
