/*
 * Frame holding a thumbnail grid that scrolls both ways, one column per article, above a handle
 * pinned to its bottom. Its height is animated by rewriting its layout params: 0 when collapsed,
 * _stripHeight when expanded, or the parent's height minus the top margin in full screen.
 * setStackBarDescription must run before expand, because it computes _stripHeight. The bar must
 * sit in a LinearLayout, because its margin is read through LinearLayout.LayoutParams. Thumbnail
 * clicks go to the registered listener with the article and page indexes.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.ThumbnailLoader;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * Strip opened above the pages: the articles side by side, each a column of its page thumbnails. Its
 * handle opens it to full screen and back.
 */
public class StackBar extends FrameLayout {

	public interface OnClickStackBarListener {
		void onPagedItemClick(View view, int indexArticle, int indexPage);
	}

	private static final int HANDLE_HEIGHT_DP = 28;
	private static final int ANIMATION_MS = 250;
	private static final int SELECTED_COLOR = 0xFF3399FF;

	private OnClickStackBarListener _listener;
	private HorizontalScrollView _horizontalScroll;
	private LinearLayout _articlesLayout;
	private TextView _handle;
	private int _stripHeight;
	/**
	 * Starts collapsed. expand and collapse move between collapsed and open, while the handle only
	 * switches between strip and full screen.
	 */
	private boolean _collapsed = true;
	private boolean _fullScreenExpanded;
	private ValueAnimator _animator;

