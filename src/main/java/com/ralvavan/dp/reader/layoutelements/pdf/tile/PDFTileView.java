/*
 * Renders one PDF page region as a grid of bitmap tiles, keeping a separate grid for each tile
 * zoom level (1, 2 or 4) and drawing a coarser fallback level while tiles of the current level are
 * produced. The host sets the data source, original size, scale and visible rectangle. Each onDraw
 * pass then walks the tiles in range, queues BitmapGenTask jobs on a static single-thread executor
 * and draws whatever bitmaps are ready. A finished job stores its bitmap on the tile and
 * invalidates the view. Tiles of the first zoom level go through a static BitmapCache shared by
 * every instance and are written to disk on a second executor. Because one executor runs every job
 * in order, a marker tile queued after the real tiles reports completion to the listener and
 * starts the fade-in.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.image.tile.Tile;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.os.TaskWait;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class display a pdf, it manage the zoom loading
 */
@SuppressLint("NewApi")
public class PDFTileView extends View implements AnimationMultiple.AnimationMultipleListener, OnEntryRemovedListener {

    // Tag used for logging
    private static final String LOG_TAG = "PDFTileView";

    public static final int IMG_GENERATION_SIZE = 256 + 56;

    /**
     * Tile edge length, in pixels of a tile's own zoom level, passed as tileSize by onDraw and
     * forceLoad.
     */
    public static final int TILE_DISPLAY_SIZE = 256 + 56;

    protected         Handler       _safeHandler          = SafeHandler.getInstance().createHandler();
    /**
     * Shared by all instances and assigned by the first constructor that finds it null; it holds
     * only first-level tiles, keyed by BitmapTile.getId.
     */
    protected static  BitmapCache   _cache;
    private           TileViewLoadListener _listener;

    private int    _tileBackgroundColor = 0;
    private Paint _tileBackgroundPaint = new Paint();

    private Paint _bitmapPaint = new Paint();

    private float _originalViewWidth = 0;
    private float _originalViewHeight = 0;

    private boolean _forceRenderOutsideVisible = false;

    /**
     * Tile level for the current scale, one of 1, 2 or 4 from getTileZoomLevel.
     */
    private float _currentTileZoomLevel;
    /**
     * Level recorded by the first setCurrentScale call; only its tiles go through the cache, and
     * only their bitmaps survive freeMemory.
     */
    private float _firstTileZoom;
    /**
     * Ratio of the original view width to the source rectangle width, set by setOriginalSize; with
     * _currentScale it maps grid pixels to view pixels.
     */
    private float _contentScale;
    private Rect _visibleRect;
    /**
     * Fallback level drawn under the current one until all current tiles are ready; it moves up to
     * the current level once a pass completes.
     */
    private float _startZoom;
    private boolean _fastRender;
    private PdfContainer pdf;

    AtomicBoolean _initialized = new AtomicBoolean(false);
    /**
     * One thread for all instances, so tile jobs, page-size lookups and marker tiles run strictly
     * in the order they were queued.
     */
    protected static final IExecutor _executor = new SingleThreadExecutor();
    /**
     * Marker tile with _lastTile set; its job renders nothing and only signals that the jobs
     * queued before it are done.
     */
    private BitmapTile _lastTile;
    private LEPDFDescription _lePDFDescription;
    private String _uniqueId;
    private String _path;
    private int _pageIndex;
    int priority = Tile.HIGH_PRIORITY;

    boolean _isTileLoadingEnable = true;

    /**
     * One grid per tile zoom level, created lazily by renderTiles.
     */
    protected HashMap<Float, Grid> _map = new HashMap<Float, Grid>();
    protected int _id = idGenerator.incrementAndGet();
    protected float _firstZoom = -1;
    protected static AtomicInteger idGenerator = new AtomicInteger();
    /**
     * When set, the first zoom level is never rendered; onDraw and renderTiles just report
     * completion at that level.
     */
    protected boolean _onlyWhenScaled = false;
    /**
     * Fades the view from alpha 0 to 1 over 300 ms; this class listens for the values and applies
     * each one with setAlpha.
     */
    protected AnimationMultiple _alphaAnim = new AnimationMultiple(0, 1, 300);
    /**
     * Result of the last renderTiles pass for the current level; onDraw uses it to choose between
     * drawing over the fallback and drawing directly.
     */
    protected boolean allDrawn = false;
    protected boolean _invalidateNeeded = false;
    /**
     * Reused by drawTile for every tile, so drawing a tile needs no new rectangle.
     */
    protected Rect _target = new Rect();
    
