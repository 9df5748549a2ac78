/*
 * Defines the fixed option sets used by the v2 data layer as nested enums, plus one small mutable
 * holder for three int values. None of the enums has fields, constructors or methods, so each
 * constant is identified only by its name and its declaration position. ordinal() and values()
 * follow the order written here, so inserting or reordering constants changes those positions for
 * any code that relies on them.
 */
package com.obvizo.v2.data;

/**
 * Serves purely as a namespace: it has no fields or methods of its own, and every nested type is
 * static, so each is reached as SettingsConstants.X without creating an instance.
 */
public class SettingsConstants {

    @SuppressWarnings("unused")
    public static enum RootType {
        SWIPE, LITTLE_SWIPE, TABBAR, TABBAR_CLASSIC, TYPO, GRID, SLATE, LARGE_TYPO, FROM_SCRATCH, MINI_GRID;
    }

    @SuppressWarnings("unused")
    public static enum SeparatorType {
        PLAIN, DASHED, POINT;
    }

    @SuppressWarnings("unused")
    public static enum ThumbFormat {
        SQUARE, WIDE;
    }
    
    @SuppressWarnings("unused")
    public static enum ThumbPosition {
        LEFT, RIGHT;
    }
    
    @SuppressWarnings("unused")
    public static enum TemplateType {
        /**
         * UNKNOWN is at ordinal 0. Enum.valueOf throws IllegalArgumentException for any name not
         * listed, so a name lookup never yields UNKNOWN on its own; a caller has to pick it
         * explicitly as its fallback.
         */
        UNKNOWN,
        CATEGORIES_FILTERS,
        ABOUT_LIST_CLASSIC, ABOUT_LIST_BANNER, ABOUT_LIST_BANNER_TITLE,
        ARTICLE_LIST_CLASSIC, ARTICLE_LIST_CLASSIC_UNE, ARTICLE_LIST_UNEGRID, ARTICLE_LIST_GRID_CLASSIC, 
        ARTICLE_LIST_VISUELS, ARTICLE_LIST_SLIDESHOW, ARTICLE_LIST_MINIMAL_COLOR, ARTICLE_LIST_MINIMAL_PHOTOS, ARTICLE_LIST_CHECKERBOARD,
        ARTICLE_DETAIL_CLASSIC, ARTICLE_DETAIL_TOOLBARUP, ARTICLE_DETAIL_TOOLBAR_SWIPE, ARTICLE_DETAIL_TOOLBAR_ANDROID,
        PHOTO_LIST_INSTAGRAM, PHOTO_LIST_CLASSIC, PHOTO_LIST_PINTEREST,
        VIDEO_LIST_CLASSIC, VIDEO_LIST_CLASSIC_UNE, VIDEO_LIST_UNEGRID, VIDEO_LIST_GRID_CLASSIC, 
        VIDEO_LIST_VISUELS, VIDEO_LIST_SLIDESHOW, VIDEO_LIST_MINIMAL_COLOR, VIDEO_LIST_MINIMAL_PHOTOS, 
        VIDEO_DETAIL_CLASSIC, VIDEO_DETAIL_TOOLBARUP, VIDEO_DETAIL_TOOLBAR_SWIPE, VIDEO_DETAIL_TOOLBAR_ANDROID,
        TWITTER_DETAIL_CLASSIC, TWITTER_LIST_CLASSIC, TWITTER_LIST_PROFILE, TWITTER_LIST_BANNER,
        FACEBOOK_LIST_CLASSIC, FACEBOOK_LIST_COVER,
        FORM_LIST_CLASSIC,
        AGENDA_DETAIL_TOOLBARUP,
        AGENDA_LIST_MAP_EXPANDABLE, AGENDA_LIST_EXPANDABLE, AGENDA_LIST_CLASSIC, 
        AGENDA_DETAIL_CLASSIC, AGENDA_DETAIL_BANNER,
        SOUND_DETAIL_CLASSIC, SOUND_DETAIL_TOOLBARUP, SOUND_DETAIL_TOOLBAR_SWIPE, SOUND_DETAIL_TOOLBAR_ANDROID,
        SOUND_LIST_CLASSIC,
        MAP_LIST_CLASSIC, MAP_LIST_GRID,
        MAP_DETAIL_CLASSIC,
        CONTACT_LIST_CLASSIC, CONTACT_LIST_BUTTON,
        SUBMIT_DETAIL_CLASSIC, SUBMIT_LIST_CLASSIC,
        SETTINGS_DETAIL_CLASSIC, SETTINGS_LIST_CLASSIC,
        BOOKMARK_LIST_CLASSIC,
        PROFILE_CLASSIC,
        CUSTOM_CLASSIQUE,
        SHOP_LIST_CLASSIC,
        PLUGIN_CLASSIC,
        LIVE_LIST_CLASSIC, LIVE_LIST_PLUS,
        NODE_LIST_VISUELS, NODE_LIST_VISUELS_COLOR, NODE_LIST_UNE_GRID,
        NODE_LIST_UNE_GRID_COLOR, NODE_LIST_GRID, NODE_LIST_GRID_COLOR,
        NODE_LIST_CLASSIC, NODE_LIST_CLASSIC_COLOR, NODE_LIST_SLIDESHOW, NODE_LIST_SCRATCH,
        USER_LIST_CLASSIC, USER_LIST_GRID;
    }
    
