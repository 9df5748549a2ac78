/*
 * Renders one article row with a title, a subtitle line and a thumbnail, or a native ad with a
 * tinted sponsored badge. initUI runs once per cell: it applies RTL gravity, picks the left or
 * right icon view from the thumbnail position, sizes it by format and sets fonts and colors.
 * refresh then binds each item. A plain article shows either infos, the summary or no subtitle,
 * while an ad shows its body, its cover image and the badge, and is registered for interaction.
 * getAd returns the ad most recently bound.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListSlideshowCell2 extends CommonCell2 {

    private TextView mTitle;
    private TextView mSubtitle;
    public ImageView mIcon;
    /**
     * Offset passed to getSummaryWithCesure when the summary is shown as the subtitle.
     */
    private int mCesureOffset;
    private boolean mShowSummary;
    private boolean mShowInfos;
    private String mSectionId;
    private Context mContext;
    private SettingsConstants.ThumbPosition mThumbPosition;
    private ImageView mSponsored;
    /**
     * Set only in refresh's ad branch. A later refresh with a plain article does not clear it, so
     * getAd still returns the earlier ad.
     */
    private NativeAd mAd;
    private int mTitleColor;

    public ArticleListSlideshowCell2(Context context) {
        super(context);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    public void initUI(Context context,
                       boolean showInfos,
                       boolean showSummary,
                       boolean showThumb,
                       Typeface titleFont,
                       int titleSize,
                       int titleColor,
                       Typeface subtitleFont,
                       int subtitleSize,
                       int subtitleColor,
                       int cellBackgroundColor,
                       SettingsConstants.ThumbFormat thumbFormat,
                       SettingsConstants.ThumbPosition thumbPosition,
                       int cesureOffset,
                       int lineBorderColor,
                       SettingsConstants.SeparatorType separatorType,
                       int separatorColor,
                       String sectionId  ) {
        super.initUI(context, lineBorderColor, separatorType, separatorColor, sectionId, cellBackgroundColor);
        mContext = context;
        mSectionId = sectionId;

        addCommonPadding();
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);

        if(Settings.getGbsettingsSectionsIsrtl(sectionId)){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

        // Only ThumbPosition.LEFT selects the left icon view. Every other position uses the right
        // one, and the other icon view is left as the layout defines it.
        mIcon = (SettingsConstants.ThumbPosition.LEFT == thumbPosition) ? (ImageView) findViewById(R.id.article_icon_left)
                : (ImageView) findViewById(R.id.article_icon_right);

        mIcon.setVisibility(View.VISIBLE);
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mTitleColor = titleColor;
        mThumbPosition = thumbPosition;
        mSponsored = (ImageView) findViewById(R.id.article_sponsored);

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        // Only SQUARE and WIDE change the size. Any other format keeps the width and height from
        // the layout.
        if (showThumb) {

            switch (thumbFormat) {
                case SQUARE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
                    break;
                case WIDE:
                    params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
                    params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
                    break;
            }
            mIcon.setLayoutParams(params);

        }
        else{
            // The icon is hidden here, but refresh still loads images into it.
            mIcon.setVisibility(View.GONE);
        }
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleFont);
        mTitle.setTextSize(titleSize);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleFont);
        mSubtitle.setTextSize(subtitleSize);
    }

    public void refresh(GBItem item, Bitmap defaultIcon) {
        GBArticle article = (GBArticle) item;
        if (article.getNativeAd() == null) {
            mTitle.setText(article.getTitle());
            mSponsored.setVisibility(View.GONE);
            // Infos take precedence. The summary is shown only when infos are off, and with both
            // off the subtitle is removed from the layout.
            if (mShowInfos) {
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            }
            else if(mShowSummary){
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            }
            else {
                mSubtitle.setVisibility(View.GONE);
            }

            // Loads the article's regular thumbnail, with defaultIcon passed as the fallback.
            DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
        }
        else {

            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());
            mSubtitle.setText(article.getBody());
            mSubtitle.setVisibility(View.VISIBLE);
            // The default bitmap is set first, so a reused cell does not keep showing the previous
            // item's image while the ad cover loads.
            mIcon.setImageBitmap(defaultIcon);
            mSponsored.setVisibility(VISIBLE);
            // The cast assumes the badge sits inside a RelativeLayout. The rule below is only ever
            // added, never removed, on this view.
            RelativeLayout.LayoutParams sponsoredLayoutParams = (RelativeLayout.LayoutParams) mSponsored.getLayoutParams();

            if(mThumbPosition == SettingsConstants.ThumbPosition.LEFT){
                // With the thumbnail on the left, the badge is pushed to the right edge so the two
                // do not overlap.
                sponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            mSponsored.setLayoutParams(sponsoredLayoutParams);
            // The sponsored drawable is decoded on every ad bind and tinted with the title color,
            // so the badge matches the title text.
            mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.sponsored), mTitleColor));
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);

            // The whole cell, not just the icon, is registered with the ad, so taps anywhere on
            // the row go to the ad.
            article.getNativeAd().registerViewForInteraction(this);

        }


    }

    public NativeAd getAd() {
        return mAd;
    }
}