    /**
     * Posted through the handler by resumeTileWithoutDelay, so loading is re-enabled and the
     * redraw requested on the handler's thread.
     */
    Runnable onResumeTiling = new Runnable() {
        @Override
        public void run() {
            _isTileLoadingEnable = true;
            invalidate();
        }
    };

    /**
     * Releases the memory of tiles above the first level by cancelling their pending jobs and
     * recycling their bitmaps. First-level tiles lose only their pending job and keep their
     * bitmap, which the shared cache may also hold.
     */
    ProcessTile freeMemory = new ProcessTile() {

        @Override
        public void run(BitmapTile tile) {
            if (tile != null) {
                if (tile._genBmp != null) {
                    tile._genBmp.cancel();
                    tile._genBmp = null;
                }
                if (tile._bmp != null && tile._zoom > _firstTileZoom) {
                    tile._bmp.recycle();
                    tile._isLoaded = false;
                    tile._bmp = null;
                }
            }
        }
    };


    /**
     * Drops first-level bitmaps from both the tiles and the shared cache without recycling them.
     */
    ProcessTile unloadTiles = new ProcessTile() {

        @Override
        public void run(BitmapTile tile) {
            if (tile != null && tile._bmp != null && !tile._bmp.isRecycled() && tile._zoom == _firstTileZoom) {
                if (tile._bmp != null) {
                    tile._isLoaded = false;
                    tile._bmp = null;
                }
                _cache.remove(tile.getId());

            }
        }
    };

    /**
     * Cancels and forgets each tile's pending job without touching loaded bitmaps, so tiles that
     * are already drawn stay visible.
     */
    ProcessTile cancelTileLoading = new ProcessTile() {

        @Override
        public void run(BitmapTile tile) {
            if (tile != null && tile._genBmp != null) {
                tile._genBmp.cancel();
                tile._genBmp = null;
            }

        }
    };

    /**
     * Adds the byte count of each live bitmap to _memorySize, which computeMemorySize resets to 0
     * beforehand.
     */
    ProcessTile computeSize = new ProcessTile() {

        @Override
        public void run(BitmapTile tile) {
            if (tile != null && tile._bmp != null && !tile._bmp.isRecycled()) {
                _memorySize += BitmapUtils.getByteCount(tile._bmp);
            }
        }
    };
    private float _currentScale = 1.0f;
    private int _memorySize;
    private Constants.Size _pageSize;

    /**
     * Registers for fade values and sets up an anti-aliased, filtered paint for normal drawing.
     * The shared cache is looked up only while _cache is still null, and later instances reuse it.
     */
    public PDFTileView(Context context) {
        super(context);
        _alphaAnim.addAnimationMultipleListener(this);
        _tileBackgroundPaint.setColor(_tileBackgroundColor);

        _bitmapPaint.setAntiAlias(true);
        _bitmapPaint.setDither(false);
        _bitmapPaint.setFilterBitmap(true);
        if (_cache == null) {
            _cache = BitmapCache.getInstance(context);

        }
        _visibleRect = new Rect();
        _fastRender = false;
        _lastTile = new BitmapTile();
        _lastTile._lastTile = true;

    }

