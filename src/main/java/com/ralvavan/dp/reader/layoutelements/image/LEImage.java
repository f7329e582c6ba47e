/*
 * Shows one image as an Android layout element in one of three views fixed at construction: an
 * animated Ken Burns view, a pan-zoom view or a plain ImageView, with an optional caption bar on
 * top. onPreload works out the image path from the element description, decodes it through a
 * static bitmap cache shared by all instances and keyed by the MD5 of the path, and sets it on the
 * view from the UI thread. When the cache evicts an entry it calls onEntryRemoved, which may clear
 * the view and flag it so that a later onLoad decodes it again on a shared single-thread executor;
 * onPause cancels that pending reload. The other lifecycle hooks start, stop and reset the Ken
 * Burns animation and the pan-zoom state, and the fullscreen methods start full-screen activities
 * with the resolved path and pan-zoom extras.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.IOException;

/**
 * Image Layout Element.
 * <p/>
 * The image is displayed either with a Ken Burns effect, with pan and zoom,
 * or as a plain background image, depending on its {@link LEImageType}.
 */
public class LEImage extends LayoutElement<LEImageDescription> implements OnEntryRemovedListener {

    /**
     * The three display modes. buildUI, getImageView and most lifecycle hooks branch on this value
     * to reach the single view that was built.
     */
    public enum LEImageType {
        KenBurns, PanZoom, Background
    }

