/*
 * Lays out a vertical bar with a horizontal strip of article cells above a row holding a page
 * label and a slider. The bar is created empty through the static factory. setListener fills the
 * strip from the listener's article count, sizes and labels, and asks ThumbnailLoader to decode
 * each bitmap on its worker thread. Tapping a cell or releasing the slider calls goToArticle,
 * while dragging only calls onSeekChanged and refreshes the label. isAtArticle brings the strip,
 * slider and label in line with the shown article. The listener must be set before the slider is
 * touched, since its callbacks read it.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.ReaderBar;
import com.ralvavan.dp.reader.gui.ThumbnailLoader;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.utils.Pixels;

/**
 * Bottom bar: one thumbnail per article with its page number, and a slider over the articles.
 */
public class BrowseBar extends ReaderBar {

	public interface BrowseBarListener {
		int getNumberOfArticles();

		int getNumberOfPages();

		String getFormattedPageIndex(int indexArticle);

		Bitmap getThumbnailBitmap(int indexArticle, int height);

		Bitmap getThumbnailBitmap(int indexArticle, float width);

		Constants.Size getThumbnailBitmapSize(int indexArticle, int height);

		void onSeekChanged(int progress);

		void goToArticle(int index);
	}

	/**
	 * In dp. It is converted to pixels in setListener and passed as the height the listener scales
	 * each thumbnail to.
	 */
	private static final int THUMBNAIL_HEIGHT_DP = 80;
	private static final int BAR_HEIGHT_DP = 150;
	private static final int SELECTED_COLOR = 0xFF3399FF;

	private BrowseBarDescription _description;
	private BrowseBarListener _listener;
	private HorizontalScrollView _scroll;
	private LinearLayout _thumbnails;
	private SeekBar _seekBar;
	private TextView _seekLabel;

	public static BrowseBar createBrowseBarFromDescription(Context context, BrowseBarDescription description) {
		return new BrowseBar(context, description);
	}

	private BrowseBar(Context context, BrowseBarDescription description) {
		super(context);
		_description = description;
		// Replaces the horizontal orientation set by ReaderBar, so the strip and the slider row
		// stack vertically.
		setOrientation(LinearLayout.VERTICAL);

		_scroll = new HorizontalScrollView(context);
		_thumbnails = new LinearLayout(context);
		_scroll.addView(_thumbnails);
		// A height of 0 with weight 1 lets the strip take all the height the slider row leaves.
		addView(_scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout seekRow = new LinearLayout(context);
		seekRow.setGravity(Gravity.CENTER_VERTICAL);
		_seekLabel = new TextView(context);
		_seekLabel.setTextColor(Color.WHITE);
		seekRow.addView(_seekLabel);
		_seekBar = new SeekBar(context);
		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user are forwarded. setProgress in isAtArticle also fires this
				// callback, but with fromUser false, so it doesn't echo back to the listener.
				if (fromUser) {
					showSeekLabel(progress);
					_listener.onSeekChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Navigation happens once, when the finger lifts, at the slider's final position.
				_listener.goToArticle(seekBar.getProgress());
			}
		});
		seekRow.addView(_seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(seekRow);
	}

	public ViewGroup.LayoutParams createLayoutParams() {
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Pixels.convertDipsToPixels(getContext(), BAR_HEIGHT_DP));
	}

	public BrowseBarDescription getBrowseBarDescription() {
		return _description;
	}

	/**
	 * Builds the thumbnails of the articles given by the listener.
	 */
	public void setListener(final BrowseBarListener listener) {
		_listener = listener;
		final int height = Pixels.convertDipsToPixels(getContext(), THUMBNAIL_HEIGHT_DP);
		int padding = Pixels.convertDipsToPixels(getContext(), 4);
		// Clears the cells of an earlier listener, so a second setListener rebuilds the strip
		// instead of appending to it.
		_thumbnails.removeAllViews();
		for (int i = 0; i < listener.getNumberOfArticles(); i++) {
			// A final copy of the index for the click and decode lambdas.
			final int article = i;
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(padding, padding, padding, 0);
			cell.setOnClickListener(v -> _listener.goToArticle(article));

			ImageView thumbnail = new ImageView(getContext());
			Constants.Size size = listener.getThumbnailBitmapSize(i, height);
			// A known size fixes the cell width before decoding, so the strip doesn't reflow as
			// bitmaps arrive. A null size lets the width wrap the bitmap.
			int width = size != null ? (int) size.width : LayoutParams.WRAP_CONTENT;
			cell.addView(thumbnail, new LinearLayout.LayoutParams(width, height));
			// getThumbnailBitmap runs on ThumbnailLoader's single worker thread, not on the UI
			// thread.
			ThumbnailLoader.load(thumbnail, () -> listener.getThumbnailBitmap(article, height));

			TextView label = new TextView(getContext());
			label.setTextColor(Color.WHITE);
			label.setText(listener.getFormattedPageIndex(i));
			cell.addView(label);
			_thumbnails.addView(cell);
		}
		// Slider positions are article indexes from 0 to count - 1. For example, 12 articles give
		// a max of 11. With no articles the max is held at 0 instead of -1.
		_seekBar.setMax(Math.max(0, listener.getNumberOfArticles() - 1));
	}

	private void showSeekLabel(int article) {
		// Reads as the listener's formatted page index, " / ", then the page total.
		_seekLabel.setText(_listener.getFormattedPageIndex(article) + " / " + _listener.getNumberOfPages());
	}

	/**
	 * Highlights the current article, scrolls to it and moves the slider.
	 */
	public void isAtArticle(int indexArticle) {
		for (int i = 0; i < _thumbnails.getChildCount(); i++) {
			// Every cell is reset, so only the cell at indexArticle stays highlighted. An index
			// out of range clears all highlights.
			_thumbnails.getChildAt(i).setBackgroundColor(i == indexArticle ? SELECTED_COLOR : Color.TRANSPARENT);
		}
		_seekBar.setProgress(indexArticle);
		showSeekLabel(indexArticle);
		if (indexArticle >= 0 && indexArticle < _thumbnails.getChildCount()) {
			final View cell = _thumbnails.getChildAt(indexArticle);
			// Posted so it runs after pending layout, when cell.getLeft() is current. The scroll
			// brings the cell's left edge to the strip's left edge.
			_scroll.post(() -> _scroll.smoothScrollTo(cell.getLeft(), 0));
		}
	}
}
