/*
 * Routes links to the right screen, browser or system action. Links can be internal deep links,
 * urls carrying section, item, url or external parameters, tel:, mailto: or plain web links. One
 * shared instance keeps the calling activity and failure listener behind weak references, and the
 * target section and url in static fields. launchInternalLinkChecking stores all of these before
 * asking DataManager for an item. The itemRetrieved and itemNotRetrieved callbacks then read
 * whatever the most recent call stored.
 */
package com.obvizo.v2.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvizo.currusco.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class GBLinksManager implements IDataManager.OneItemListener
{
    private final static String     TAG = GBLinksManager.class.getSimpleName();

    private static GBLinksManager    instance;

    /**
     * Read by isSectionTypeValid and navigateToItem when an item arrives, so it must be set before
     * any item lookup starts.
     */
    private static String           mSectionIdItem;
    private static String           mUrl;
    private WeakReference<Activity> mActivityRef;
    private WeakReference<DeepLinkListener> mDeepLinkListenerRef;
    /**
     * When true, navigateToItem marks the detail intent with the isExternalDeepLink extra.
     */
    private boolean                 mFromOutsideTheApp = false;

    public static interface DeepLinkListener
    {
        public void onDeepLinkingFailed(String url);
    }

    private GBLinksManager()
    {
    }

    public static GBLinksManager instance()
    {
        if (instance == null)
        {
            instance = new GBLinksManager();
            // The static fields are reset only when the instance is first created, not on later
            // calls.
            mSectionIdItem = mUrl = null;
        }
        return instance;
    }

    /**
     * Returns true once navigation has started or an item lookup was requested, and false when the
     * link is not recognised. The activity, listener and url are stored before the empty check, so
     * even an empty url replaces the previous ones.
     */
    public boolean launchInternalLinkChecking(Activity activity, DeepLinkListener deepLinkListener, String url, String sectionAssociated, boolean fromOutsideTheApp) throws UnsupportedEncodingException
    {

        mFromOutsideTheApp = fromOutsideTheApp;

        mActivityRef = new WeakReference<Activity>(activity);
        mDeepLinkListenerRef = new WeakReference<GBLinksManager.DeepLinkListener>(deepLinkListener);
        mUrl = url;

        if (url == null || url.length() == 0)
            return false;

        if (url.startsWith(CommonConstants.APP_ARTICLE_INDEXING_BASE))
        {
            // For example, the suffix "12345/678" splits into section "12345" and item "678".
            // "12345/678/" also passes, because split drops trailing empty strings, but
            // "12345//678" gives three parts and is rejected.
            String[] data = url.substring(CommonConstants.APP_ARTICLE_INDEXING_BASE.length()).split("/");
            if (data.length == 2 && data[0].length() > 0 && data[1].length() > 0)
            {
                mSectionIdItem = data[0];
                // The cache key is the item id prefixed with "article". A cache hit calls
                // itemRetrieved at once. A miss asks DataManager with a null action url, so a
                // later failure is reported with that null.
                GBItem item = DataManager.instance().getItemByIdInCache("article" + data[1]);
                if (item != null)
                    itemRetrieved(item);
                else
                    DataManager.instance().getItemById(this, data[0], data[1], null);
                return true;
            }
            return false;
        }

        // check if some known url begin the url
        if (url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME) ||
            url.startsWith("obvizo://") ||
            (Settings.getBaseUrl() != null && url.startsWith(Settings.getBaseUrl())) ||
            (Settings.getMobileUrl() != null && url.startsWith(Settings.getMobileUrl())) ||
            (Settings.getGbsettingsSectionBaseUrl(sectionAssociated) != null && url.startsWith(Settings.getGbsettingsSectionBaseUrl(sectionAssociated))))
        {

            // Both parameters are read up front, but the checks run in a fixed order: a section
            // parameter wins, then a url parameter, then any "root" substring, then the section
            // base url fallback.
            String sectionId = getSectionIdIfMCMSUrl(url);
            String urlToGo = getUrlByRegex(url);
            if (sectionId != null && sectionId.length() != 0)
            {
                // With "...?section=S1&item=42", item 42 of S1 is fetched. If there is no item
                // parameter, the link opens section S1 itself.
                String itemId = Utils.findParamInUrl(url, ".*[?&]item=([^&]+)", null);
                if (itemId != null && itemId.length() != 0)
                {
                    mSectionIdItem = sectionId;
                    DataManager.instance().getItemById(this, sectionId, itemId, url);
                }
                else
                    doNavigationToSection(sectionId);

                return true;
            }
            else if (urlToGo != null && urlToGo.length() != 0)
            {
                // Only an external=1 parameter sends the decoded target to the system browser;
                // anything else opens the in-app browser.
                if (getOpenExternal(url))
                    openExternalBrowser(urlToGo);
                else
                    openInternalBrowser(sectionAssociated, urlToGo);

                return true;
            }
            else if (url.contains("root"))
            {
                navigateToRoot();
                return true;
            }
            else
            {
                String baseUrl = Settings.getGbsettingsSectionBaseUrl(sectionAssociated);
                if (baseUrl != null && url.startsWith(baseUrl))
                {
                    // The whole original url is UTF-8 encoded and appended to the getItemByUrl api
                    // path, so the server resolves it within the associated section.
                    String urlEncoded = URLEncoder.encode(url, "UTF-8");
                    mSectionIdItem = sectionAssociated;
                    DataManager.instance().getItemByUrl(this,
                        Settings.getBaseUrl() + "/apiv3/getItemByUrl/" + sectionAssociated + "/" + urlEncoded, url);
                    return true;
                }
            }
        }

        return false;
    }

    private String getSectionIdIfMCMSUrl(String url)
    {
        // url =
        // "bla*bla/bla/ MCMSbla/plugins/liste/?section=articleLISTE658125670&item=albert";
        String sectionId = Utils.findParamInUrl(url, ".*section=([^&]+)", null);
        // An empty match is turned into null, so callers only need a null check.
        if (sectionId == null || sectionId.length() == 0)
            sectionId = null;
        return sectionId;
    }

    private String getUrlByRegex(String url)
    {
        // The captured value is URL-decoded, so %2F becomes "/". A decoding failure is logged and
        // treated as no url.
        String urlToGo = Utils.findParamInUrl(url, ".*url=([^&]+)", null);
        if (urlToGo != null && urlToGo.length() != 0)
        {
            try
            {
                urlToGo = URLDecoder.decode(urlToGo, "utf8");
            }
            catch (UnsupportedEncodingException e)
            {
                GBLog.e(TAG, "problem while decoding urlToGo", e);
                urlToGo = null;
            }
        }
        else
            urlToGo = null;
        return urlToGo;
    }

    private boolean getOpenExternal(String url)
    {

        // Captures a single digit after external=. Only "1" gives true; "0", other digits or no
        // parameter give false.
        String isExternalString = Utils.findParamInUrl(url, ".*[?&]external=(\\d)", null);
        return isExternalString != null && isExternalString.length() != 0 && isExternalString.contentEquals("1");
    }

    @Override
    public void itemRetrieved(GBItem item)
    {
        // If the activity has been collected, the result is dropped and the listener is not told.
        Activity activity = mActivityRef.get();
        if (activity != null)
        {
            // An item is only shown if its class matches the module type configured for the stored
            // section. Otherwise it counts as a failed deep link.
            if (isSectionTypeValid(item))
                navigateToItem(mSectionIdItem, item);
            // maybe an error about no correct item format ?
            else
            {
                if (mUrl != null && mDeepLinkListenerRef.get() != null)
                    mDeepLinkListenerRef.get().onDeepLinkingFailed(mUrl);
            }
        }
    }

    @Override
    public void itemNotRetrieved(String url)
    {
        // The contact and click-to paths pass a null listener, so failures from those links are
        // silently ignored.
        if (mDeepLinkListenerRef.get() != null)
            mDeepLinkListenerRef.get().onDeepLinkingFailed(url);
    }

    public boolean isSectionTypeValid(GBItem item)
    {
        // Module types other than the seven listed, CLICKTO included, fall to default and reject
        // every item.
        SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(mSectionIdItem);
        switch (type)
        {
        case ARTICLE:
            return (item instanceof GBArticle);
        case PHOTO:
            return (item instanceof GBPhoto);
        case VIDEO:
            return (item instanceof GBVideo);
        case SOUND:
            return (item instanceof GBSound);
        case EVENT:
            return (item instanceof GBEvent);
        case TWITTER:
            return (item instanceof GBTwitter);
        case MAPS_DISTANT:
            return (item instanceof GBMaps);
        default:
            break;
        }
        return false;
    }

    private void doNavigationToSection(String sectionId)
    {
        if (mActivityRef.get() != null)
        {
            // A CLICKTO section has no screen of its own and runs its configured link instead. For
            // INTERN links this re-enters launchInternalLinkChecking and replaces the stored
            // state.
            if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO)
            {
                instance().manageClickToCallLink(mActivityRef.get(), sectionId);
            }
            else
            {
                Intent intent = new Intent(mActivityRef.get(), HomeRootActivity.class);
                intent.putExtra("sectionId", sectionId);
                mActivityRef.get().startActivity(intent);
                mActivityRef.get().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        }
    }

    private void openInternalBrowser(String sectionId, String url)
    {
        if (mActivityRef.get() != null)
        {
            Intent intent = new Intent(mActivityRef.get(), CustomBrowserActivity.class);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("url", url);
            mActivityRef.get().startActivity(intent);
            // The browser slides up from the bottom, with no exit animation for the current
            // screen.
            mActivityRef.get().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
        }
    }

    private void openExternalBrowser(String url)
    {
        if (mActivityRef.get() != null)
            IntentUtils.doActionView(mActivityRef.get(), url);
    }

    private void navigateToItem(String sectionId, GBItem item)
    {
        if (mActivityRef.get() != null)
        {
            Intent i = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(mActivityRef.get(), sectionId,
                new ArrayList<GBItem>(Arrays.asList(item)), 0);
            if (i != null)
            {
                if (mFromOutsideTheApp)
                    i.putExtra("isExternalDeepLink", true);
                mActivityRef.get().startActivity(i);
                mActivityRef.get().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        }
    }

    private void navigateToRoot()
    {
        if (mActivityRef.get() != null)
        {
            Intent i = NavigationAndDetailsFactory.getNavigationIntent(mActivityRef.get(), null);
            if (i != null)
            {
                // CLEAR_TOP with SINGLE_TOP reuses an existing navigation activity and removes the
                // screens above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivityRef.get().startActivity(i);
                mActivityRef.get().overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
            }
        }
    }

    // internal rule, tel link
    private boolean handleTelLink(Context c, String url)
    {
        boolean handled = false;

        // The prefix test is case-sensitive, so "TEL:" falls through to the other rules.
        if (url.startsWith("tel:"))
        {
            startTel(c, url);
            handled = true;
        }
        return handled;
    }

    private void startTel(final Context c, final String url)
    {
        // The number is dialled only from the alert's button listener, so the user confirms before
        // the call starts.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                IntentUtils.callNumber(c, url);
            }
        };
        Utils.showAlert(c, Languages.getPluginAlertTelTitle(), url, null, listener, "OK", null, null);
    }

    // internal rule, mail link
    private boolean handleMailLink(Context c, String url)
    {
        boolean handled = false;

        if (url.startsWith("mailto:"))
        {
            startMail(c, url);
            handled = true;
        }
        return handled;
    }

    private void startMail(final Context c, final String mailAddress)
    {
        // The link string is passed as is; contact links still carry their "mailto:" prefix here.
        IntentUtils.sendMail(c, "", "", mailAddress);
    }

    private void startExternalBrowser(final Context c, final String url)
    {
        IntentUtils.doActionView(c, url);
    }

    public void manageContactLink(final Activity c, String url)
    {
        /*
         * Depending on the link-type set in GBsettings :
         * - Map "tel:"."mailto:"."http" scheme
         * - Internal link for "obvizo://" or "MCMS core scheme" scheme
         * - External link (system browser) for other links
         */

        if (!handleTelLink(c, url) && !handleMailLink(c, url))
        {

            if (url.startsWith("obvizo://") || url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME))
            {
                try
                {
                    launchInternalLinkChecking(c, null, url, null, false);
                }
                catch (UnsupportedEncodingException e)
                {
                    GBLog.e(TAG, "Contact section link problem", e);
                }
            }
            else
                startExternalBrowser(c, url);
        }
    }

    public void manageClickToCallLink(final Activity c, final String sectionId)
    {
        // Nothing happens when the section has no configured link. The link type alone decides
        // between mail, phone, internal routing and web.
        final SettingsConstants.ClickToLinkType clickToLinkType = Settings.getGbsettingsSectionsLinktype(sectionId);
        String linkString = Settings.getGbsettingsSectionsLink(sectionId);
        if (linkString != null)
        {
            switch (clickToLinkType)
            {
            case EMAIL:
                startMail(c, linkString);
                break;
            case TEL:
                startTel(c, linkString);
                break;

            case INTERN: // "&obvizo://home", "&MCMS?plugins{blabla}"
                try
                {
                    launchInternalLinkChecking(c, null, linkString, null, false);
                }
                catch (UnsupportedEncodingException e)
                {
                    GBLog.e(TAG, "manage click to call link problem", e);
                }
                break;

            case EXTERN:
                // The section's openexternal setting chooses between the system browser and the
                // in-app custom browser, the same rule goToCustomOrExternalWeb applies.
                if (Settings.getGbsettingsSectionsOpenexternal(sectionId))
                    IntentUtils.doActionView(c, linkString);
                else
                    IntentUtils.startCustomBrowser(c, linkString, sectionId);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Applies a section's openexternal setting to any url, opening it in the system browser or the
     * custom browser tagged with that section.
     */
    public void goToCustomOrExternalWeb(final Activity c, String url, final String sectionId)
    {
        if (Settings.getGbsettingsSectionsOpenexternal(sectionId))
            IntentUtils.doActionView(c, url);
        else
            IntentUtils.startCustomBrowser(c, url, sectionId);
    }
}
