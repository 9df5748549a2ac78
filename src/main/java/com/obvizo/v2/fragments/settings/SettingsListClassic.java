/*
 * Builds a settings screen whose sections, colors, fonts, margins and right-to-left alignment all
 * come from per-section configuration looked up by mSectionId: general information buttons,
 * external service connection checkboxes, a push toggle, a distance unit choice and cache actions.
 * onCreateView creates the views and keeps the checkbox references in fields, and onResume later
 * sets their checked state from shared preferences, so it depends on onCreateView having run
 * first. The click listeners are fields that read mSectionId only when tapped. The distance unit
 * is shared state: the distance listeners write the "favorite_distance_unit_is_miles" flag and
 * onResume reads it back.
 */
package com.obvizo.v2.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;

public class SettingsListClassic extends SimpleNavbarFragment{

    /**
     * Tag for the log line written by deleteDownloadedTiles.
     */
    private static final String TAG = SettingsListClassic.class.getSimpleName();
    /**
     * The service checkbox fields are assigned in onCreateView only when their section is shown
     * and the matching sharer reports valid credentials with auth enabled; otherwise they stay
     * null, and onResume reads them under the same conditions.
     */
    private CheckBox mFbCheckBox;
    private CheckBox mTwCheckBox;
    private CheckBox mLiCheckBox;
    private CheckBox mTuCheckBox;
    /**
     * Both distance checkboxes are assigned only when the MAPS_DISTANT module is present, which is
     * why onResume checks both for null before using them.
     */
    private CheckBox mKmCheckBox;
    private CheckBox mMilesCheckBox;
    /**
     * Assigned only for non-sandbox apps, the same condition under which onResume sets its state.
     */
    private CheckBox mPushCheckBox;

    /**
     * Set in onCreateView before any separator is built, because both separator helpers read it; a
     * separator created earlier would get the int default of 0.
     */
    private int mDividerColor;

