package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the detail screens' toolbars: the buttons that initUI builds from the section's
 * settings, kept in itemsList, and their states (favourite, comments, like).
 */
public abstract class AbstractToolbar extends FrameLayout {

	/**
	 * Told of a tap on a toolbar button.
	 */
	public interface CommonToolbarListener {
		public void notifyToolbarButtonClicked(CommonToolbarItem item);
	}

	protected CommonToolbarListener mListener;
	/**
	 * Filled by the subclasses' initUI. Each setter below updates every item of its type, and does
	 * nothing when the section's toolbar has none.
	 */
	protected List<CommonToolbarItem> itemsList = new ArrayList<CommonToolbarItem>();

	public AbstractToolbar(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public AbstractToolbar(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public AbstractToolbar(Context pContext) {
		super(pContext);
	}

	/**
	 * Builds the buttons of the section's toolbar; call once.
	 */
	public abstract void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener);

	/**
	 * False until initUI has added a LIKE item.
	 */
	public boolean isLikeButtonVisible() {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.LIKE)
				return true;
		}
		return false;
	}

	public void setFavoriteSelected(boolean pSelected) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.FAVORITE)
				item.setSelected(pSelected);
		}
	}

	/**
	 * Shows the comment button when the item takes comments, else leaves its place empty.
	 *
	 * @param pShowCount whether the button shows the number of comments
	 */
	public void showCommentButton(boolean pCommentsEnabled, boolean pShowCount, int pNbComments) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.COMMENT) {
				// INVISIBLE keeps the button's room, so the other buttons do not shift. The GONE
				// variant below lets them close up.
				item.setVisibility(pCommentsEnabled ? View.VISIBLE : View.INVISIBLE);
				// -1 hides the count, since setCount shows nothing below 1.
				item.setCount(pShowCount ? pNbComments : -1);
			}
		}
	}

	/**
	 * Shows the comment button with its number of comments when the item takes comments, else
	 * removes it from the toolbar.
	 */
	public void showCommentButtonUsingVisibilityGone(boolean pCommentsEnabled, int pNbComments) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.COMMENT) {
				item.setVisibility(pCommentsEnabled ? View.VISIBLE : View.GONE);
				// The count is always passed, and 0 comments shows no count.
				item.setCount(pNbComments);
			}
		}
	}

	/**
	 * The like button shows whether the user likes the item, and its number of likes (-1:
	 * unknown, not shown).
	 */
	public void refreshLikeButton(boolean pLiked, int pNbLikes) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.LIKE) {
				item.setSelected(pLiked);
				// -1 or 0 hides the count.
				item.setCount(pNbLikes);
			}
		}
	}

	/**
	 * Shows the purchase button when the item can be bought, else removes it from the toolbar.
	 */
	public void showPurchaseButtonUsingVisibilityGone(boolean pPurchasable) {
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.PURCHASE)
				item.setVisibility(pPurchasable ? View.VISIBLE : View.GONE);
		}
	}
}