    /**
     * Looks up the tile with column 0, row 0 and zoom 1 in the shared cache, and a miss means a
     * fade is needed. The check runs only above ICE_CREAM_SANDWICH, matching where setAlpha is
     * used for the fade.
     */
    private boolean isAlphaNeeded() {
        boolean alphaNeeded = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BitmapTile t = new BitmapTile();
            t.i = 0;
            t.j = 0;
            t._zoom = 1;
            Bitmap bm = _cache.get(t.getId(), this);
            if (bm == null) {
                alphaNeeded = true;
            } else {
                alphaNeeded = false;
            }
        }
        return alphaNeeded;
    }

    /**
     * Returns the source rectangle from the description, or null when it is missing or empty.
     */
    private RectF computeRect() {
        RectF rect = null;
        if (_lePDFDescription.getSrcRect() != null && !_lePDFDescription.getSrcRect().isEmpty()) {
            rect = Constants.convertToAndroidRect(_lePDFDescription.getSrcRect());
        }
        // Coordinates with left ≤ 1 and right ≤ 1.1 are taken as fractions of the page and scaled
        // by its size, so a right of 0.5 on a 612-wide page becomes 306.
        if (rect != null && rect.left <= 1 && rect.right <= 1.1f) {
            Constants.Size pageSize = getPdfPageSize();
            rect.left *= pageSize.width;
            rect.top *= pageSize.height;
            rect.right *= pageSize.width;
            rect.bottom *= pageSize.height;
        }

        return rect;
    }

    /**
     * Must run before setOriginalSize and drawing, because _srcRect sizes the grids and the
     * content scale. A null rectangle leaves _srcRect unchanged; it starts empty, and while it is
     * empty renderTiles draws nothing.
     */
    public void setDataSource(LEPDFDescription desc) {
        _lePDFDescription = desc;
        _uniqueId = desc.getUniqueID();
        _path = desc.getFileSource().getAbsoluteFilePath();
        _pageIndex = desc.getPageIndex();
        RectF rect = computeRect();
        if (rect != null) {
            if (rect != null) {
                _srcRect.set(rect);
            }
        }
        safeInvalidate();
    }

    /**
     * A color of 0 turns off the per-tile background fill in drawTile.
     */
    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
        _tileBackgroundPaint.setColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private RectF _srcRect = new RectF();

    public Rect getVisibleRect() {
        return _visibleRect;
    }

    /**
     * Copies the values, given in view pixels, so later changes to the caller's object are not
     * seen.
     */
    public void setVisibleRect(Rect visibleRect) {
        _visibleRect.set(visibleRect);
        safeInvalidate();
    }

    /**
     * Combines the fallback level, which is the larger of _startZoom and _firstTileZoom, with the
     * current level. While loading is paused, only ready tiles of the current level are drawn. In
     * fast render the fallback is drawn and loaded, while the current level is only loaded.
     * Otherwise the fallback is drawn under the current level until a pass finds every current
     * tile ready.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At the first level with _onlyWhenScaled set, nothing is drawn and the listener is told
        // about completion at once.
        if (_onlyWhenScaled && _currentTileZoomLevel == _firstTileZoom) {
            performTilesLoaded();
        } else {

            if (!_isTileLoadingEnable) {
                renderTiles(canvas, TILE_DISPLAY_SIZE, _currentTileZoomLevel, _forceRenderOutsideVisible, false, true);
            } else if (_fastRender) {
                allDrawn = renderTiles(canvas, TILE_DISPLAY_SIZE, Math.max(_startZoom, _firstTileZoom), _forceRenderOutsideVisible, true, true);
                // The current level is skipped only when it equals _startZoom and the fallback
                // pass found every tile ready.
                if (_currentTileZoomLevel != _startZoom || !allDrawn) {
                    allDrawn = renderTiles(canvas, TILE_DISPLAY_SIZE, _currentTileZoomLevel, _forceRenderOutsideVisible, true, false);
                }
            } else {
                if (!allDrawn) {
                    renderTiles(canvas, TILE_DISPLAY_SIZE, Math.max(_startZoom, _firstTileZoom), _forceRenderOutsideVisible, true, true);
                    allDrawn = renderTiles(canvas, TILE_DISPLAY_SIZE, _currentTileZoomLevel, _forceRenderOutsideVisible, true, false);
                    // A complete pass asks for another frame, so the next onDraw takes the branch
                    // that draws the current level alone.
                    if (allDrawn) {
                        postInvalidate();
                    }
                } else {
                    allDrawn = renderTiles(canvas, TILE_DISPLAY_SIZE, _currentTileZoomLevel, _forceRenderOutsideVisible, true, true);
                    if (allDrawn) {
                        // The completed level becomes the new fallback, so after a later zoom
                        // change these tiles are drawn under the new ones.
                        _startZoom = _currentTileZoomLevel;
                    } else {
                        // The pass was incomplete, so the fallback level is drawn again after the
                        // partial current level.
                        renderTiles(canvas, TILE_DISPLAY_SIZE, Math.max(_startZoom, _firstTileZoom), _forceRenderOutsideVisible, true, true);

                    }
                }

            }
            if (allDrawn) {
                performTilesLoaded();
            }
        }
    }

    /**
     * Walks the grid of one tile zoom level, queueing jobs for missing tiles when loadTile is set
     * and drawing ready tiles when draw is set. It returns true when every tile in range was
     * already loaded when the pass reached it. A tile first found in the cache during a pass is
     * drawn, but it is counted only on the next pass. The canvas may be null, as in forceLoad,
     * because drawTile checks it.
     */
    private boolean renderTiles(Canvas canvas, int tileSize, float tileZoom, boolean forceRenderOutsideVisible, boolean loadTile, boolean draw) {
        boolean allTilesLoaded = false;
        if (_onlyWhenScaled && tileZoom == _firstTileZoom) {
            allTilesLoaded = true;
        } else {

            if (!_srcRect.isEmpty()) {
                Grid grid = _map.get(tileZoom);
                if (grid == null) {
                    grid = new Grid();
                    _map.put(tileZoom, grid);
                }
                BitmapTile[][] bmpTilesArray = grid._tilesGrid;
                if (bmpTilesArray == null) {
                    grid._scaledWidth = _srcRect.width() * tileZoom;
                    grid._scaledHeight = _srcRect.height() * tileZoom;

                    // Rows and columns are rounded up so the edge tiles cover the remainder. For
                    // example, a 600×800 source at zoom 2 scales to 1200×1600, which gives 6 rows
                    // and 4 columns of 312-pixel tiles.
                    bmpTilesArray = new BitmapTile[(int) (Math.ceil(grid._scaledHeight / (tileSize * 1.0f)))][(int) Math.ceil(grid._scaledWidth / (tileSize * 1.0f))];
                    grid._tilesGrid = bmpTilesArray;
                }

                // Converts grid pixels to view pixels. With scale 1.5, content scale 0.8 and level
                // 2, zoom is 0.6, so a 312-pixel tile covers 187.2 view pixels.
                float zoom = (_currentScale * (_contentScale) / (tileZoom));
                float scaledTile = tileSize * zoom;
                // The visible tile range starts inclusive and ends exclusive, with one extra tile
                // added. A visible span from 400 to 1000 with 187.2-pixel tiles gives columns 2 to
                // 5.
                int startH = (int) (_visibleRect.left / scaledTile);
                int startV = (int) (_visibleRect.top / scaledTile);
                int endH = (int) ((_visibleRect.right / scaledTile) + 1);
                int endV = (int) ((_visibleRect.bottom / scaledTile) + 1);
                int totalTiles = 0;
                int loadedTiles = 0;

                BitmapTile tile;
                for (int j = 0; j < bmpTilesArray.length; j++) {
                    for (int i = 0; i < bmpTilesArray[j].length; i++) {
                        tile = bmpTilesArray[j][i];
                        if (forceRenderOutsideVisible || (i >= startH && i < endH && j >= startV && j < endV)) {
                            if (loadTile && (tile == null || !tile._isLoaded)) {
                                if (tile == null) {
                                    tile = new BitmapTile();
                                    bmpTilesArray[j][i] = tile;
                                    tile.i = i;
                                    tile.j = j;
                                }
                                if (tile._targetRect == null) {
                                    tile._targetRect = new RectF();
                                    tile._targetRect.left = i * tileSize;
                                    tile._targetRect.top = j * tileSize;
                                    // Edge tiles are trimmed to what remains of the scaled page,
                                    // less half a zoom unit. At zoom 2 the fourth column of a
                                    // 1200-wide page starts at 936 and is 263 wide.
                                    tile._targetRect.right = tile._targetRect.left + Math.min(tileSize, Math.abs(grid._scaledWidth - i * tileSize - (0.5f * tileZoom)));
                                    tile._targetRect.bottom = tile._targetRect.top + Math.min(tileSize, Math.abs(grid._scaledHeight - j * tileSize - (0.5f * tileZoom)));
                                    tile._zoom = (tileZoom);
                                }

                                // First-level tiles always check the shared cache first, and the
                                // result replaces whatever bitmap the tile held.
                                if (tile._zoom == _firstTileZoom && ReaderEngineConstants.CACHE_PDF_TILE_ENABLED) {
                                    tile._bmp = _cache.get(tile.getId(), this);

                                }

                                if (tile._bmp == null || tile._bmp.isRecycled()) {

                                    // A non-null _genBmp means a job is already queued, so a tile
                                    // is not queued a second time here.
                                    if (tile._genBmp == null && _isTileLoadingEnable) {
                                        tile._forceRenderOutsideVisible = forceRenderOutsideVisible;
                                        tile._genBmp = new BitmapGenTask(tile);
                                        tile._genBmp.executeOnExecutor(_executor);

                                    }
                                } else {
                                    tile._isLoaded = true;
                                    if (draw) {
                                        drawTile(canvas, tile, scaledTile);

                                    }
                                }

                            } else if (tile != null && tile._isLoaded) {

                                // A loaded tile whose bitmap has been recycled is reset, and it is
                                // queued again when loading is allowed.
                                if (tile._bmp != null && tile._bmp.isRecycled()) {
                                    tile._isLoaded = false;
                                    tile._bmp = null;
                                    if (_isTileLoadingEnable && loadTile) {
                                        tile._forceRenderOutsideVisible = forceRenderOutsideVisible;
                                        tile._genBmp = null;
                                        tile._genBmp = new BitmapGenTask(tile);
                                        tile._genBmp.executeOnExecutor(_executor);
                                    }
                                } else {
                                    if (draw) {
                                        drawTile(canvas, tile, scaledTile);

                                    }
                                    loadedTiles++;
                                }

                            }
                            totalTiles++;
                        } else {
                            // Tiles that left the range lose their pending job and their bitmap,
                            // but only in passes that load.
                            if (tile != null && tile._genBmp != null && loadTile) {
                                tile._genBmp.cancel();
                                tile._genBmp = null;
                                tile._isLoaded = false;
                                // Bitmaps at the first tile zoom are dropped but not recycled,
                                // since the shared cache may still hold them.
                                if (tile._bmp != null && tileZoom > _firstTileZoom) {
                                    tile._bmp.recycle();
                                }
                                tile._bmp = null;

                            }
                        }

                    }

                }
                // totalTiles counts in-range tiles, or every tile when forced; loadedTiles counts
                // those that were already loaded before this pass.
                allTilesLoaded = loadedTiles == totalTiles;
                if (!allTilesLoaded) {
                    // Queue the marker tile so completion is reported once the queued tiles are processed
                    if (tileZoom == _firstTileZoom && !_lastTile._isLoaded) {
                        // The marker's job returns null, so the marker never becomes loaded and
                        // each incomplete first-level pass queues another one.
                        BitmapGenTask gen = new BitmapGenTask(_lastTile);
                        gen.executeOnExecutor(_executor);

                    }
                    closePDF();
                } else {
                    performTilesLoaded();
                }
            }
        }

        return allTilesLoaded;
    }

    /**
     * Maps the tile's column and row to view pixels and clips the last row and column to the
     * view's size; with 187.2-pixel tiles, column 2 starts at 374. In fast render the bitmap is
     * drawn with a null paint, which skips filtering.
     */
    private void drawTile(Canvas canvas, BitmapTile tile, float scaledTile) {
        if (canvas != null) {
            _target.left = (int) (tile.i * scaledTile);
            _target.top = (int) (tile.j * scaledTile);
            _target.right = (int) (tile.i * scaledTile + Math.min(scaledTile, Math.abs(getWidth() - _target.left)));
            _target.bottom = (int) (tile.j * scaledTile + Math.min(scaledTile, Math.abs(getHeight() - _target.top)));
            if (_tileBackgroundColor != 0) {

                canvas.drawRect(_target, _tileBackgroundPaint);
            }

            if (tile._bmp != null && !tile._bmp.isRecycled()) {
                Paint renderPaint = null;
                if (!_fastRender) {
                    renderPaint = _bitmapPaint;
                }
                canvas.drawBitmap(tile._bmp, null, _target, renderPaint);
            }
        }

    }

    /**
     * invalidate must be called on the main thread, so calls from other threads post the request
     * instead.
     */
    public void safeInvalidate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }

    }

    /**
     * Queues jobs for the visible first-level tiles without drawing, then queues closePDF's task
     * behind them. With _onlyWhenScaled set, the listener is told at once, because renderTiles
     * treats that level as complete without queueing anything.
     */
    public void forceLoad() {
        renderTiles(null, TILE_DISPLAY_SIZE, _firstTileZoom, false, true, false);
        closePDF();

        if (_onlyWhenScaled) {

            performTilesLoaded();
        }

    }

    public void resumeTileWithoutDelay() {
        _safeHandler.post(onResumeTiling);
    }

    /**
     * Applies a tile operation to every cell of every grid, including empty cells, so each
     * ProcessTile must accept null.
     */
    private void processTiles(ProcessTile process) {
        Grid grid;
        for (Float key : _map.keySet()) {
            grid = _map.get(key);
            if (grid != null && grid._tilesGrid != null) {
                for (BitmapTile[] tiles : grid._tilesGrid) {
                    for (BitmapTile tile : tiles) {
                        process.run(tile);
                    }
                }
            }
        }
    }

    /**
     * One cell of a grid. i is its column and j its row, _targetRect is its area in pixels of its
     * own zoom level, and _genBmp is its pending job.
     */
    class BitmapTile {

        protected int i;
        protected int j;
        protected RectF _targetRect;
        protected Bitmap _bmp;
        protected boolean _loadingCanceled;
        protected boolean _isLoaded;

        protected float _zoom;
        protected float _currentZoom;
        protected BitmapGenTask _genBmp;

        protected boolean _forceRenderOutsideVisible;
        protected Integer _id;
        protected boolean _lastTile;
        protected String _strId;

        /**
         * Builds the cache key from the view's unique id and a number mixing zoom, column and row.
         * For zoom 2, column 3 and row 1 the number is 2 + 300 + 10000, so the key ends in
         * "_10302".
         */
        public String getId() {
            if (_id == null) {
                StringBuilder idBuilder = new StringBuilder();
                idBuilder.append(_uniqueId).append("_").append((int) _zoom + i * 100 + j * 10000);
                _strId = idBuilder.toString();
            }
            return _strId;
        }

        /**
         * Synchronized so a flag set on one thread is seen on another.
         */
        synchronized void cancelLoading() {
            _loadingCanceled = true;
        }

        synchronized boolean isLoadingCanceled() {
            return _loadingCanceled;
        }

    }

    /**
     * Queues a task carrying the current container on the shared executor; its steps return null
     * and do nothing else, so it runs only after every job queued before it.
     */
    private void closePDF() {
        Task<PdfContainer, String> t = new Task<PdfContainer, String>(pdf) {
            @Override
            public String doInBackground() {
                return null;
            }

            @Override
            public void postExecute(String result) {
            }
        };
        t.executeOnExecutor(_executor);
    }

    /**
     * Produces one tile's bitmap on the shared executor. It checks that the tile still intersects
     * the visible area, tries the memory cache and then the disk cache for first-level tiles, and
     * otherwise renders the region from the page. postExecute stores the bitmap and invalidates,
     * or, for the marker tile, reports completion.
     */
    class BitmapGenTask extends Task<BitmapTile, Bitmap> {

        public BitmapGenTask(BitmapTile data) {
            super(data);
        }

        @Override
        public Bitmap doInBackground() {
            Bitmap bm = null;
            if (!isCancelled() && _data != null && !_data._lastTile) {
                try {
                    RectF visibleRect = new RectF(_visibleRect);
                    // Scales the visible rectangle from view pixels into the tile's zoom space,
                    // the inverse of the zoom used in renderTiles; with scale 1.5, content scale
                    // 0.8 and level 2 the factor is 2 / 1.2 ≈ 1.67.
                    float zoomrect = _data._zoom / (_currentScale * (_contentScale) * 1f);

                    visibleRect.left *= zoomrect;
                    visibleRect.top *= zoomrect;
                    visibleRect.right *= zoomrect;
                    visibleRect.bottom *= zoomrect;

                    if ((_data._forceRenderOutsideVisible || (RectF.intersects(_data._targetRect, visibleRect) && !isCancelled())) && _data._targetRect.width() > 0 && _data._targetRect.height() > 0) {
                        if (_data._zoom == _firstTileZoom && ReaderEngineConstants.CACHE_PDF_TILE_ENABLED) {
                            bm = _cache.get(_data.getId(), PDFTileView.this);
                            if (bm == null) {
                                bm = _cache.getDiskCache(_data.getId());
                                // A disk hit is copied into the memory cache, so the next
                                // renderTiles lookup finds it there.
                                if (bm != null) {
                                    _cache.put(_data.getId(), bm, PDFTileView.this);
                                }
                            }
                        }
                        if (bm == null) {
                            PdfContainer.getInstance().open(_path);
                            // The offsets combine the tile's position with the source rectangle's
                            // origin at this zoom, negated. A tile at 312 with a source left of 50
                            // at zoom 2 gives x = -412.
                            int x = (int) (-_data._targetRect.left - (_data._zoom * _srcRect.left));
                            int y = (int) (-_data._targetRect.top - (_data._zoom * _srcRect.top));
                            int width = (int) _data._targetRect.width();
                            int height = (int) _data._targetRect.height();
                            if (width > 0 && height > 0 && _pageIndex > -1) {
                                bm = PdfContainer.getInstance().getPageBitmap(_pageIndex, x, y, width, height, (_data._zoom), (_data._zoom));
                            }
                            // Rendered first-level bitmaps go into the memory cache at once and to
                            // disk on a separate executor, so disk writes do not hold up the tile
                            // executor.
                            if (_data._zoom == _firstTileZoom && ReaderEngineConstants.CACHE_PDF_TILE_ENABLED) {
                                final String id = _data.getId();
                                _cache.put(id, bm, PDFTileView.this);
                                Task<Bitmap, Object> t = new Task<Bitmap, Object>(bm) {
                                    @Override
                                    public void postExecute(Object result) {

                                    }

                                    @Override
                                    public Object doInBackground() {
                                        try {
                                            // Locking the cache keeps other writers that lock it
                                            // from slipping in between the check and the write.
                                            synchronized (_cache) {
                                                if (!_cache.containsKeyDisk(id)) {
                                                    _cache.putDisk(id, _data);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                };
                                t.executeOnExecutor(_asyncDiskCacheExecutor);
                            }
                        }
                    }
                } catch (OutOfMemoryError ex) {
                    // On out of memory, the shared cache used by all views is cleared, and the job
                    // returns whatever bitmap it had obtained before the error.
                    _cache.clear();
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return bm;
        }

        @Override
        public void postExecute(Bitmap result) {
            if (result != null) {
                _data._bmp = result;
                _data._isLoaded = true;
                invalidate();
            } else if (_data != null) {
                _data._isLoaded = false;
                _data._genBmp = null;
                // The marker arriving here means every job queued before it has finished; the
                // listener is notified, and the view fades in if it is still fully transparent.
                if (_data._lastTile) {
                    performTilesLoaded();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && !_alphaAnim.isAnimationRunning() && getAlpha() == 0) {
                        _alphaAnim.startAnimation();
                    }
                }
            }
        }

    }

    /**
     * Tile array for one zoom level, plus the page size scaled to that level, which decides the
     * array's shape.
     */
    class Grid {
        protected BitmapTile[][] _tilesGrid;
        protected float _zoom;
        protected float _scaledWidth;
        protected float _scaledHeight;
    }

    public void unbindAllResources() {
    }

    /**
     * Separate single thread for disk writes, shared by all instances, which keeps file output off
     * the rendering executor.
     */
    static IExecutor _asyncDiskCacheExecutor = new SingleThreadExecutor();

    /**
     * The content scale is the original width over the source width, for example 480 / 600 = 0.8.
     * It stays unchanged when either size is 0 or negative.
     */
    public void setOriginalSize(float originalViewWidth, float originalViewHeight) {
        _originalViewWidth = originalViewWidth;
        _originalViewHeight = originalViewHeight;
        if (_originalViewWidth > 0 && _originalViewHeight > 0) {
            _contentScale = (_originalViewWidth) / (_srcRect.width() * 1f);
        }
    }

    public void setOnTilesLoadedListener(TileViewLoadListener listener) {
        _listener = listener;

    }

    /**
     * Called from onDraw, renderTiles, forceLoad and the marker's completion, so the listener can
     * hear about the same load more than once.
     */
    public void performTilesLoaded() {
        if (_listener != null) {
            _listener.onTilesLoaded(this);
        }
    }

    /**
     * Maps a scale to a tile level: up to the threshold gives 1, up to 2 gives 2, and above 2
     * gives 4. The threshold is 1.2, or 1 with _onlyWhenScaled, so a scale of 1.1 gives level 1
     * normally but level 2 when only scaled tiles are shown.
     */
    private int getTileZoomLevel(float zoom) {
        int result = 1;
        float firstZoomLevel = _onlyWhenScaled ? 1f : 1.2f;
        if (zoom > firstZoomLevel && zoom <= 2) {
            result = 2;
        } else if (zoom > 2) {
            result = 4;
        }
        return result;
    }

    public void enableFastRender(boolean enable) {
        _fastRender = enable;
        onEndScroll();
        safeInvalidate();
    }

    public void forceRenderOutside(boolean animated) {
        _forceRenderOutsideVisible = animated;
    }

    /**
     * While loading is paused, onDraw draws the ready tiles of the current level and queues
     * nothing; resumeTileWithoutDelay turns loading back on.
     */
    public void pauseTileLoading() {
        _isTileLoadingEnable = false;
        processTiles(cancelTileLoading);
    }

    public void setOnlyWhenScaled(boolean b) {
        _onlyWhenScaled = b;
    }

    public void onEndScroll() {

    }

    public void unload() {
        processTiles(freeMemory);

    }

    public void cancelAllLoadings() {
        processTiles(cancelTileLoading);
    }

    /**
     * The first call fixes _firstTileZoom and _startZoom, since both start at 0; later calls only
     * move the current level.
     */
    public void setCurrentScale(float scale) {
        _currentScale = scale;
        _currentTileZoomLevel = getTileZoomLevel(_currentScale);
        if (_firstTileZoom == 0) {
            _firstTileZoom = _currentTileZoomLevel;
            _startZoom = _firstTileZoom;
        }
    }

    public interface ProcessTile {
        public void run(BitmapTile tile);

    }

    public interface TileViewLoadListener {
        public void onTilesLoaded(PDFTileView tileView);

    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // Applies the fade value as alpha above ICE_CREAM_SANDWICH, matching the checks that start
        // the fade.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setAlpha(values[0]);
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
    }

    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
        // Only evictions are logged; other removals are silent.
        if (evicted) {
            Log.e(LOG_TAG, "LEPDF " + "onEntryRemoved" + " " + _path);
        }
    }

    public void invalidateIfNeeded() {
        // Posts a redraw whatever the flag's value, then leaves the flag cleared.
        _invalidateNeeded = false;
        postInvalidate();
    }

    /**
     * Returns the summed byte counts of all live tile bitmaps in every grid.
     */
    public int computeMemorySize() {
        _memorySize = 0;
        processTiles(computeSize);
        return _memorySize;

    }

    /**
     * Returns the size stored on the description, measuring it and storing it there the first time
     * it is needed. The page is opened and measured on the shared executor, and the size that call
     * returns is used directly. A missing source rectangle, a negative page index or a rectangle
     * of zero size yields a 0×0 size, which is also stored so the page is not measured again.
     */
    public Constants.Size getPdfPageSize() {
        _pageSize = _lePDFDescription.getPdfPageSize();
        if (_pageSize == null && _lePDFDescription != null) {
            if (_lePDFDescription != null && _lePDFDescription.getSrcRect() != null && _lePDFDescription.getPageIndex() >= 0 && _lePDFDescription.getSrcRect().size.width > 0 && _lePDFDescription.getSrcRect().size.height > 0) {

                TaskWait<LEPDFDescription, Constants.Size> t = new TaskWait<LEPDFDescription, Constants.Size>(_lePDFDescription) {
                    @Override
                    public Constants.Size doInBackground() {
                        Constants.Size pageSize = null;
                        try {
                            PdfContainer.getInstance().open(_data.getFileSource().getAbsoluteFilePath());
                            int pages = PdfContainer.getInstance().CountPages();
                            if (pages > 0) {
                                pageSize = PdfContainer.getInstance().GetPageSize(_data.getPageIndex());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return pageSize;
                    }
                };
               _pageSize = t.executeOnExecutorWait(_executor);
               // A page that can't be opened or measured gets a zero size too.
               if (_pageSize == null) {
                   _pageSize = new Constants.Size(0, 0);
               }
            } else {
                _pageSize = new Constants.Size(0, 0);
            }
            _lePDFDescription.setPdfPageSize(_pageSize);
        }
        return _pageSize;
    }
}
