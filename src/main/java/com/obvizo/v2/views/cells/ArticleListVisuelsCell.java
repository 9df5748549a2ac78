/*
 * Renders one large visual article card: a wide image, a title and a subtitle line, or a native ad
 * with a sponsored badge. initUI configures the card once. It sets the spacing through
 * CommonSpacedCell, applies text styles, paints the text backgrounds in the cell color, applies
 * right gravity when isRtl is true and tints the arrow image with the cell background color.
 * refresh binds each item, using the large thumbnail for articles or the ad cover for ads, and
 * registers ads for interaction. getAd returns the ad most recently bound.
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
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.AspectRatioImageView;

public class ArticleListVisuelsCell extends CommonSpacedCell {

    private TextView mTitle;
    private TextView mSubtitle;
    public AspectRatioImageView mIcon;
    private ImageView mSponsored;
    private boolean mShowInfos;
    private boolean mShowSummary;
    private int mCesureOffset;
    private String mSectionId;
    private Context mContext;
    /**
     * Assigned only when an ad is bound, and not cleared when a plain article follows.
     */
    private NativeAd mAd;
    private int mTitleColor;

    public ArticleListVisuelsCell(Context context) {
        super(context);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        // The card layout is inflated into CommonSpacedCell's cell_content group, so the views
        // that initUI finds are present.
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);
    }

    public ArticleListVisuelsCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);
    }

    public ArticleListVisuelsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);
    }

    public void initUI(Context context,
                       boolean showInfos,
                       boolean showSummary,
                       int cesureOffset,
                       Typeface titleFont,
                       int titleSize, int titleColor,
                       Typeface subtitleFont,
                       int subtitleSize,
                       int subtitleColor,
                       int cellBackgroundColor, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId, int dividerHeight, boolean isRtl ) {
        // The divider height is passed to CommonSpacedCell. Here the RTL choice comes from the
        // isRtl argument rather than being read from Settings.
        super.initUI(context, borderColor, separatorType, separatorColor, cellBackgroundColor, dividerHeight);
        mContext = context;
        mSectionId = sectionId;
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mTitleColor = titleColor;
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mIcon = (AspectRatioImageView) findViewById(R.id.article_icon);
        // Puts the image view into the aspect mode that setIs169 selects, so its height follows
        // its width.
        mIcon.setIs169(true);
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleFont);
        mTitle.setTextSize(titleSize);
        // Title and subtitle get the cell background color, so the text sits on a solid block over
        // the card.
        mTitle.setBackgroundColor(cellBackgroundColor);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleFont);
        mSubtitle.setTextSize(subtitleSize);
        mSubtitle.setBackgroundColor(cellBackgroundColor);
        mSponsored = (ImageView) findViewById(R.id.article_sponsored);

        if(isRtl){
            mTitle.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            mSubtitle.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        }

        Bitmap commentArrow = DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels);
        // The arrow takes the cell background color, so it visually joins the text block above the
        // image.
        arrow.setImageBitmap(UiUtils.createColoredBitmap(commentArrow, cellBackgroundColor));
    }

    public void refresh(GBItem item, Bitmap defaultIcon) {
        GBArticle article = (GBArticle) item;
        if (article.getNativeAd() == null) {
            mTitle.setText(article.getTitle());

            // Infos take precedence over the summary. With both off, the subtitle takes no space.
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

            mSponsored.setVisibility(View.GONE);
            // Uses the large thumbnail, not the regular one used by the row cell.
            DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
        }
        else{
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());
            mSubtitle.setText(article.getBody());
            mSubtitle.setVisibility(View.VISIBLE);
            // The default image is shown first, so a reused card does not display the previous
            // picture while the ad cover loads.
            mIcon.setImageBitmap(defaultIcon);
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
            // The sponsored drawable is decoded on each ad bind and tinted with the title color.
            mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.sponsored), mTitleColor));
            mSponsored.setVisibility(View.VISIBLE);
            // The whole card is handed to the ad for click and impression handling.
            article.getNativeAd().registerViewForInteraction(this);

        }
    }

    public NativeAd getAd() {
        return mAd;
    }
}