    /**
     * Background decode used only by setFactorScale when loading is deferred until the element is
     * scaled up.
     */
    private class LoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Reads the _imagePath field when the task runs, so it uses the path that onPreload
            // resolved most recently.
            return bitmapWithPath(_imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // releaseBitmap() may have reset _isLoaded while the decode was running, so a late result is
            // dropped. Only the Background type applies the result here.
            if (_isLoaded) {
                if (_behaviorType == LEImageType.Background) {
                    _imageView.setImageBitmap(result);
                }
            }
        }

    }

    /**
     * Created by the first constructor and then shared by every instance. Each get and put passes
     * the calling element as listener, so evicting its entry calls back onEntryRemoved on that
     * element.
     */
    private static BitmapCache _cache = null;

    protected String _uniqueId = "";

    private LEImageType _behaviorType;

    private KenBurnsImageView _imageViewKenBurns;
    private PanZoomImageViewEventWell _imageViewSimple;
    private ImageView _imageView;

    private TextView _captionView;

    /**
     * Used by onEntryRemoved to post the view clearing when the eviction callback arrives off the
     * main thread.
     */
    private Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Passed to the Ken Burns view on every onStart and by autoStartKenburns. When false, onStart
     * does not start the animation.
     */
    private boolean _kenBurnsAutoStart;
    /**
     * Set through enableKenBurns. onPreload applies Ken Burns parameters, and uses the amplitude
     * fallback, only while this is true.
     */
    private boolean _isActivatedKenBurns;
    /**
     * True once a load has been started or applied, and reset by releaseBitmap. setFactorScale
     * reads it to avoid starting a second decode, and LoaderAsyncTask reads it to drop a result
     * that arrives after a release.
     */
    private boolean _isLoaded;
    /**
     * When true, onPreload decodes nothing and setFactorScale loads and releases the bitmap as the
     * scale crosses 1.
     */
    private boolean _isLoadOnlyAfterScale;

    /**
     * Records whether the color filter is applied, so repeated enable or disable calls do nothing.
     */
    private boolean _enableFilterColor;

    /**
     * When true, onPreload prefers the full file source to the thumbnail.
     */
    private boolean _isBestQualityKept;

    private LEImageEventWellListener _eventWell;

    /**
     * The type decides which one of the three image-view fields is built. The other two stay null
     * for the life of the element, so getters for another type return null.
     */
    public LEImage(Context context, LEImageType type) {
        super(context);

        _uniqueId = "";

        _behaviorType = type;

        _kenBurnsAutoStart = true;
        _isActivatedKenBurns = true;
        _isLoaded = false;
        _isLoadOnlyAfterScale = false;

        _enableFilterColor = false;

        _isBestQualityKept = false;

        _eventWell = new LEImageEventWellListener(this);

        // The first instance's context is used to get the shared cache. Later instances reuse it.
        if (LEImage._cache == null)
            LEImage._cache = BitmapCache.getInstance(context);

        // A ViewGroup skips drawing itself by default. Clearing this flag lets invalidate() from
        // the color-filter methods redraw this element.
        setWillNotDraw(false);

        // Must follow the assignment of _behaviorType, because buildUI picks the view from it.
        buildUI();
    }

    /**
     * Defaults to the Ken Burns view.
     */
    public LEImage(Context context) {
        this(context, LEImageType.KenBurns);
    }

    /**
     * Builds a 25dp caption bar, hidden until onPreload finds a caption, plus the image view for
     * the type.
     */
    protected void buildUI() {

        _captionView = new TextView(getContext());
        _captionView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 25), Gravity.BOTTOM));
        _captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        _captionView.setPadding(Pixels.convertDipsToPixels(getContext(), 8), 0, Pixels.convertDipsToPixels(getContext(), 8), 0);
        _captionView.setGravity(Gravity.CENTER);
        _captionView.setTextSize(14);
        _captionView.setSingleLine();
        _captionView.setEllipsize(TextUtils.TruncateAt.END);
        _captionView.setTextColor(Color.WHITE);
        _captionView.setVisibility(View.GONE);

        // Every image builder inserts at index 0, so the image sits beneath the caption that is
        // added afterwards.
        if (_behaviorType == LEImageType.KenBurns) {
            buildImageViewWithKenBurns();
        } else if (_behaviorType == LEImageType.PanZoom) {
            buildImageViewSimple();
        } else {
            buildImageView();
        }

        // Added last, so the caption is drawn above the image.
        addView(_captionView);
    }

    /**
     * All three builders create a view that fills the parent with FIT_CENTER, differing only in
     * the view class and the field it is stored in.
     */
    protected void buildImageViewWithKenBurns() {
        this._imageViewKenBurns = new KenBurnsImageView(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this._imageViewKenBurns.setLayoutParams(paramsImageView);
        this._imageViewKenBurns.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageViewKenBurns, 0);
    }

    protected void buildImageViewSimple() {
        this._imageViewSimple = new PanZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this._imageViewSimple.setLayoutParams(paramsImageView);
        this._imageViewSimple.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageViewSimple, 0);
    }

    protected void buildImageView() {
        this._imageView = new ImageView(getContext());
        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this._imageView.setLayoutParams(paramsImageView);
        this._imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageView, 0);
    }

    public boolean isBestQualityKept() {
        return _isBestQualityKept;
    }

    /**
     * onPreload reads this while choosing the image source, so it must be set before onPreload to
     * take effect.
     */
    public void setBestQualityKept(boolean isBestQualityKept) {
        this._isBestQualityKept = isBestQualityKept;
    }

    /**
     * Null unless the element was built with the PanZoom type.
     */
    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return _imageViewSimple;
    }

    /**
     * Null unless the element was built with the KenBurns type.
     */
    public KenBurnsImageView getKenBurnsImageView() {
        return _imageViewKenBurns;
    }

    /**
     * Must be set before onPreload. Otherwise onPreload has already decoded the bitmap.
     */
    public void setLoadOnlyAfterScale(boolean loadAfterScale) {
        this._isLoadOnlyAfterScale = loadAfterScale;
    }

    /**
     * With deferred loading, a scale above 1 starts one background decode and a scale of 1 or less
     * releases the bitmap. _isLoaded is set before execute, so calls at 1.5 and then 2.0 start
     * only one task. A later call at 0.8 resets the flag, so a following call at 1.2 loads again.
     * The check reads _scale after the superclass call.
     */
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if (_isLoadOnlyAfterScale) {

            if (_scale > 1 && _isLoaded == false) {
                _isLoaded = true;
                new LoaderAsyncTask().execute();
            } else if (_scale <= 1.0) {
                releaseBitmap();
            }

        }

    }

    /**
     * Default decode with a 2048 size limit and one retry allowed.
     */
    protected Bitmap bitmapWithPath(String path) {
        return this.bitmapWithPath(path, true, 2048);
    }

    /**
     * Looks up the MD5 of the path in the shared cache and decodes only on a miss or a recycled
     * bitmap. A new non-null bitmap is cached with this element as listener. On an IOException the
     * stack trace is printed and nothing new is cached. On OutOfMemoryError the whole cache is
     * cleared and the call repeats once at size 512 with retry false, so the recursion is at most
     * one level deep.
     */
    protected Bitmap bitmapWithPath(String path, boolean retry, int imageSize) {

        String hashPath = MD5.getHashString(path);

        Bitmap bmp = _cache.get(hashPath, this);
        if (bmp == null || bmp.isRecycled()) {
            try {
                try {
                    bmp = BitmapUtils.getOptimizedBitmap(path, imageSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp != null) {
                    _cache.put(hashPath, bmp, this);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Clears the cache shared by all elements, not only this one's entry, to free as
                // much memory as possible before the smaller retry.
                _cache.clear();
                // Retry once with a smaller size after freeing the cache
                if (retry)
                    bmp = bitmapWithPath(path, false, 512);
            }
        }
        return bmp;
    }

    /**
     * Prepare the current layout element in readiness to be displayed: sets
     * up the Ken Burns parameters and the caption, resolves the image path
     * and, unless loading is deferred until scaling, decodes the bitmap and
     * sets it on the UI thread.
     * <p/>
     * The bitmap is decoded on the calling thread and applied through
     * {@link SafeHandler#postAndWait(Runnable)}.
     */
    @Override
    public void onPreload() {
        // May be null. Each later use checks it first.
        final LEImageDescription.KenBurnsDescription kenBurnsDesc = _layoutElementDescription.getKenBurnsDescription();

        _uniqueId = _layoutElementDescription.getUniqueID();

        // Ken Burns parameters are applied only when the type, the description and the activation
        // flag all allow it.
        if (_behaviorType == LEImageType.KenBurns && kenBurnsDesc != null && _isActivatedKenBurns) {

            if (_layoutElementDescription.getRelativeContentRect() != null) {
                _imageViewKenBurns.setRelativeContentRect(_layoutElementDescription.getRelativeContentRect());
            }

            _imageViewKenBurns.setCurve(kenBurnsDesc.getKenBurnsCurve());
            _imageViewKenBurns.setFitMode(kenBurnsDesc.getKenBurnsMode());
            _imageViewKenBurns.setDelay(kenBurnsDesc.getKenBurnsDelay());
            _imageViewKenBurns.setDuration(kenBurnsDesc.getKenBurnsDuration());
        }

        //CAPTION
        if (_layoutElementDescription.isShowedCaption() && !_layoutElementDescription.getCaption().contentEquals("")) {
            _captionView.setText(_layoutElementDescription.getCaption());
            _captionView.setVisibility(View.VISIBLE);
        } else {
            _captionView.setText("");
            _captionView.setVisibility(View.GONE);
        }

        // Cleared so that a path from an earlier preload is not reused. The empty check further
        // down treats "" as not yet resolved.
        _imagePath = "";

        // A transparent element loads no image, and _imagePath stays empty.
        if (_layoutElementDescription.isTransparentInLayout()) {
            setBackgroundColor(Color.TRANSPARENT);
            this.getImageView().setImageBitmap(null);
        } else {

            FileSource imageSource = null;

            // By default the order is: thumbnail, then the pan-zoom reel image or the full file
            // source, then a File source built from getFilePath when that file exists. With best
            // quality kept, the order is the file source, then the thumbnail.
            if (!_isBestQualityKept) {
                imageSource = _layoutElementDescription.getThumbSource();

                if (imageSource == null) {
                    if (_layoutElementDescription.isPanZoom()) {
                        _imagePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                        // A pan-zoom reel is a folder holding an image named after the folder. For
                        // example "/a/reel/" or "/a/reel" with format "jpg" gives "/a/reel/reel.jpg".
                        _imagePath = new File(_imagePath, new File(_imagePath).getName() + "." + _layoutElementDescription.getPZReelImageFormat()).getPath();
                    } else {
                        imageSource = _layoutElementDescription.getFileSource();
                    }

                    // For pan-zoom, imageSource is still null here, so this fallback may also run.
                    // The reel path already set in _imagePath still wins at the empty check below.
                    if (imageSource == null && _layoutElementDescription.getFileName() != null) {
                        File imageFile = new File(_layoutElementDescription.getFilePath());
                        if (imageFile.exists()) {
                            imageSource = new FileSource();
                            imageSource.setRelativePath(imageFile.getName());
                            imageSource.setAbsoluteFilePath(imageFile.getParent() + File.separator + imageFile.getName());
                            imageSource.setType(Constants.FileSourceType.File);
                        }
                    }
                }
            } else {
                imageSource = _layoutElementDescription.getFileSource();
                if (imageSource == null)
                    imageSource = _layoutElementDescription.getThumbSource();
            }

            // A path already built for the pan-zoom reel takes precedence over imageSource.
            if (_imagePath.equals("") && imageSource != null)
                _imagePath = imageSource.getAbsoluteFilePath();

            // Only the KenBurns and PanZoom types load here. A Background image gets a bitmap only
            // through setFactorScale, onLoad or setImageBitmap.
            if (!StringUtils.isNullOrEmpty(_imagePath)) {

                if (_behaviorType == LEImageType.KenBurns) {
                    // Marked loaded before decoding, even if the decode then yields null.
                    if (_isLoadOnlyAfterScale == false) {
                        _isLoaded = true;
                        try {
                            final Bitmap bmp = bitmapWithPath(_imagePath);
                            if (bmp != null) {

                                // Runs on the UI thread. It sets the bitmap, marks the content
                                // Loaded, then picks the Ken Burns motion: absolute start and end
                                // frames first, else relative frames, else an amplitude above 0
                                // when Ken Burns is activated. If none apply, no motion is set.
                                Runnable setBitmapRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            _imageViewKenBurns.setImageBitmap(bmp);
                                            setLoadContentState(Status.LoadState.Loaded);

                                            if (kenBurnsDesc != null) {
                                                if (kenBurnsDesc.getKenBurnsStartFrame() != null && kenBurnsDesc.getKenBurnsEndFrame() != null) {
                                                    _imageViewKenBurns.initWithStartEndFrames(kenBurnsDesc.getKenBurnsStartFrame(), kenBurnsDesc.getKenBurnsEndFrame());
                                                } else if (kenBurnsDesc.getKenBurnsRelStartFrame() != null && kenBurnsDesc.getKenBurnsRelEndFrame() != null) {
                                                    _imageViewKenBurns.initWithStartEndRelativeFrames(kenBurnsDesc.getKenBurnsRelStartFrame(), kenBurnsDesc.getKenBurnsRelEndFrame(), true);
                                                } else if (kenBurnsDesc.getKenBurnsAmplitude() > 0 && _isActivatedKenBurns == true) {
                                                    _imageViewKenBurns.initWithAmplitude(kenBurnsDesc.getKenBurnsAmplitude());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                };

                                // The view and frame setup go through the UI thread, while the
                                // decode above stays on the preloading thread.
                                com.ralvavan.utils.SafeHandler.getInstance().postAndWait(setBitmapRunnable);

                            }
                        } catch (Exception e) {
                            Log.e("LEImage", "Error with decodeFile.");
                            e.printStackTrace();
                        }
                    }

                } else if (_behaviorType == LEImageType.PanZoom) {
                    // Same pattern as the Ken Burns branch, except that _isLoaded is set only
                    // inside the runnable.
                    if (_isLoadOnlyAfterScale == false) {
                        final Bitmap bmp = bitmapWithPath(_imagePath);
                        if (bmp != null) {
                            Runnable setBitmapRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Checked again on the UI thread, so a switch to deferred
                                        // loading between the decode and this run drops the
                                        // bitmap.
                                        if (_isLoadOnlyAfterScale == false) {
                                            _isLoaded = true;
                                            try {
                                                _imageViewSimple.setImageBitmap(bmp);
                                                setLoadContentState(Status.LoadState.Loaded);
                                            } catch (Exception e) {
                                                Log.e("LEImage", "Error with decodeFile.");
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            com.ralvavan.utils.SafeHandler.getInstance().postAndWait(setBitmapRunnable);
                        }
                    }
                }

            }
        }

    }

    /**
     * Defines a static FIFO Queue for all LEImage tasks that need to be
     * executed. A new task is only executed when the previous one has finished.
     */
    private static SingleThreadExecutor sExecutor = new SingleThreadExecutor();

    /**
     * Boolean that indicates if the the bitmap has been removed because of low
     * memory.
     */
    protected boolean _bitmapRemoved = false;

    /**
     * Instance of the BitmapLoaderAsync responsible of the bitmap load.
     */
    private BitmapLoaderAsync _bitmapLoaderAsync = null;

    /**
     * Path to the bitmap.
     */
    protected String _imagePath = "";

    Task<Bitmap, Object> t;

    /**
     * Reloads the bitmap in the background if it has been removed from the
     * cache.
     */
    @Override
    public void onLoad() {

        // Reloads only after an eviction has cleared the view, and only when no reload is already
        // pending, so repeated onLoad calls queue at most one task.
        if (_bitmapRemoved && _bitmapLoaderAsync == null) {

            setLoadContentState(Status.LoadState.Loading);

            // The task ignores its constructor argument and reads _imagePath when it runs.
            _bitmapLoaderAsync = new BitmapLoaderAsync(_imagePath);
            // The static executor runs reloads from all LEImage instances one at a time in FIFO
            // order.
            _bitmapLoaderAsync.executeOnExecutor(sExecutor);

        }
    }

    /**
     * Pushes the stored auto-start flag to the view on each start. The delayed animation starts
     * only when auto-start is on and the view reports it is ready.
     */
    @Override
    public void onStart() {
        if (isKenBurnsActivated() == true) {
            _imageViewKenBurns.setAutoStart(_kenBurnsAutoStart);

            if (_kenBurnsAutoStart && isKenBurnsReady()) {
                _imageViewKenBurns.startDelayedAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        // isKenBurnsActivated guards against the null view of other types before the view is
        // dereferenced.
        if (isKenBurnsActivated() == true && _imageViewKenBurns.isAnimationRunning()) {
            _imageViewKenBurns.stopAnimationWithCurrent();
        }

        // Stops a pending reload so that paused elements do not decode in the background; the
        // next onLoad() starts it again.
        if (_bitmapLoaderAsync != null) {
            _bitmapLoaderAsync.cancel();
            _bitmapLoaderAsync = null;
        }
    }

    /**
     * Resets the animation and pan-zoom state but keeps the bitmap; only onDestroy releases it.
     */
    @Override
    public void onUnload() {
        if (isKenBurnsActivated() == true) {
            _imageViewKenBurns.reinit();
        }

        if (_behaviorType == LEImageType.PanZoom)
            _imageViewSimple.resetPanZoom();
    }

    /**
     * Releasing marks the element unloaded and may drop its cache entry, as releaseBitmap
     * describes.
     */
    @Override
    public void onDestroy() {
        releaseBitmap();
    }

    /**
     * Ignored for other types. The stored flag is also applied again on the next onStart.
     */
    public void autoStartKenburns(boolean autoStart) {
        if (_behaviorType == LEImageType.KenBurns) {
            _kenBurnsAutoStart = autoStart;
            _imageViewKenBurns.setAutoStart(autoStart);
        }
    }

    /**
     * Does nothing unless the type is KenBurns, the only type with a Ken Burns view.
     */
    public void startAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startAnimation();
        }
    }

    public void startDelayedAnimationKenburns() {
        if (_behaviorType == LEImageType.KenBurns) {
            _imageViewKenBurns.startDelayedAnimation();
        }
    }

    /**
     * Returns the single view built for the type. Every caller relies on this being non-null for
     * the constructed type.
     */
    protected ImageView getImageView() {
        ImageView currentImgView;
        if (_behaviorType == LEImageType.KenBurns) {
            currentImgView = _imageViewKenBurns;
        } else if (_behaviorType == LEImageType.PanZoom) {
            currentImgView = _imageViewSimple;
        } else {
            currentImgView = _imageView;
        }

        return currentImgView;
    }

    /**
     * Both checks are needed so that callers can dereference _imageViewKenBurns after a true
     * result.
     */
    public boolean isKenBurnsActivated() {
        return _imageViewKenBurns != null && _behaviorType == LEImageType.KenBurns;
    }

    /**
     * Dereferences the Ken Burns view directly. onStart calls it only after isKenBurnsActivated
     * returns true.
     */
    public boolean isKenBurnsReady() {
        return _imageViewKenBurns.isKenBurnsReady();
    }


    /**
     * Applies a fixed color with SRC_ATOP to the Ken Burns drawable if present, otherwise to the
     * pan-zoom drawable. The plain ImageView of the Background type is never filtered. The flag is
     * set even when no drawable was filtered.
     */
    public void enableColorFilter() {

        if (!_enableFilterColor) {
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null)
                _imageViewKenBurns.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null)
                _imageViewSimple.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

            _enableFilterColor = true;
            invalidate();
        }
    }

    /**
     * Mirrors enableColorFilter: removes the filter from the first drawable found and clears the
     * flag.
     */
    public void disableColorFilter() {

        if (_enableFilterColor) {
            if (_imageViewKenBurns != null && _imageViewKenBurns.getDrawable() != null)
                _imageViewKenBurns.getDrawable().setColorFilter(null);
            else if (_imageViewSimple != null && _imageViewSimple.getDrawable() != null)
                _imageViewSimple.getDrawable().setColorFilter(null);

            _enableFilterColor = false;
            invalidate();
        }
    }

    /**
     * Resetting _isLoaded lets setFactorScale load again and makes a running LoaderAsyncTask drop
     * its result. The cache entry is removed only when the cache is near its limit; otherwise the
     * bitmap stays cached for a quick reload.
     */
    private void releaseBitmap() {
        _isLoaded = false;

        if (_cache.isNearLimit()) {
            _cache.remove(MD5.getHashString(_imagePath));
        }
    }


    /**
     * Sets the bitmap on whichever view the type built.
     */
    public void setImageBitmap(Bitmap bmp) {
        getImageView().setImageBitmap(bmp);
    }

    /**
     * Changes to the visible rectangle are ignored by this element.
     */
    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    /**
     * Notifies OnLEImageFullScreenListener listeners first, then opens LEImageFullScreenActivity
     * on the best-quality path. The context must be an Activity, because it is cast to start the
     * activity and override the transition.
     */
    public void runFullscreenMode() {

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImageFullScreenListener>(OnLEImageFullScreenListener.class) {

            @Override
            public void dispatch(OnLEImageFullScreenListener listener) {
                listener.onLEImageFullScreen(LEImage.this);
            }

        });

        String imageQualityPath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
        String imgName = _layoutElementDescription.getFileName();
        boolean isPanZoomed = _layoutElementDescription.isPanZoom();
        boolean isUsingTiles = false;
        // Pan-zoom images default to tiled mode. A path that is a regular file switches back to
        // the standard full-screen image.
        if (isPanZoomed) {
            isUsingTiles = true;
            File imageFile = new File(imageQualityPath);
            // check if the image path is a directory/reel folder
            if (imageFile.exists() && imageFile.isFile()) {
                // Will use standard full screen image mode
                isUsingTiles = false;
            } else {
                // reel folder with image_name.jpg or the format
                String slashORNot = "/";
                // Avoids a double slash when the reel folder path already ends with one.
                if (imageQualityPath.endsWith("/")) {
                    slashORNot = "";
                }
                String testPath = imageQualityPath + slashORNot + imgName;
                File img = new File(testPath);
                if (img.exists()) {
                    imageQualityPath = testPath;
                } else {
                    // reel folder with img_folder_extract_name.[jpg|png]
                    String[] folder = imageQualityPath.split("/");
                    // Example: "/a/reel/" splits into "", "a", "reel" (Java drops trailing empty
                    // strings), so with format "jpg" the path becomes "/a/reel/reel.jpg". This
                    // fallback is used when folder plus file name does not exist.
                    imageQualityPath = imageQualityPath + slashORNot + folder[folder.length - 1] + "." + _layoutElementDescription.getPZReelImageFormat();
                }
            }
        }

        // Dereferenced below for the real width and height extras, so the description must supply
        // it.
        Rect pzRealSize = _layoutElementDescription.getPZSizeToApply();

        Intent intent = new Intent(getContext(), LEImageFullScreenActivity.class);
        intent.putExtra("ImagePath", imageQualityPath);
        intent.putExtra("ImageCaption", _layoutElementDescription.getFullScreenCaption());
        intent.putExtra("bckColor", _layoutElementDescription.getCellBackgroundColor());
        intent.putExtra("usingTiles", isUsingTiles);
        intent.putExtra("panZoom", isPanZoomed);
        intent.putExtra("tileSize", _layoutElementDescription.getPZTileWidth());
        intent.putExtra("imageFormat", _layoutElementDescription.getPZReelImageFormat());
        intent.putExtra("imgRealWidth", pzRealSize.width());
        intent.putExtra("imgRealH", pzRealSize.height());

        ((Activity) getContext()).startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }


    /**
     * Rebuilds the 25dp bottom caption parameters. A value of -1 leaves no bottom margin; any
     * other value lifts the bar by that many pixels.
     */
    public void setOffsetForCaption(int heightBottomBar) {

        FrameLayout.LayoutParams paramsCaptionView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 25), Gravity.BOTTOM);
        if (heightBottomBar != -1) {
            paramsCaptionView.bottomMargin = heightBottomBar;
        }

        this._captionView.setLayoutParams(paramsCaptionView);
    }

    /***
     * Specify if the image must be displayed using the Ken Burns effect. Must
     * be called before the onPreLoad() method.
     *
     * @param enable true to use the Ken Burns effect
     */
    public void enableKenBurns(boolean enable) {
        // onPreload reads this flag when it sets up the Ken Burns parameters and the amplitude
        // fallback.
        _isActivatedKenBurns = enable;
    }

    /**
     * Reload task used by onLoad after an eviction. postExecute clears _bitmapLoaderAsync, so a
     * later eviction can schedule another reload.
     */
    private class BitmapLoaderAsync extends Task<String, Bitmap> {

        public BitmapLoaderAsync(String data) {
            super(data);
        }

        @Override
        public Bitmap doInBackground() {

            Bitmap result = null;

            // A task cancelled by onPause before it runs skips the decode and returns null.
            if (!isCancelled()) {
                result = LEImage.this.bitmapWithPath(_imagePath);
            }

            return result;
        }

        @Override
        public void postExecute(Bitmap result) {

            Log.i("Debug", "LEImage Image Loaded!!!!!!");

            // The result may be null after a cancel or a failed decode. The view is still updated
            // and the state set to Loaded.
            getImageView().setImageBitmap(result);
            setLoadContentState(Status.LoadState.Loaded);
            _bitmapRemoved = false;
            _bitmapLoaderAsync = null;
        }

    }

    /**
     * Opens the images-collection activity at index 0 for the given description. c must be an
     * Activity, because it is cast to override the transition.
     */
    public static void runActionFullscreen(Context c, LayoutElementDescription leDescription) {
        Intent intent = new Intent(c, LEImagesCollectionFullScreenActivity.class);
        intent.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_DESCRIPTION, leDescription);
        intent.putExtra(LEImagesCollectionFullScreenActivity.EXTRA_INDEX, 0);
        c.startActivity(intent);
        ((Activity) c).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Reacts only to evictions, and only when the element is off the current page or its window is
     * not visible, so an image on screen keeps its bitmap. The clearing runs at once on the main
     * thread, or is posted from any other thread.
     */
    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

        if (evicted) {

            if (!isInCurrentPage() || getWindowVisibility() != View.VISIBLE) {

                Runnable clearBmp = new Runnable() {
                    @Override
                    public void run() {
                        // Flags the element so the next onLoad schedules a reload.
                        _bitmapRemoved = true;
                        getImageView().setImageBitmap(null);
                        setLoadContentState(Status.LoadState.None);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    clearBmp.run();
                } else {
                    _handler.post(clearBmp);
                }

                Log.i("Debug", "LEImage onEntryRemoved " + key);
            }
        }
    }

    @Override
    protected long onComputeMemorySize() {

        long memorySize = 0;

        // Reports the bitmap cached under the hash of its path, or 0 when no such entry is cached.
        Bitmap bm = LEImage._cache.get(MD5.getHashString(_imagePath));
        if (bm != null) {
            // Counts the byte size of the cached bitmap, if any, as this element's memory use.
            memorySize = BitmapUtils.getByteCount(bm);
        }

        return memorySize;
    }

}
