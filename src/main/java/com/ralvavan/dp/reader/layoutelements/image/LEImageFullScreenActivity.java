/*
 * Activity that shows one image full screen. It is configured entirely from intent extras, and its
 * touches are wired to a PanZoomImageViewEventWell. For a tiled image, the view's onDraw also
 * calls drawTiles. drawTiles maps the visible screen area back into image coordinates, asks the
 * shared TileLoader for missing tiles and paints the loaded ones. Each loaded tile triggers a
 * redraw. Destroying the activity stops pending loads and forgets the tiles.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.tile.Tile;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.utils.BitmapUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Full-screen image with pinch zoom, pan and double-tap zoom, and its caption over the cell
 * colour. A tiled image (usingTiles) shows its reel image first; once zoomed past that image's
 * resolution, the visible full-resolution tiles of the same folder are loaded and drawn over it.
 */
public class LEImageFullScreenActivity extends Activity implements TileLoader.OnTileLoadedListener {

	private PanZoomImageViewEventWell _imageView;
	/**
	 * Keyed by "row_column". An entry is stored on the first request, so a tile whose load is
	 * pending or failed is never requested again.
	 */
	private final HashMap<String, Tile> _tiles = new HashMap<String, Tile>();
	private final RectF _rect = new RectF();
	/**
	 * Reused inverse of the image matrix, mapping screen pixels to reel-image pixels.
	 */
	private final Matrix _inverse = new Matrix();
	private boolean _usingTiles;
	private String _tileFolder;
	private String _tileFormat;
	private int _tileSize;
	private int _realWidth;
	private int _realHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("ImagePath");
		_usingTiles = intent.getBooleanExtra("usingTiles", false);
		_tileSize = intent.getIntExtra("tileSize", 0);
		_tileFormat = intent.getStringExtra("imageFormat");
		_realWidth = intent.getIntExtra("imgRealWidth", 0);
		_realHeight = intent.getIntExtra("imgRealH", 0);
		_tileFolder = new File(path).getParent();
		// Tiling is turned off when any size extra is missing or zero, since drawTiles divides by
		// the tile size and uses the real dimensions as bounds.
		_usingTiles &= _tileSize > 0 && _realWidth > 0 && _realHeight > 0;

		Bitmap bitmap = null;
		try {
			// A failed decode is logged and leaves bitmap null.
			bitmap = BitmapUtils.getOptimizedBitmap(path, 2048);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tiled image still needs a drawable to give the view its geometry. Without a reel
		// image, a blank bitmap of one eighth the real size is used, at least 1x1: a 4000x3000
		// image gives 500x375.
		if (bitmap == null && _usingTiles)
			bitmap = Bitmap.createBitmap(Math.max(1, _realWidth / 8), Math.max(1, _realHeight / 8), Bitmap.Config.ARGB_8888);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(intent.getIntExtra("bckColor", Color.BLACK));
		// Tiles are painted after the base image, so they cover it.
		_imageView = new PanZoomImageViewEventWell(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if (_usingTiles)
					drawTiles(canvas);
			}
		};
		_imageView.setImageBitmap(bitmap);
		root.addView(_imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		String caption = intent.getStringExtra("ImageCaption");
		if (!TextUtils.isEmpty(caption)) {
			TextView captionView = new TextView(this);
			captionView.setText(caption);
			captionView.setTextColor(Color.WHITE);
			captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
			captionView.setGravity(Gravity.CENTER);
			root.addView(captionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setContentView(root);
		// Touches are taken on the root, so drags and pinches over the caption also move the
		// image.
		listenToGestures(this, root, _imageView);
	}

	/**
	 * Pinch zooms, a drag pans, and a double tap zooms in twice or back out.
	 */
	static void listenToGestures(Context context, View view, final PanZoomImageViewEventWell image) {
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The focus is in the root's coordinates. The image view fills the root from its
				// origin, so the two coincide.
				image.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x. A finger moving right by 10
				// gives -10, and negating it pans the image +10.
				return image.pan(-distanceX, -distanceY);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (image.isZoomed())
					image.resetPanZoom();
				else
					image.zoom(2f, e.getX(), e.getY());
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event. Returning true keeps the following events of the
				// gesture coming to this listener.
				scaleDetector.onTouchEvent(event);
				detector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Draws the loaded tiles under the screen, and asks for the missing ones, when the reel image
	 * is shown larger than its own size.
	 */
	private void drawTiles(Canvas canvas) {
		Matrix matrix = _imageView.getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);
		// Tiles add detail only when the reel image is drawn magnified. The inverse is needed to
		// find the visible area, so a matrix that cannot be inverted stops here too.
		if (values[Matrix.MSCALE_X] <= 1f || !matrix.invert(_inverse))
			return;
		// Ratio of reel-image pixels to full-resolution pixels: a reel image 1000 wide for a
		// 4000-wide image gives 0.25.
		float baseScale = _imageView.getDrawable().getIntrinsicWidth() / (float) _realWidth;
		_rect.set(0, 0, _imageView.getWidth(), _imageView.getHeight());
		// The view's bounds, mapped back through the inverse, become the visible part in
		// reel-image pixels.
		_inverse.mapRect(_rect);
		// Dividing by baseScale gives full-resolution pixels, and dividing by the tile size gives
		// tile indices. With baseScale 0.25 and tile size 256, a visible left of 128 is 512 real
		// pixels, which is column 2.
		int firstColumn = Math.max(0, (int) (_rect.left / baseScale / _tileSize));
		int firstRow = Math.max(0, (int) (_rect.top / baseScale / _tileSize));
		// Clamped to the last existing tile. A 1000-wide image with 256-pixel tiles has columns 0
		// to 3, since (1000 - 1) / 256 = 3.
		int lastColumn = Math.min((_realWidth - 1) / _tileSize, (int) (_rect.right / baseScale / _tileSize));
		int lastRow = Math.min((_realHeight - 1) / _tileSize, (int) (_rect.bottom / baseScale / _tileSize));
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				// The key is also the tile's file name in the image's folder.
				String key = row + "_" + column;
				Tile tile = _tiles.get(key);
				if (tile == null) {
					tile = new Tile(row, column, _tileFolder + File.separator + key + "." + _tileFormat);
					_tiles.put(key, tile);
					// A newly seen tile is only requested here. It is drawn on a later pass, after
					// onTileLoaded invalidates the view.
					TileLoader.getInstance().load(tile, this);
				} else if (tile.bitmap != null) {
					// _rect can be reused because the visible range is already held as row and
					// column bounds. The tile's full-resolution bounds are trimmed at the right
					// and bottom image edges, scaled to reel pixels, then mapped to the screen by
					// the image matrix.
					_rect.set(column * _tileSize * baseScale, row * _tileSize * baseScale,
							Math.min(_realWidth, (column + 1) * _tileSize) * baseScale, Math.min(_realHeight, (row + 1) * _tileSize) * baseScale);
					matrix.mapRect(_rect);
					canvas.drawBitmap(tile.bitmap, null, _rect, null);
				}
			}
		}
	}

	@Override
	public void onTileLoaded(Tile tile) {
		// The redraw runs drawTiles again, which now paints the new bitmap.
		_imageView.invalidate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Raising the loader's generation makes pending and running loads deliver nothing, so no
		// callback reaches this destroyed activity.
		TileLoader.getInstance().stopAnyTask();
		_tiles.clear();
	}

	@Override
	public void finish() {
		super.finish();
		// The activity closes with a fade-out and no entering animation.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