    @SuppressWarnings("unused")
    public static enum ContentTemplateType {
        UNKNOWN, CLASSIC, BANNER, BANNER_NO_NAVBAR, BANNER_INFOS, HTML;
    }
    
    @SuppressWarnings("unused")
    public static enum ModuleType {
        UNKNOWN,
        ARTICLE, VIDEO, PHOTO, TWITTER, FACEBOOK, MAP, MAPS_DISTANT, SUBMIT,
        SETTINGS, BOOKMARK, CUSTOM, SOUND, EVENT, PROFILE, PLUGIN, LIVE,
        NODE, CONTACT, ABOUT, SHOP, CLICKTO, FORM, QRCODE, USERLIST;
    }
    
    @SuppressWarnings("unused")
    public static enum LoginTemplate {
        LONG, SHORT, SOCIAL;
    }
    
    @SuppressWarnings("unused")
    public static enum ToolbarButtonType {
        UNKNOWN, COMMENT, SHARE, FONTSIZE, FAVORITE, LIKE, POCKET, DOWNLOAD;
    }

    /**
     * Declared without static, unlike several neighbours, but a nested enum is implicitly static,
     * so it behaves exactly like them.
     */
    public enum NavbarType {
        NORMAL, APPLE, RADIAL, LINEAR;
    }
    
    public enum CategoryFilterType {
        DARK, LIGHT;
    }
    
    public static enum CategoryTemplate {
        NONE, CIRCLEBAND, EXPANDABLE, GHOST, ARROW, PAGER, ICON_CIRCLEBAND, DROPDOWN;
    }
    
    @SuppressWarnings("unused")
    public enum NavbarEffect {
        NONE, HIDE, TRANSPARENT;
    }
    
    @SuppressWarnings("unused")
    public enum VideoItem {
        PLAY, CAMERA, DURATION;
    }
    
    @SuppressWarnings("unused")
    public enum Service {
        SOUNDCLOUD, FLICKR, FACEBOOK, TWITTER, YOUTUBE, FACEBOOK_EVENTS,
        PODCAST, WMARTICLE, LIVERADIO, LIVEVIDEO, LIVEPLUS;
    }
    
    public enum PlayerColor {
        LIGHT, DARK;
    }
    
    public enum ScheduleFrequency {
        SINGLE, DAILY, WEEKLY, MONTHLY;
    }
    
    /**
     * UNKNOWN is declared last here, so its ordinal is 14 (INTERNAL is 0, ADTECH 13), unlike the
     * enums above where UNKNOWN is 0.
     */
    public enum AdType {
        INTERNAL, ADMOB, MOBPARTNER, SWELEN, SMARTAD, SOFIALYS, DFP,
        SMAATO, MOBFOX, STARTAPP, AMAZON, WIDESPACE, FACEBOOK, ADTECH, UNKNOWN;
    }
    
    public enum SwipeButtonType {
        CLASSIC, ROUNDED, LIST1, LIST2, LIST3, GRID;
    }
    
    public enum NavbarTitleType {
        LOGO_CATEGORIES, CATEGORIES_ONLY, LOGO_ONLY;
    }
    
    /**
     * VerticalAlign and HorizontalAlign each declare CENTER; as different types,
     * VerticalAlign.CENTER and HorizontalAlign.CENTER are distinct values and never compare equal.
     */
    public enum VerticalAlign { TOP, CENTER, BOTTOM; }
    public enum HorizontalAlign { LEFT, CENTER, RIGHT; }
    
    public enum EffectImage {
        NONE, BLUR, GRADIENT;
    }

    public enum ClickToLinkType {
        EMAIL, TEL, INTERN, EXTERN;
    }

    /**
     * UNKNOWN is last, at ordinal 16 (SINGLE_LINE is 0, FILES 15), so adding a constant before it
     * shifts UNKNOWN's ordinal.
     */
    public enum FormsFieldType {
        SINGLE_LINE, NUMBER, PARAGRAPH, RADIO, CHECKBOXES, DROPDOWN, NAME, ADDRESS, DATE, TIME, MAIL, PHONE, WEBSITE, PRICE, SECTIONBREAK, FILES, UNKNOWN;
    }

    public enum FormsFieldFileType {
        PHOTO,
        VIDEO;
    };

    /**
     * Type of a user profile field.
     */
    public enum ProfileFieldType {
        /**
         * UNKNOWN is last here too, at ordinal 9, after NAME at 8.
         */
        TEXT, NUMBER, LOCATION, DROPDOWN, PHONE, DESCRIPTION, PARAGRAPH, MAIL, NAME, UNKNOWN;
    }

    /**
     * Plain mutable holder: each new instance starts with all three public fields at 0, and they
     * keep that value until a caller assigns them; nothing here validates them.
     */
    public static class MinimalArticlesParams {
        public int mBackgroundColor = 0;
        public int mTitleColor = 0;
        public int mSubtitleColor = 0;
    }

    public static enum ExpandableMode {
        OPENING_ONE_CLOSES_NONE, OPENING_ONE_CLOSE_OTHERS, OPENING_ONE_OPENS_ALL;
    }

    public static enum StartExpandableMode {
        NONE_OPENED, FIRST_OPENED, ALL_OPENED;
    }

    public static enum TabTemplate {
        CAPSULE, BLOCK, MATERIAL;
    }
    
}
