package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.views.AbstractToolbar.CommonToolbarListener;

/**
 * A button of a detail toolbar: its icon, with a count (comments, likes) when there is one. A tap
 * tells the toolbar's listener; a disabled button is dimmed, a selected one (favourite, liked)
 * highlighted.
 */
public abstract class CommonToolbarItem extends FrameLayout implements View.OnClickListener {

	public enum ItemType {
		FONT_MINUS, FONT_PLUS, SHARE, COMMENT, FAVORITE, LIKE, POCKET, PURCHASE
	}

	private ItemType mType;
	private CommonToolbarListener mListener;
	private ImageView mIcon;
	private TextView mCount;

	public CommonToolbarItem(Context pContext) {
		super(pContext);
		// Inflated into this frame, so the icon and count views are its children.
		LayoutInflater.from(pContext).inflate(R.layout.toolbar_item, this, true);
		mIcon = (ImageView) findViewById(R.id.toolbar_item_icon);
		mCount = (TextView) findViewById(R.id.toolbar_item_count);
	}

	/**
	 * Shows the icon and sends taps to the listener.
	 */
	protected void initItem(Bitmap pIcon, CommonToolbarListener pListener, ItemType pType) {
		mType = pType;
		mListener = pListener;
		mIcon.setImageBitmap(pIcon);
		// Taps reach the listener only after this call.
		setOnClickListener(this);
	}

	public ItemType getType() {
		return mType;
	}

	@Override
	public void onClick(View pView) {
		// Passes the item itself, so the listener can tell buttons apart by getType.
		mListener.notifyToolbarButtonClicked(this);
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		// Dims a disabled button to 30% opacity; enabling restores full opacity.
		setAlpha(pEnabled ? 1f : 0.3f);
	}

	@Override
	public void setSelected(boolean pSelected) {
		super.setSelected(pSelected);
		// 0 removes the highlight background.
		mIcon.setBackgroundResource(pSelected ? R.drawable.toolbar_item_selected : 0);
	}

	/**
	 * Shows a count over the icon; none below 1.
	 */
	public void setCount(int pCount) {
		// The text is set even when hidden, so 0 and -1 (no count) simply hide it.
		mCount.setText(String.valueOf(pCount));
		mCount.setVisibility(pCount > 0 ? View.VISIBLE : View.GONE);
	}
}
