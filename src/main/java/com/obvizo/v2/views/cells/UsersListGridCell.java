package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.currusco.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;

/**
 * A row of a users grid: three users side by side, each its photo over its name. A tap on a
 * user tells the grid the user's index.
 */
public class UsersListGridCell extends LinearLayout {

	/**
	 * The row's three slots in order; refresh fills them with the first, second and third user.
	 */
	private static final int[] ITEMS = {R.id.users_grid_item_1, R.id.users_grid_item_2, R.id.users_grid_item_3};

	private UsersListGrid mUsersListGrid;
	private boolean mShowThumb;

	public UsersListGridCell(Context pContext) {
		super(pContext);
		LayoutInflater.from(pContext).inflate(R.layout.users_list_grid_cell, this, true);
	}

	/**
	 * @param pMarginLeft the room before each user and after the last, in pixels
	 * @param pIsRtl whether the users go from right to left
	 */
	public void initUI(Context pContext, boolean pShowThumb, Typeface pTitleTypeface, int pTitleSize, int pTitleColor, int pBackgroundColor,
			int pBorderColor, int pMarginLeft, UsersListGrid pUsersListGrid, String pSectionId, boolean pIsRtl) {
		mUsersListGrid = pUsersListGrid;
		mShowThumb = pShowThumb;
		setBackgroundColor(pBackgroundColor);
		// The row follows this direction, and the margins and padding below are start/end based,
		// so they flip with it.
		setLayoutDirection(pIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
		int padding = getResources().getDimensionPixelSize(R.dimen.cell_common_padding);
		// End padding equals each slot's start margin. With margin m there are four gaps: before
		// each of the three slots and after the last. For example, m = 8 gives 32 px of gaps per
		// row.
		setPaddingRelative(0, padding, pMarginLeft, padding);
		for (int id : ITEMS) {
			View item = findViewById(id);
			((LayoutParams) item.getLayoutParams()).setMarginStart(pMarginLeft);
			GradientDrawable border = new GradientDrawable();
			border.setStroke(getResources().getDimensionPixelSize(R.dimen.cell_line_width), pBorderColor);
			item.setBackgroundDrawable(border);
			// With photos off, the photo view takes no room and showUser loads none.
			item.findViewById(R.id.users_grid_photo).setVisibility(pShowThumb ? VISIBLE : GONE);
			TextView name = (TextView) item.findViewById(R.id.users_grid_name);
			name.setTypeface(pTitleTypeface);
			name.setTextSize(pTitleSize);
			name.setTextColor(pTitleColor);
		}
	}

	/**
	 * Shows the row's users (pUser2 and pUser3 null past the list's end), whose indexes in the
	 * list are pIndex1 to pIndex3; the photos show pDefaultIcon until they are loaded.
	 */
	public void refresh(GBUser pUser1, GBUser pUser2, GBUser pUser3, Bitmap pDefaultIcon, int pIndex1, int pIndex2, int pIndex3) {
		showUser(findViewById(ITEMS[0]), pUser1, pDefaultIcon, pIndex1);
		showUser(findViewById(ITEMS[1]), pUser2, pDefaultIcon, pIndex2);
		showUser(findViewById(ITEMS[2]), pUser3, pDefaultIcon, pIndex3);
	}

	private void showUser(View pItem, GBUser pUser, Bitmap pDefaultIcon, final int pIndex) {
		if (pUser == null) {
			// INVISIBLE, not GONE: the empty slot keeps its room in the row, so the users before
			// it keep their place.
			pItem.setVisibility(INVISIBLE);
			return;
		}
		pItem.setVisibility(VISIBLE);
		((TextView) pItem.findViewById(R.id.users_grid_name)).setText(pUser.getTitle());
		if (mShowThumb) {
			ImageView photo = (ImageView) pItem.findViewById(R.id.users_grid_photo);
			// The default shows at once, so a reused row never shows the previous user's photo
			// while the new one loads.
			photo.setImageBitmap(pDefaultIcon);
			DataManager.instance().loadItemImage(pUser.getUrlPhoto(), photo, pDefaultIcon);
		}
		// The listener is replaced on each refresh, so a reused row reports the index it now
		// shows.
		pItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				mUsersListGrid.onClickItem(pIndex);
			}
		});
	}
}
