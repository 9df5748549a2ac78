/*
 * Shows a list of Facebook items under a header cell with the page's cover, thumbnail and infos,
 * inside a pull-to-refresh layout. The header is not a list header but a separate view laid out by
 * hand, so the list gets top padding of the cell's height and scrolls over it. onCreateView builds
 * the views, measures the sizes that all later callbacks use and requests items from DataManager.
 * itemsRetrieved and itemsNotRetrieved receive the result, and itemsRetrieved rebuilds the type
 * map and then initFirstCell. Scroll callbacks drive a parallax on the cell, and the pull
 * callbacks move it, blur it and scale its background images.
 */
package com.obvizo.v2.fragments.facebook;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.currusco.R;
import com.obvizo.v2.adapters.FacebookListCoverAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Facebook List with top cell containing facebook page infos.
 */
public class FacebookListCover extends SimpleNavbarListFragment implements PullToRefreshLayout.HeaderListener {

    /**
     * Log tag used by every GBLog call in this class.
     */
    static final String TAG = FacebookListCover.class.getSimpleName();

    /* VIEWS */
    private FacebookListCoverPageInfosCell firstCell;
    private PullToRefreshLayout pullLayout;
    private ListView facebookList;
    
    /* VARIABLES */
    private FacebookListCoverAdapter adapter;
    /**
     * Items shown by the list, read through getListItems; refills replace or extend it in place,
     * so the same list instance is kept.
     */
    private ArrayList<GBItem> mListItems = new ArrayList<GBItem>(0);
    /**
     * Maps each item type string to a 1-based id in order of first appearance; it is rebuilt on
     * every successful retrieval.
     */
    private Map<String, Integer> itemsTypes=new HashMap<String, Integer>(0);
    /**
     * Stays null until a retrieval carries page infos, and initFirstCell hides the cell while it
     * is null.
     */
    private GBFacebookPageinfo mPageInfos = null;

    /**
     * firstCellHeight, navbarHeight and screenWidth are set in onCreateView and must be set before
     * any scroll or pull callback runs, since those callbacks divide by or lay out with them.
     */
    private int firstCellHeight;
    private int navbarHeight;
    private int screenWidth;
    /**
     * Multiplier for the blur alpha: alpha = 5 * pull / firstCellHeight, so the blur is fully
     * opaque after a pull of one fifth of the cell height.
     */
    private float opacityIntensity = 5;

    
    /**
     * Instantiates a new facebook list cover.
     */
    public FacebookListCover() {
        // A public no-argument constructor is needed so Android can re-create the fragment.
        super();
    }

