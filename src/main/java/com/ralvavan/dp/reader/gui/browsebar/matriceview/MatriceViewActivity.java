/*
 * Full-screen activity that shows the document's articles in an auto-fitting grid. Each cell holds
 * the first page of an article in the document's best layout, with its page label. The document
 * arrives through ActivityExtraReference, and reading it removes it, so a launcher must put it
 * there before each start. Without it, the activity finishes at once. The starting article comes
 * in as a string extra, and the picked one goes back as an int under the same key.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.ThumbnailLoader;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.utils.Pixels;

/**
 * Full-screen grid of the articles of the document handed by {@link ActivityExtraReference}. Picking one
 * returns its index as the int extra "ArticleID".
 */
public class MatriceViewActivity extends Activity {

	/**
	 * Used both as the grid's column width and as the thumbnail height, after conversion from dp.
	 */
	private static final int THUMBNAIL_HEIGHT_DP = 150;

	private AVEDocument _aveDocument;
	private LayoutDescription _layout;
	private int _currentArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The entry is removed as it is read, so each start of this activity needs a fresh
		// putExtra.
		_aveDocument = (AVEDocument) ActivityExtraReference.getInstance().removeExtra(MatriceViewActivity.class);
		if (_aveDocument == null) {
			finish();
			return;
		}
		_layout = _aveDocument.getBestLayout(this);
		String articleId = getIntent().getStringExtra("ArticleID");
		// Without the extra, the grid starts at article 0. The extra is a decimal string; for
		// example "3" scrolls to and highlights the fourth article.
		_currentArticle = articleId == null ? 0 : Integer.parseInt(articleId);

		GridView grid = new GridView(this);
		grid.setBackgroundColor(Color.BLACK);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(Pixels.convertDipsToPixels(this, THUMBNAIL_HEIGHT_DP));
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArticleAdapter());
		grid.setOnItemClickListener((parent, view, position, id) -> {
			// The position is the article index, because the adapter maps grid positions to
			// articles one to one.
			setResult(RESULT_OK, new Intent().putExtra("ArticleID", position));
			finish();
		});
		// Scrolls the grid so the current article is in view.
		grid.setSelection(_currentArticle);
		setContentView(grid);
	}

	private class ArticleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _aveDocument.getArticles().size();
		}

		@Override
		public Object getItem(int position) {
			return _aveDocument.getArticles().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int height = Pixels.convertDipsToPixels(MatriceViewActivity.this, THUMBNAIL_HEIGHT_DP);
			// Always the first page of the article in the chosen layout. loadPage joins the pages
			// of a spread side by side.
			Page page = _aveDocument.getArticles().get(position).getLayout(_layout).getPages().get(0);

			// A new cell is built on each call, without using convertView, and each call queues
			// its own decode on the thumbnail thread.
			LinearLayout cell = new LinearLayout(MatriceViewActivity.this);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The current article's cell is dark gray against the black grid.
			cell.setBackgroundColor(position == _currentArticle ? Color.DKGRAY : Color.BLACK);

			ImageView thumbnail = new ImageView(MatriceViewActivity.this);
			thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			ThumbnailLoader.loadPage(thumbnail, page, height);
			cell.addView(thumbnail);

			TextView label = new TextView(MatriceViewActivity.this);
			label.setTextColor(Color.WHITE);
			label.setText(SpreadHelper.getPageIndexForDisplay(page));
			cell.addView(label);
			return cell;
		}
	}
}