    /**
     * Opens a prefilled support mail containing the store URL, the app version, the device name,
     * the Android release and a prompt asking for issue details.
     */
    private View.OnClickListener contactSupportListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Remains "unknown" if the package lookup throws, so the mail can still be sent.
            String appVersion = "unknown";
            try {
                appVersion = getActivity().getPackageManager()
                                          .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Stays empty when the section hides the contact URL, which leaves the first line of
            // the mail body blank.
            String appUrlInStore = "";

            // The mobile URL is tried first and the base URL is used when it is null or empty;
            // replacing the URL by the app name only applies when a mobile URL exists, because the
            // empty case is handled first.
            if (!Settings.getGbsettingsSectionsHidecontacturl(mSectionId)) {
                appUrlInStore = Settings.getMobileUrl();

                if (null == appUrlInStore || appUrlInStore.length() == 0) {
                    appUrlInStore = GBApplication.getAppBaseUrl();
                } else if (Settings.getGbsettingsSectionsReplacecontacturlbyappname(mSectionId)) {
                    appUrlInStore = GBApplication.getAppName();
                }
            }

            // With URL U, version 2.1, device D and release 10, the body reads U, then "<label> :
            // 2.1", "<label> : D", "<label> : 10", a blank line and the issue prompt followed by "
            // : " and a newline.
            String body = String.format("%s\n%s : %s\n%s : %s\n%s : %s\n\n%s : \n",
                                        appUrlInStore,
                                        Languages.getAppVersion(), appVersion,
                                        Languages.getModel(), getDeviceName(),
                                        Languages.getAndroidVersion(), Build.VERSION.RELEASE,
                                        Languages.getWriteDetailsOfIssue());
            // The subject is "Support " plus the app name, and the recipient is the contact email
            // configured for this section.
            IntentUtils.sendMail(getActivity(), "Support " + GBApplication.getAppName(), body, Settings.getGbsettingsSectionsContactEmail(mSectionId));
        }
    };

    /**
     * Shares a download link for the app, derived from the mobile URL and the app base URL.
     */
    private View.OnClickListener recommendAppListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // For base URL B and mobile URL M: an empty or null M gives B + "/apiv3/download"; an
            // M that does not contain B + "/" gives M + "/apiv3/download"; an M that does contain
            // it is discarded and B + "/apiv3/download" is used.
            String appUrlInStore = Settings.getMobileUrl();
            if (appUrlInStore == null || appUrlInStore.length() == 0) {
                appUrlInStore = GBApplication.getAppBaseUrl() + "/apiv3/download";
            } else if (!appUrlInStore.contains(GBApplication.getAppBaseUrl() + "/")) {
                appUrlInStore += "/apiv3/download";
            } else {
                appUrlInStore = GBApplication.getAppBaseUrl() + "/apiv3/download";
            }
            // Passes an empty string as the extra text and forwards the section id with the app
            // name and the link.
            IntentUtils.share(getActivity(), GBApplication.getAppName(), appUrlInStore, "", mSectionId);
        }
    };

    private View.OnClickListener openCreditsActivity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the detail screen for this same section.
            SettingsDetailClassicActivity.startActivity(getActivity(), mSectionId);
        }
    };

    private View.OnClickListener clearCacheListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the cached items but keeps favorites, then removes the offline map tiles, and
            // only then shows the confirmation toast.
            DataManager.instance().clearItemsCacheWithoutFavorites();
            deleteDownloadedTiles();
            Toast.makeText(getActivity(), Languages.getCacheFilesHaveBeenRemoved(), Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener forceAppsUpdateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores -1 as the settings timestamp; the toast tells the user that the app will
            // update.
            DataManager.instance().setSettingsTimestamp(-1);
            Toast.makeText(getActivity(), Languages.getYourAppWillUpdate(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Override lifecycle activity
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the navbar frame, and the settings layout is attached into its
        // content view, so the findViewById lookups on v can reach the inflated layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.settings_list_classic_fragment, getContentView(), true);

        LinearLayout mainContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_main_container);
        final int left, top, right, bottom;
        left = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        // The top padding adds the navbar height so the list starts below the bar; for example, a
        // top margin of 10 px and a navbar of 56 px give 66 px.
        top = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
        right = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        bottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        mainContainer.setPadding(left, top, right, bottom);

        // The show flags are ints compared with 0 and 1; a value such as 2 keeps the container
        // visible but adds no button for that entry.
        int showCredits = Settings.getGbsettingsSectionsShowcredits(mSectionId);
        int showContact = Settings.getGbsettingsSectionsShowcontact(mSectionId);
        int showRecommend = Settings.getGbsettingsSectionsShowrecommend(mSectionId);
        int showDisconnect = Settings.getGbsettingsSectionsShowdisconnect(mSectionId);

        int listBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        // The configured opacity is applied to the list background color, and that color is then
        // reused for every button and cell background.
        listBackgroundColor = UiUtils.addOpacity(listBackgroundColor, Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));

        boolean isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
        int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
        Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);

        LinearLayout infosContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_general_info_container);
        // if credits & contact & recommend parameters are not checked, masks the container
        if (showCredits == 0 && showContact == 0 && showRecommend == 0) {
            infosContainer.setVisibility(View.GONE);
        } else {
            TextView generalInfosTextView = (TextView) v.findViewById(R.id.settings_list_classic_infos_title_textview);
            if (isRTL) {
                generalInfosTextView.setGravity(Gravity.RIGHT);
            }
            // add title
            initTextViewText(generalInfosTextView, Languages.getGeneralInfo(), titleColor, titleTypeface, titleSize);
            // add separator
            infosContainer.addView(createSeparatorTitle());
            // add credits button
            // look at the button texts visibility on the credits constant and add button's separators
            if (showCredits == 1) {
                // A separator is added after a button only when a later button in this section is
                // shown, so n buttons get n-1 separators; for example, credits and recommend
                // without contact give credits, separator, recommend.
                Button creditsButton = createButtonWithString(Languages.getCredits(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL) creditsButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                creditsButton.setOnClickListener(openCreditsActivity);
                infosContainer.addView(creditsButton);
                if (showContact == 1 || showRecommend == 1)
                    infosContainer.addView(createSeparatorButtons());
            }
            if (showContact == 1) {
                Button contactButton = createButtonWithString(Languages.getContactSupport(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL) contactButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                contactButton.setOnClickListener(contactSupportListener);
                infosContainer.addView(contactButton);
                if (showRecommend == 1)
                    infosContainer.addView(createSeparatorButtons());
            }
            if (showRecommend == 1) {
                Button recommendButton = createButtonWithString(Languages.getRecommendApp(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL) recommendButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                recommendButton.setOnClickListener(recommendAppListener);
                infosContainer.addView(recommendButton);
            }
        }

        LinearLayout externServicesContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_extern_services_container);
        // The section is hidden when disconnect is off or the app is a sandbox app; onResume tests
        // the same two conditions before touching the service checkboxes.
        if (showDisconnect == 0 || GBApplication.isSandboxApp()) {
            externServicesContainer.setVisibility(View.GONE);
        } else {
            TextView externServicesTextView = (TextView) v.findViewById(R.id.settings_list_classic_extern_services_connection_title_textview);
            externServicesTextView = initTextViewText(externServicesTextView, Languages.getConnectionExternServices(), titleColor, titleTypeface, titleSize);
            if (isRTL)
                externServicesTextView.setGravity(Gravity.RIGHT);
            externServicesContainer.addView(createSeparatorTitle());
            SettingsListClassicCheckBoxCell fbCell;
            // Facebook puts its separator after its cell, LinkedIn and Tumblr put theirs before
            // their cells, and Twitter adds none.
            if (FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
                fbCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                fbCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.FACEBOOK_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                mFbCheckBox = fbCell.getServiceCheckBox();
                externServicesContainer.addView(fbCell);
                externServicesContainer.addView(createSeparatorButtons());
            }
            if (TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
                SettingsListClassicCheckBoxCell twCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                twCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.TWITTER_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                mTwCheckBox = twCell.getServiceCheckBox();
                externServicesContainer.addView(twCell);
            }
            if (LinkedinSharer.hasValidCredentialsAndAuthEnabled()) {
                SettingsListClassicCheckBoxCell liCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                liCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.LINKEDIN_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                mLiCheckBox = liCell.getServiceCheckBox();
                externServicesContainer.addView(createSeparatorButtons());
                externServicesContainer.addView(liCell);
            }
            if (TumblrSharer.hasValidCredentialsAndAuthEnabled()) {
                SettingsListClassicCheckBoxCell tuCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                tuCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.TUMBLR_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                externServicesContainer.addView(createSeparatorButtons());
                mTuCheckBox = tuCell.getServiceCheckBox();
                externServicesContainer.addView(tuCell);
            }
        }

        // push cells
        LinearLayout pushContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_push_container);
        // Sandbox apps show no push section, matching the sandbox check in onResume that guards
        // mPushCheckBox.
        if (GBApplication.isSandboxApp()) {
            pushContainer.setVisibility(View.GONE);
        } else {
            TextView pushTextView = (TextView) v.findViewById(R.id.settings_list_classic_push_title_textview);
            pushTextView = initTextViewText(pushTextView, Languages.getPush(), titleColor, titleTypeface, titleSize);

            pushContainer.addView(createSeparatorTitle());

            SettingsListClassicCheckBoxCell pushCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            pushCell.initUIForSimpleCheckBoxes(Languages.getAllowPush(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
            mPushCheckBox = pushCell.getServiceCheckBox();
            pushCell.setOnPressPushButtonListener();
            pushContainer.addView(pushCell);

            if (isRTL)
                pushTextView.setGravity(Gravity.RIGHT);
        }

        // distance cells
        if (Settings.isModulePresent(SettingsConstants.ModuleType.MAPS_DISTANT)) {
            // This preference file name carries the sandbox prefix; onResume reads the same file
            // for the distance flag and the device token.
            final SharedPreferences generalPreferences = GBApplication.getAppContext()
                                                                      .getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            LinearLayout distanceContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_distances_container);
            distanceContainer.setVisibility(View.VISIBLE);

            TextView distancesTextView = (TextView) v.findViewById(R.id.settings_list_classic_distances_title_textview);
            initTextViewText(distancesTextView, Languages.getDistances(), titleColor, titleTypeface, titleSize);

            distanceContainer.addView(createSeparatorTitle());

            SettingsListClassicCheckBoxCell milesCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            milesCell.initUIForSimpleCheckBoxes(Languages.getInMiles(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);

            SettingsListClassicCheckBoxCell kilometersCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            kilometersCell.initUIForSimpleCheckBoxes(Languages.getInKilometers(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);

            mMilesCheckBox = milesCell.getServiceCheckBox();
            mKmCheckBox = kilometersCell.getServiceCheckBox();

            // The choice is saved before both boxes are updated, so exactly one box ends up
            // checked; the listener is set on both the cell and its checkbox so a tap on either
            // one works.
            View.OnClickListener milesCellOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = generalPreferences.edit();
                    editor.putBoolean("favorite_distance_unit_is_miles", true);
                    // commit writes synchronously and returns a success flag, which is ignored
                    // here.
                    editor.commit();
                    mMilesCheckBox.setChecked(true);
                    mKmCheckBox.setChecked(false);
                }
            };

            milesCell.setOnClickListener(milesCellOnClickListener);
            mMilesCheckBox.setOnClickListener(milesCellOnClickListener);

            View.OnClickListener kmCellOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = generalPreferences.edit();
                    editor.putBoolean("favorite_distance_unit_is_miles", false);
                    editor.commit();
                    mKmCheckBox.setChecked(true);
                    mMilesCheckBox.setChecked(false);
                }
            };

            kilometersCell.setOnClickListener(kmCellOnClickListener);
            mKmCheckBox.setOnClickListener(kmCellOnClickListener);

            // Kilometers is listed above miles, with a thin separator between them.
            distanceContainer.addView(kilometersCell);
            distanceContainer.addView(createSeparatorButtons());
            distanceContainer.addView(milesCell);
        }

        // cache cells
        LinearLayout cacheActionsContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_cache_container);

        TextView cacheTextView = (TextView) v.findViewById(R.id.settings_list_classic_cache_title_textview);
        cacheTextView = initTextViewText(cacheTextView, Languages.getCache(), titleColor, titleTypeface, titleSize);

        cacheActionsContainer.addView(createSeparatorTitle());

        Button cleanCacheButton = createButtonWithString(Languages.getCleanCache(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
        cleanCacheButton.setOnClickListener(clearCacheListener);
        cacheActionsContainer.addView(cleanCacheButton);
        cacheActionsContainer.addView(createSeparatorButtons());

        Button forceUpdateButton = createButtonWithString(Languages.getForceUpdate(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
        forceUpdateButton.setOnClickListener(forceAppsUpdateListener);
        cacheActionsContainer.addView(forceUpdateButton);

        // The right-to-left gravity is set after creation because createButtonWithString always
        // sets CENTER_VERTICAL, which this call overrides.
        if (isRTL) {
            cacheTextView.setGravity(Gravity.RIGHT);
            cleanCacheButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            forceUpdateButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        return v;
    }

    /**
     * Tools at the creation of the fragment
     */

    private Button createButtonWithString(String buttonText, int textColor, Typeface textTypeface, int textSize, int backgroundColor) {
        // Builds a full-width button with a fixed height taken from a dimension resource;
        // setTextSize with a plain number treats the size as sp.
        Button newButton = new Button(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.settings_list_classic_buttons_height));
        newButton.setLayoutParams(params);
        newButton.setBackgroundColor(backgroundColor);
        newButton.setText(buttonText);
        newButton.setTextColor(textColor);
        newButton.setTextSize(textSize);
        newButton.setTypeface(textTypeface);
        newButton.setGravity(Gravity.CENTER_VERTICAL);

        return newButton;
    }

    /**
     * Styles an existing text view and returns the same view, so callers can assign the result or
     * ignore it.
     */
    private TextView initTextViewText(TextView v, String text, int stringColor, Typeface stringTypeface, int stringSize) {
        v.setText(text);
        v.setTextColor(stringColor);
        v.setTextSize(stringSize);
        v.setTypeface(stringTypeface);

        return v;
    }

    private View createSeparatorTitle() {
        View separator = new View(getActivity());
        // Title separators are 3 px high and button separators 1 px, both measured in raw pixels
        // through the layout params.
        ViewGroup.LayoutParams separatorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(mDividerColor);

        return separator;
    }

    private View createSeparatorButtons() {
        View separator = new View(getActivity());
        ViewGroup.LayoutParams separatorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(mDividerColor);

        return separator;
    }

    /**
     * Builds a readable device name from the manufacturer and model, without repeating the manufacturer
     * when the model already starts with it.
     * @return the device name
     */
    private String getDeviceName() {
        // The startsWith check is case-sensitive; for example, "samsung" with model "SM-G900F"
        // gives "Samsung SM-G900F", while a model that begins with the exact manufacturer string
        // is only capitalized.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is changed; null or empty input gives "", and a string that already
     * starts with an uppercase letter is returned as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void deleteDownloadedTiles() {
        // The offline database for MAPBOX_ID is removed only if one exists, and the removal result
        // is only logged.
        GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());

        if (offlineMapDownloader.isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)) {
            boolean result = offlineMapDownloader.removeOfflineMapDatabaseWithID(CommonConstants.MAPBOX_ID);
            GBLog.i(TAG, "Cached Tiles deleted result = " + result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; the result is not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Check Cell's checkBox on resume
     */
    @Override
    public void onResume() {
        // Re-syncs the checkboxes each time the screen returns, because the connection, push and
        // distance state may have changed while it was away.
        super.onResume();

        if (!GBApplication.isSandboxApp()) {
            if (Settings.getGbsettingsSectionsShowdisconnect(mSectionId) != 0) {
                // Each network's connection flag is read from the social network preferences and
                // defaults to false when it has never been stored.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
                if (FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
                    mFbCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
                }
                if (TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
                    mTwCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false));
                }
                if (TumblrSharer.hasValidCredentialsAndAuthEnabled()) {
                    mTuCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, false));
                }
                if (LinkedinSharer.hasValidCredentialsAndAuthEnabled()) {
                    mLiCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, false));
                }
            }

            // push button status
            String deviceToken = getActivity()
                    .getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .getString("deviceToken", "");
            // Push counts as enabled when a non-empty device token is stored; a missing token
            // reads as "" and leaves the box unchecked.
            mPushCheckBox.setChecked(!deviceToken.contentEquals(""));
        }

        // Both checkboxes exist only when the distance section was built in onCreateView.
        if (mMilesCheckBox != null && mKmCheckBox != null) {
            // Without a stored choice, the default comes from Utils.useMilesByDefault, so a first
            // visit shows that default until the user taps one of the cells.
            boolean favoriteDistanceUnitIsMiles = GBApplication.getAppContext()
                                                               .getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                                                               .getBoolean("favorite_distance_unit_is_miles", Utils.useMilesByDefault());

            if (favoriteDistanceUnitIsMiles) {
                mMilesCheckBox.setChecked(true);
                mKmCheckBox.setChecked(false);
            } else {
                mKmCheckBox.setChecked(true);
                mMilesCheckBox.setChecked(false);
            }
        }
    }
}