    /**
     * Instantiates a new facebook list cover.
     *
     * @param pSectionId the section id
     * @param pSubsectionIndex the subsection index
     */
    public FacebookListCover(String pSectionId, int pSubsectionIndex) {
        // Section id and subsection index are passed to the superclass, which keeps them as
        // mSectionId and mSubsectionIndex for settings and data lookups.
        super(pSectionId, pSubsectionIndex);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view supplies the content container that the Facebook layout is inflated
        // into.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.common_list_facebook_separated_fragment , getContentView(), true);

        firstCell = (FacebookListCoverPageInfosCell) v.findViewById(R.id.firstCell);

        /* Compute sizes which will be used to init. views */
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true); 
        // The first cell is passed to the pull layout as the reference view for placement under
        // the navbar.
        View underNavBarRef = mFirstCell;
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        firstCellHeight = getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_cover_h);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        /* Create and initialize the pull-to-refresh layout containing our listView. */
        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
       // Cast to ListView is required because the layout is created with the LISTVIEW type; this
       // fragment is both the list owner and the header listener.
       facebookList = (ListView) pullLayout.initUIwithHeader(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, marginBottom, mUnderNavbar, underNavBarRef , mCategoryTemplate, mSectionId, this);
        pullLayout.setIsImageUnderNavBar(true);
        pullLayout.setOnHeaderListener(this);
        facebookList.setDivider(new ColorDrawable(Color.TRANSPARENT));    
        RelativeLayout.LayoutParams params;
        params=(RelativeLayout.LayoutParams )facebookList.getLayoutParams();
        // The negative top margin moves the list up under the navbar, and the top padding of
        // firstCellHeight leaves room for the hand-placed cell behind the first row.
        params.setMargins(0, -navbarHeight, 0, 0);
        facebookList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), firstCellHeight, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
        // Keeps the scroll bar outside the padded area so the margins from settings do not inset
        // it.
        facebookList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        /* Set the adapter. */
        adapter = new FacebookListCoverAdapter(this,  getActivity(), mSectionId);
        // After the adapter is set, items are requested with this fragment as callback, and the
        // answer arrives in itemsRetrieved or itemsNotRetrieved.
        facebookList.setAdapter(adapter);
        
        /* Retrieve data */
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
        
        return v;
    }
    
    /**
     * Handle views position and size on list scrolling, used as replacement of header.
     *
     * @param scroll the list scroll offset
     */
    public void setAnimationScrollingList(final int scroll){
        // At or beyond firstCellHeight of scroll the cell is fully covered, so it is hidden
        // instead of laid out with zero or negative height.
        if( scroll >= 0 + firstCellHeight){
            firstCell.setVisibility(View.INVISIBLE);
        }else{
            firstCell.setVisibility(View.VISIBLE);
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            // The cell shrinks by the scroll amount; for example with firstCellHeight 300 and
            // scroll 100 the cell spans 0 to 200.
            int bottom = - scroll + firstCellHeight;
            firstCell.layout(0, 0,  displayWidth, bottom);
            if( firstCell.getBackgroundImage() != null ){
                // The children keep their bottom at scroll + bottom = firstCellHeight while the
                // container moves up and the images down by a quarter of the scroll (25 in the
                // example), which gives the parallax; it is skipped when there is no background
                // image.
                firstCell.getMainContainer().layout(0, - scroll/4,  displayWidth, scroll + bottom);
                firstCell.getBackgroundImage().layout(0, scroll/4,  displayWidth, scroll + bottom);
                firstCell.getBackgroundImageBlur().layout(0, scroll/4,  displayWidth, scroll + bottom);
            }
        }

    }
    
    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // Clears any loading view first, then decides whether the new items replace or extend the
        // list.
        GBLog.i(TAG, "itemsRetrieved ");
        /* remove the loading view. */
        unlockFromGoneFishing(facebookList, adapter);
        
        /* Either hide pull to refresh layout or hide realase to load more. */
        if (pullLayout.isPtrRefreshed())
        {
            // A pull-to-refresh result replaces the list, a load-more result appends to it, and a
            // first load also replaces it.
            pullLayout.hidePullToRefresh(true);
            getListItems().clear();
        }
        else if (pullLayout.isRtlmRefreshed())
        {
            pullLayout.hideReleaseToLoadMore(); 
        }
        else
        {
            getListItems().clear();
        }
        
        /* Hide the pull to load more when there are no more items. */
        nextPage = container.nextPage;
        // A null nextPage means the last page was reached, so load-more is disabled.
        pullLayout.setNoMore(nextPage == null);
        getListItems().addAll(container.items);
        // Assumes the container's infos are a GBFacebookPageinfo; a null value makes initFirstCell
        // hide the cell.
        setPageInfos((GBFacebookPageinfo) container.infos);
        
        // Add the types against ids
        getItemsTypes().clear();
        // Ids start at 1 and follow first appearance; for types photo, link, photo the map becomes
        // photo=1, link=2.
        int nbType=1;
        for(GBItem item : getListItems()){
            String type=item.getType();
            if(!getItemsTypes().containsKey(type)){
                getItemsTypes().put(type, nbType);
                nbType++;
            }
        }
        
        // The keys are copied into a TreeSet only so the debug log lists them in alphabetical
        // order.
        Set<String> sortedKeys = new TreeSet<String>();
        sortedKeys.addAll(getItemsTypes().keySet());
        for(String key : sortedKeys){
            GBLog.d(TAG, key+":"+String.valueOf(getItemsTypes().get(key)));
        }
        
        
        ((BaseAdapter) facebookList.getAdapter()).notifyDataSetChanged();
        // The cell is set up after the page infos are stored, because initFirstCell reads them.
        initFirstCell();
    }

    /**
     * Inits the first cell.
     */
    private void initFirstCell() {
        GBLog.i(TAG, "initFirstCell ");

        // Fonts, colors, opacity, default thumbnail, border, separator and direction all come from
        // the section settings and are passed to the cell.
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerTextfontUrl(mSectionId));
        int titleSize = Settings.getGbsettingsSectionsBannerTextfontSize(mSectionId);
        int titleColor = Settings.getGbsettingsSectionsBannerTextfontColor(mSectionId);
        Typeface categoriesFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));

        int cellBackgroundColor = Settings.getGbsettingsSectionsBannerBackgroundcolor(mSectionId);
        float opacity = Settings.getGbsettingsSectionsBannerBackgroundopacity(mSectionId);
        // The banner opacity setting is merged into the background color before the cell uses it.
        cellBackgroundColor = UiUtils.addOpacity(cellBackgroundColor, opacity);
        Bitmap defaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        SettingsConstants.SeparatorType dividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
        int dividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        // The cell is re-initialized on every retrieval, so settings changes reach it after each
        // refresh.
        firstCell.initUI(getActivity(), defaultThumb, titleTypeface, titleSize, titleColor, categoriesFont, cellBackgroundColor, borderColor, dividerType, dividerColor, isRtl);
        if( getPageInfos() != null)
        {
            String facebookThumbUrl = getPageInfos().getThumbnail();                   
            String facebookCoverUrl = getPageInfos().getCover();
            firstCell.refresh(getPageInfos(), facebookThumbUrl, facebookCoverUrl);
            RelativeLayout.LayoutParams params;
            params = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
            // The cell's height is reset to firstCellHeight with zero margins, undoing any
            // resizing left over from pulls or scrolling.
            params.height = firstCellHeight;
            params.setMargins(0, 0, 0, 0);
            firstCell.setLayoutParams(params);
        }
        else
        {
            // Without page infos the top padding drops from firstCellHeight to the top margin plus
            // navbarHeight, so rows start just under the navbar instead of below an empty cell.
            facebookList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + navbarHeight, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
            firstCell.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void itemsNotRetrieved() {
        // Closes whichever loading indicator is open; the items already shown are left in place.
        if (pullLayout.isPtrRefreshed())
        {
            pullLayout.hidePullToRefresh(false);
        }
        else if (pullLayout.isRtlmRefreshed())
        {
            pullLayout.hideReleaseToLoadMore();  
        }
        // When the app is deactivated, load-more is disabled and the gone-fishing view replaces
        // the list.
        if (  DataManager.instance().isAppDeactivate() ){
            pullLayout.setNoMore(true);
            processGoneFishing(facebookList);
        }
    }
    
    public ArrayList<GBItem> getListItems() {
        return mListItems;
    }

    public GBFacebookPageinfo getPageInfos() {
        return mPageInfos;
    }

    public void setPageInfos(GBFacebookPageinfo pPageInfos) {
        mPageInfos = pPageInfos;
    }

    public Map<String, Integer> getItemsTypes() {
        return itemsTypes;
    }

    /* Handle animations on pull to refresh (header events) */
    @SuppressLint("NewApi")
    @Override
    // Animate the header to go down
    public void onFinishLoading(){
        // After loading, the cell is put back at full size at the top, then animated from the pull
        // height down to 0 over 200 ms.
        int bottom = firstCellHeight;
        firstCell.layout(0, 0, screenWidth, bottom);
        // ObjectAnimator needs API 11 and moves the real translation; older versions use a view
        // animation kept by setAnim's fill-after.
        if (Utils.hasHoneycomb_API11()){
            firstCell.clearAnimation();
            ObjectAnimator transAnimation=ObjectAnimator.ofFloat(firstCell, "translationY", pullLayout.getPullToRefreshHeight() ,0f);
            transAnimation.setDuration(200);
            transAnimation.start();

        }else{
            TranslateAnimation animList = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight(), 0);
            setAnim(animList, 200,  firstCell );
        }
        // The blur is cleared once loading ends.
        firstCell.setAlphaBlurImage(0f);
        AnimationSet setChild = new AnimationSet(true);

        float oldY= pullLayout.getPullToRefreshHeight();
        float newY = 1f;

        // Scale is 1 plus the pull height over the cell height; a 150 pull on a 300 cell goes from
        // 1.5 to about 1.003, and both ends are clamped to at least 1.
        float from = 1 + oldY/firstCellHeight;
        float to = 1 + newY/firstCellHeight;
        if(from < 1){
            from = 1;
        }
        if(to < 1){
            to = 1;
        }
        GBLog.i(TAG, "from "+from);
        GBLog.i(TAG, "to "+to);
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setChild.addAnimation( anim );
        // Duration 0 with fill-after applies the end scale at once; the same set is started on
        // both images so they stay aligned, and a null image is skipped.
        setAnim(setChild, 0, firstCell.getBackgroundImage());
        setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
    }

    // Animate the refresh view (onMove)
    @Override
    public void onPullMoveExpand(float currentY, float moveDelta){
        GBLog.i(TAG, "currentY "+currentY);
        
        // Blur alpha grows with the pull: currentY 30 on a 300 cell gives 5*30/300 = 0.5, and
        // values are clamped to 0..1.
        float opacity = ((opacityIntensity*currentY))/(firstCellHeight);
        if(opacity > 1){opacity = 1f;}
        if(opacity<0){opacity=0;}
        firstCell.setAlphaBlurImage(opacity);

        // The cell is moved down by currentY and keeps its full height.
        int bottom = (int) (firstCellHeight + currentY + 0f);
        firstCell.layout(0, (int)(currentY - 0f), screenWidth, bottom);

        AnimationSet  setChild = new AnimationSet(true);
        float oldYF = currentY;
        float newY = currentY + moveDelta;
        // Scale goes from the current pull to the pull plus this move's delta, each as 1 +
        // y/firstCellHeight with a floor of 1, so an upward move shrinks the images.
        float from = 1 + oldYF/firstCellHeight;
        float to = 1 + newY/firstCellHeight;
        if(from < 1){
            from = 1;
        }
        if(to < 1){
            to = 1;
        }

        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setChild.addAnimation( anim );
        setAnim(setChild, 0, firstCell.getBackgroundImage() );
        setAnim(setChild, 0, firstCell.getBackgroundImageBlur() );
    }

    // Animate the refresh view (onMove)
    @SuppressLint("NewApi")
    @Override
    public void onPullUpExpand(float currentY){ 
        // Called when the pull is released without refreshing; the cell returns to the top at full
        // height.
        GBLog.i(TAG, "onPullUpExpand");
        int bottom = firstCellHeight;
        
        firstCell.layout(0, 0, screenWidth, bottom);

        if (Utils.hasHoneycomb_API11()){
            // The cell slides from the release position back to 0 over 200 ms.
            ObjectAnimator transAnimation=ObjectAnimator.ofFloat(firstCell, "translationY", currentY , 0f);
            transAnimation.setDuration(200);
            transAnimation.start();
        }else{// Animate the header to go down
            TranslateAnimation animList = new TranslateAnimation(1,1,currentY,0);
            setAnim(animList, 200,  firstCell );
        }
        // The blur is cleared and the images scale from the release position back to about 1.
        firstCell.setAlphaBlurImage(0f);
        AnimationSet setChild = new AnimationSet(true);

        float oldY= currentY;
        float newY = 1*1f ;

        float from = 1 + oldY/firstCellHeight;
        float to = 1 + newY/firstCellHeight;
        if(from < 1){
            from = 1;
        }
        if(to < 1){
            to = 1;
        }
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setChild.addAnimation( anim );
        setAnim(setChild, 0, firstCell.getBackgroundImage());
        setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
    }

    // Animate the refresh view (onMove)
    @SuppressLint("NewApi")
    @Override
    public void onPullUpExpandWithRefreshing(float currentY){ 
        // Called when the pull is released far enough to refresh; the cell is laid out one navbar
        // height down.
        int bottom = firstCellHeight + navbarHeight;

        firstCell.layout(0, navbarHeight, screenWidth, bottom);

        if (Utils.hasHoneycomb_API11()){
            // The cell slides from the release position to the pull-to-refresh height and rests
            // there until onFinishLoading moves it back.
            ObjectAnimator transAnimation=ObjectAnimator.ofFloat(firstCell, "translationY", currentY ,pullLayout.getPullToRefreshHeight());
            transAnimation.setDuration(200);
            transAnimation.start();
        }else{// Animate the header to go down
            TranslateAnimation animList = new TranslateAnimation(0, 0, currentY, pullLayout.getPullToRefreshHeight());
            setAnim(animList, 200,  firstCell );
        }

        // Unlike the plain release, the blur keeps the alpha of the release position while
        // refreshing.
        float opacity = ((opacityIntensity*currentY))/(firstCellHeight);
        if(opacity > 1){opacity = 1f;}
        if(opacity<0){opacity=0;}
        firstCell.setAlphaBlurImage(opacity);
        AnimationSet setChild = new AnimationSet(true);
        float oldY= currentY;
        float newY = 1*1f ;

        // Images scale from the release position back to about 1, with the same floor of 1 as the
        // other pull handlers.
        float from = 1 + oldY/firstCellHeight;
        float to = 1 + newY/firstCellHeight;
        if(from < 1){
            from = 1;
        }
        if(to < 1){
            to = 1;
        }
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setChild.addAnimation(anim);
        setAnim(setChild, 0, firstCell.getBackgroundImage());
        setAnim(setChild, 0, firstCell.getBackgroundImageBlur());

    }


    //  ANIMATION PART
    private void setAnim(Animation anim, int animDuration, View view) {
        // Fill-after keeps the view at the animation's end state, which the zero-duration scale
        // steps need to stay applied.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        if ( view != null)
            view.startAnimation(anim);
    }


    /** Called back when the list is scrolled, which allows to handle "pseudo-parallax"
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible child is read, so the offset is measured from its position.
        View firstVisibleRow = facebookList.getChildAt(0); //this is the first visible row
        if (firstVisibleRow != null) {
            // The offset is the first row's distance above the top plus firstCellHeight minus
            // navbarHeight; for example top -100, cell 300 and navbar 50 give 150.
            int scrollListY = -firstVisibleRow.getTop() + firstCellHeight - navbarHeight;
            if(firstVisibleItem != 0){
                // When the first item has scrolled out, the current first row's height is added
                // once to the offset.
                scrollListY += firstVisibleRow.getHeight();
            }
            GBLog.i(TAG, "scrollListY "+ scrollListY );
            setAnimationScrollingList(scrollListY);
        }
        else {
            // Nothing is laid out when the list has no children yet.
            GBLog.i(TAG, " c NULL ");
        }
    }
}
