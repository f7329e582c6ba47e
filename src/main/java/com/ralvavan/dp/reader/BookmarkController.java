/*
 * Stores one document's bookmarks in shared preferences under the document ID, as a string such as
 * "2:5;3:0;" of article:page pairs kept in reading order. It builds the menu button for action ID
 * 8, which opens a popup. In the popup, a first button toggles the current page and rebuilds the
 * popup, and each entry below it jumps to its page. One static instance holds the reader view and
 * document ID, so release() must be called before another document is opened.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.widget.ReaderPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks of one document: the menu item that opens them, and their storage.
 */
public class BookmarkController {

	/**
	 * Menu bar item id of the bookmarks.
	 */
	public static final int BOOKMARK_ACTION_ID = 8;

	/**
	 * Kept until release(); while it exists, getInstance ignores its arguments.
	 */
	private static BookmarkController _instance;

	private ReaderView _readerView;
	private String _documentID;
	private SharedPreferences _preferences;
	private ReaderPopupWindow _popup;

	public static BookmarkController getInstance(ReaderView readerView, String documentID) {
		if (_instance == null) {
			_instance = new BookmarkController(readerView, documentID);
		}
		return _instance;
	}

	public static void release() {
		_instance = null;
	}

	private BookmarkController(ReaderView readerView, String documentID) {
		_readerView = readerView;
		_documentID = documentID;
		_preferences = readerView.getContext().getSharedPreferences("afdpreader_bookmarks", Context.MODE_PRIVATE);
	}

	public boolean isPopupShowing() {
		return _popup != null && _popup.isShowing();
	}

	/**
	 * @return the bookmark menu item, or null for another action
	 */
	public View createView(int actionId) {
		if (actionId != BOOKMARK_ACTION_ID) {
			return null;
		}
		Button button = new Button(_readerView.getContext());
		button.setText(R.string.afdpreader_menu_bookmarks);
		// The clicked button becomes the anchor of the popup, and of each rebuilt popup.
		button.setOnClickListener(this::showPopup);
		return button;
	}

	/**
	 * @return the bookmarks as {article, page}, in reading order
	 */
	private List<int[]> getBookmarks() {
		List<int[]> bookmarks = new ArrayList<int[]>();
		// An empty stored value splits into one empty piece, which is skipped; "2:5;" splits into
		// just "2:5" because split drops trailing empty pieces.
		for (String bookmark : _preferences.getString(_documentID, "").split(";")) {
			if (bookmark.isEmpty()) {
				continue;
			}
			String[] position = bookmark.split(":");
			bookmarks.add(new int[] { Integer.parseInt(position[0]), Integer.parseInt(position[1]) });
		}
		return bookmarks;
	}

	private int indexOf(List<int[]> bookmarks, int article, int page) {
		for (int i = 0; i < bookmarks.size(); i++) {
			if (bookmarks.get(i)[0] == article && bookmarks.get(i)[1] == page) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the current page to the bookmarks, or removes it.
	 */
	private void toggleCurrentPage() {
		List<int[]> bookmarks = getBookmarks();
		int article = _readerView.getCurrentArticleIndex();
		int page = _readerView.getCurrentPageIndex();
		int index = indexOf(bookmarks, article, page);
		if (index >= 0) {
			bookmarks.remove(index);
		} else {
			bookmarks.add(new int[] { article, page });
			// Ordered by article, then page: adding {1,7} to [{0,3},{2,0}] gives
			// [{0,3},{1,7},{2,0}].
			bookmarks.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
		}
		StringBuilder value = new StringBuilder();
		for (int[] bookmark : bookmarks) {
			value.append(bookmark[0]).append(':').append(bookmark[1]).append(';');
		}
		// The whole list is rewritten each time, so [{0,3},{1,7}] is stored as "0:3;1:7;".
		_preferences.edit().putString(_documentID, value.toString()).commit();
	}

	private void showPopup(final View anchor) {
		Context context = anchor.getContext();
		AVEDocument document = _readerView.getAVEDocument();
		List<int[]> bookmarks = getBookmarks();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		Button toggle = new Button(context);
		boolean isBookmarked = indexOf(bookmarks, _readerView.getCurrentArticleIndex(),
				_readerView.getCurrentPageIndex()) >= 0;
		toggle.setText(isBookmarked ? R.string.afdpreader_bookmark_remove : R.string.afdpreader_bookmark_add);
		// Dismissing and rebuilding from the same anchor makes the toggle label and the entries
		// show the new state.
		toggle.setOnClickListener(v -> {
			toggleCurrentPage();
			_popup.dismiss();
			showPopup(anchor);
		});
		content.addView(toggle);

		for (final int[] bookmark : bookmarks) {
			// The page is looked up in the layout the document picks for this context, so the
			// displayed page number matches that layout.
			Page page = document.getArticles().get(bookmark[0]).getLayout(document.getBestLayout(context)).getPages()
					.get(bookmark[1]);
			TextView entry = new TextView(context);
			entry.setTextColor(Color.WHITE);
			entry.setPadding(0, 16, 0, 16);
			entry.setText(context.getString(R.string.afdpreader_bookmark_entry, document.getArticles().get(bookmark[0])
					.getTitle(), SpreadHelper.getPageIndexForDisplay(page)));
			entry.setOnClickListener(v -> {
				_popup.dismiss();
				_readerView.goToPageInArticle(bookmark[0], bookmark[1]);
			});
			content.addView(entry);
		}
		// Replaced on each show; isPopupShowing and the click handlers always refer to the newest
		// popup.
		_popup = new ReaderPopupWindow(content);
		_popup.show(anchor);
	}
}