	public StackBar(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		int handleHeight = Pixels.convertDipsToPixels(context, HANDLE_HEIGHT_DP);

		ScrollView verticalScroll = new ScrollView(context);
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The bottom margin keeps the scrolling content above the handle, which overlays the
		// frame's bottom edge.
		scrollParams.bottomMargin = handleHeight;
		_horizontalScroll = new HorizontalScrollView(context);
		_articlesLayout = new LinearLayout(context);
		_horizontalScroll.addView(_articlesLayout);
		// The horizontal scroll nested in a vertical one lets long columns scroll up and down
		// while the articles scroll sideways.
		verticalScroll.addView(_horizontalScroll);
		addView(verticalScroll, scrollParams);

		_handle = new TextView(context);
		_handle.setGravity(Gravity.CENTER);
		_handle.setTextColor(Color.WHITE);
		_handle.setBackgroundColor(Color.BLACK);
		_handle.setText(R.string.afdpreader_stackbar_full);
		// Switches between strip and full screen. The handle's text is swapped with each switch.
		_handle.setOnClickListener(v -> setFullScreenExpanded(!_fullScreenExpanded));
		addView(_handle, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, handleHeight, Gravity.BOTTOM));
	}

	public void setOnClickStackBarListener(OnClickStackBarListener listener) {
		_listener = listener;
	}

	/**
	 * Builds the columns of the articles from the stack bar description of the layout.
	 */
	public void setStackBarDescription(LayoutDescription layoutDesc, List<Article> articles,
			boolean showOnlyFirstPageFromArticle) {
		StackBarDescription desc = (StackBarDescription) layoutDesc.getBrowseBar();
		// The strip's height is the thumbnail height, plus a gap above and below, plus the handle.
		// For example, a height of 200 px, a gap of 10 px and a 28 dp handle at density 2 (56 px)
		// give 276 px.
		_stripHeight = desc.getArticleHeight() + 2 * desc.getArticleGap()
				+ Pixels.convertDipsToPixels(getContext(), HANDLE_HEIGHT_DP);
		_articlesLayout.removeAllViews();
		// Padding gives the gap on the left, top and bottom. The gap on the right comes from each
		// column's right margin.
		_articlesLayout.setPadding(desc.getArticleGap(), desc.getArticleGap(), 0, desc.getArticleGap());
		for (int a = 0; a < articles.size(); a++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			List<Page> pages = articles.get(a).getLayout(layoutDesc).getPages();
			// Shows one thumbnail per column when only first pages are asked for, otherwise one
			// thumbnail per page.
			int count = showOnlyFirstPageFromArticle ? 1 : pages.size();
			for (int p = 0; p < count; p++) {
				// Copies made in each iteration, so every click lambda reports its own indexes.
				final int article = a;
				final int page = p;
				ImageView thumbnail = new ImageView(getContext());
				int padding = Pixels.convertDipsToPixels(getContext(), 3);
				thumbnail.setPadding(padding, padding, padding, padding);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(desc.getArticleWidth(),
						desc.getArticleHeight());
				// The page gap separates thumbnails within a column.
				params.bottomMargin = desc.getPageGap();
				// Decoded at the thumbnail's height on ThumbnailLoader's worker thread.
				ThumbnailLoader.loadPage(thumbnail, pages.get(p), desc.getArticleHeight());
				thumbnail.setOnClickListener(v -> {
					// The listener is read at click time, so it may be set after the columns are
					// built.
					if (_listener != null) {
						_listener.onPagedItemClick(v, article, page);
					}
				});
				column.addView(thumbnail, params);
			}
			LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			columnParams.rightMargin = desc.getArticleGap();
			_articlesLayout.addView(column, columnParams);
		}
	}

	/**
	 * Highlights the page and scrolls to its article.
	 */
	public void setPosition(int articleIndex, int pageIndex) {
		for (int a = 0; a < _articlesLayout.getChildCount(); a++) {
			ViewGroup column = (ViewGroup) _articlesLayout.getChildAt(a);
			for (int p = 0; p < column.getChildCount(); p++) {
				// Every thumbnail is reset, and only the one at (articleIndex, pageIndex) gets the
				// highlight; 0 is fully transparent. Indexes out of range clear all highlights.
				column.getChildAt(p).setBackgroundColor(a == articleIndex && p == pageIndex ? SELECTED_COLOR : 0);
			}
		}
		if (articleIndex >= 0 && articleIndex < _articlesLayout.getChildCount()) {
			final View column = _articlesLayout.getChildAt(articleIndex);
			// Posted so it runs after layout, when column.getLeft() is known.
			_horizontalScroll.post(() -> _horizontalScroll.smoothScrollTo(column.getLeft(), 0));
		}
	}

	public void setTopMargin(int px) {
		((LinearLayout.LayoutParams) getLayoutParams()).topMargin = px;
		requestLayout();
	}

	public boolean isCollapsed() {
		return _collapsed;
	}

	public boolean isFullScreenExpanded() {
		return _fullScreenExpanded;
	}

	public void expand() {
		// Opens to the strip height, also when called while in full screen.
		_collapsed = false;
		setFullScreenExpanded(false);
	}

	public void collapse() {
		// Does nothing when already collapsed, so repeated calls don't restart the animation.
		if (!_collapsed) {
			_collapsed = true;
			_fullScreenExpanded = false;
			animateHeight(0);
		}
	}

	private void setFullScreenExpanded(boolean fullScreen) {
		_fullScreenExpanded = fullScreen;
		_handle.setText(fullScreen ? R.string.afdpreader_stackbar_strip : R.string.afdpreader_stackbar_full);
		View parent = (View) getParent();
		int topMargin = ((LinearLayout.LayoutParams) getLayoutParams()).topMargin;
		// In full screen the height is the parent's current height minus the top margin; for
		// example, 1800 px minus 120 px gives 1680 px. If the bar has no parent yet, it falls back
		// to the strip height.
		animateHeight(fullScreen && parent != null ? parent.getHeight() - topMargin : _stripHeight);
	}

	private void animateHeight(int height) {
		if (_animator != null) {
			// Stopping the running animation keeps two animators from writing the height at the
			// same time. The new one starts from the height already reached.
			_animator.cancel();
		}
		_animator = ValueAnimator.ofInt(getLayoutParams().height, height);
		_animator.setDuration(ANIMATION_MS);
		_animator.addUpdateListener(animation -> {
			getLayoutParams().height = (Integer) animation.getAnimatedValue();
			requestLayout();
		});
		_animator.start();
	}
}
