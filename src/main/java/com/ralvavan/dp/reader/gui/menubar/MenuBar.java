/*
 * Builds the top bar's items from the menu description and ends the row with the page label. Each
 * item is either a view supplied by CreateMenuItemListener or a default button labelled and iconed
 * from the item. In PHONE_DROPDOWN mode the extra items go into a vertical list inside a popup,
 * which a "More" button opens. Button clicks close the popup, then call onMenuAction. Every touch
 * on the bar or the popup is also passed to the activity listener. The popup is dismissed when the
 * bar leaves the window.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.ReaderBar;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.widget.ReaderPopupWindow;
import com.ralvavan.utils.Pixels;

/**
 * The reader's top bar: the document's menu items and the "Page x of y" label. On a phone
 * ({@link LayoutType#PHONE_DROPDOWN}) the items after the fourth go to a "More" list.
 */
public class MenuBar extends ReaderBar {

	public enum LayoutType {
		DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN
	}

	public interface MenuBarListener {
		void onMenuAction(View view, int actionId, AveActionDescription aveActionDescription);

		String getPageLabelDisplay();
	}

	public interface CreateMenuItemListener {
		View createView(int actionId);
	}

	/**
	 * The number of items kept in the bar itself in PHONE_DROPDOWN mode.
	 */
	private static final int PHONE_ITEMS = 4;

	private MenuBarDescription _description;
	private MenuBarListener _listener;
	private CreateMenuItemListener _createMenuItemListener;
	private TextView _pageLabel;
	private View.OnTouchListener _activityListener;
	private ReaderPopupWindow _dropdown;

	public MenuBar(Context context, LayoutType layoutType, MenuBarDescription description, MenuBarListener listener,
			CreateMenuItemListener createMenuItemListener) {
		super(context);
		_description = description;
		_listener = listener;
		_createMenuItemListener = createMenuItemListener;

		LinearLayout dropdownItems = new LinearLayout(context);
		dropdownItems.setOrientation(LinearLayout.VERTICAL);
		// Built before the loop because dropdown items use it as their anchor. Its click reads
		// _dropdown only when pressed, after the constructor has set it.
		final Button more = createButton(context.getString(R.string.afdpreader_menu_more), v -> _dropdown.show(v));
		int index = 0;
		for (MenuBarItemDescription item : description.getItems()) {
			// index advances only in PHONE_DROPDOWN mode, because && short-circuits. With 6 items,
			// indexes 0 to 3 stay in the bar and 4 and 5 go to the list.
			if (layoutType == LayoutType.PHONE_DROPDOWN && index++ >= PHONE_ITEMS) {
				// Dropdown items report the More button as their anchor, because the popup holding
				// the item's own view is dismissed before the action runs.
				dropdownItems.addView(createItemView(item, more));
			} else {
				addItem(createItemView(item, null));
			}
		}
		// The popup and the More button are created only when at least one item overflowed. In
		// other layouts _dropdown stays null.
		if (dropdownItems.getChildCount() > 0) {
			_dropdown = new ReaderPopupWindow(dropdownItems);
			_dropdown.setTouchInterceptor((v, event) -> {
				notifyActivity(event);
				// Returning false lets the popup handle the touch normally once the activity has
				// been told.
				return false;
			});
			// More follows the bar's items and comes before the page label, which is added last.
			addItem(more);
		}

		_pageLabel = new TextView(context);
		_pageLabel.setTextColor(Color.WHITE);
		_pageLabel.setGravity(Gravity.CENTER);
		addItem(_pageLabel);
	}

	/**
	 * @param anchor
	 *            the view the action is shown from, null for the item itself
	 */
	private View createItemView(final MenuBarItemDescription item, final View anchor) {
		View view = _createMenuItemListener.createView(item.getActionId());
		// When the factory returns null, a default button is built instead.
		if (view == null) {
			// Without a label in the description, the label comes from the action id.
			String label = item.getLabel() != null ? item.getLabel() : getDefaultLabel(item.getActionId());
			Button button = createButton(label, v -> {
				if (_dropdown != null) {
					_dropdown.dismiss();
				}
				_listener.onMenuAction(anchor != null ? anchor : v, item.getActionId(), item.getAveAction());
			});
			// The icon is loaded from a file path and placed above the text. A null drawable
			// leaves the button text only.
			Drawable icon = item.getIcon() != null ? Drawable.createFromPath(item.getIcon()) : null;
			button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			view = button;
		}
		return view;
	}

	private String getDefaultLabel(int actionId) {
		int label;
		// Maps known action ids to localized labels. Ids 4 and 14 share one label, and an unknown
		// id such as 42 is shown as "42".
		switch (actionId) {
			case 1: label = R.string.afdpreader_menu_close; break;
			case 2: label = R.string.afdpreader_menu_settings; break;
			case 3: label = R.string.afdpreader_menu_help; break;
			case 4:
			case 14: label = R.string.afdpreader_menu_pages; break;
			case 5: label = R.string.afdpreader_menu_text_bigger; break;
			case 6: label = R.string.afdpreader_menu_text_smaller; break;
			case 7: label = R.string.afdpreader_menu_summary; break;
			case 10: label = R.string.afdpreader_menu_action; break;
			case -1: label = R.string.afdpreader_menu_previous; break;
			case -2: label = R.string.afdpreader_menu_next; break;
			case -10: label = R.string.afdpreader_menu_grid; break;
			default: return String.valueOf(actionId);
		}
		return getContext().getString(label);
	}

	private void notifyActivity(MotionEvent event) {
		if (_activityListener != null) {
			_activityListener.onTouch(this, event);
		}
	}

	/**
	 * @param listener
	 *            told of every touch on the bar and its "More" list
	 */
	public void setOnActivityListener(View.OnTouchListener listener) {
		_activityListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The activity is told before any child handles the event, including touches a button will
		// consume.
		notifyActivity(event);
		return super.dispatchTouchEvent(event);
	}

	/** Hiding the bar closes its "More" list, whose items act only while the bar is shown. */
	@Override
	protected void onDetachedFromWindow() {
		// _dropdown is null unless some items overflowed.
		if (_dropdown != null) {
			_dropdown.dismiss();
		}
		super.onDetachedFromWindow();
	}

	public ViewGroup.LayoutParams createLayoutParams() {
		// The height comes from the description in dp, and the bar is pinned to the top of a
		// FrameLayout parent.
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Pixels.convertDipsToPixels(getContext(), _description.getHeight()), Gravity.TOP);
	}

	/**
	 * Shows the label of the current page.
	 */
	public void isAtArticle(int indexArticle) {
		// The index is not used; the listener builds the label from its own state.
		_pageLabel.setText(_listener.getPageLabelDisplay());
	}
}
