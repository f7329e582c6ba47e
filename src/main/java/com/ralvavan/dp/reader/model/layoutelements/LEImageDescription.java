/*
 * Describes one image element as mutable properties set after construction. These cover where the
 * file is (name and path set together), whether it is a tiled pan-zoom reel (with its real size,
 * tile width and format), the captions, a thumbnail source, and an optional nested
 * KenBurnsDescription. The nested class implements Serializable with its own serialVersionUID.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;

/**
 * An image: a plain file, or a pan-zoom reel folder of tiles, with an optional caption and Ken Burns animation.
 */
public class LEImageDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 4170139524L;
	private KenBurnsDescription _kenBurnsDescription;
	private Constants.Rect _relativeContentRect;
	private boolean _showedCaption;
	/**
	 * Starts as the empty string, and setCaption maps null back to it, so getCaption never returns
	 * null.
	 */
	private String _caption = "";
	/**
	 * Unlike _caption, this has no default: it stays null until set, and null is stored as given.
	 */
	private String _fullScreenCaption;
	private boolean _transparentInLayout;
	private FileSource _thumbSource;
	private boolean _panZoom;
	/**
	 * Defaults to "jpg" for reels whose format is never set; the setter stores null as given.
	 */
	private String _pzReelImageFormat = "jpg";
	private String _fileName;
	private String _filePath;
	/**
	 * Both real-size fields stay 0 until setPZRealSize, so until then getPZSizeToApply returns an
	 * empty rect from (0,0) to (0,0).
	 */
	private int _pzRealWidth;
	private int _pzRealHeight;
	private int _pzTileWidth;
	private int _cellBackgroundColor;

	public KenBurnsDescription getKenBurnsDescription() {
		return _kenBurnsDescription;
	}

	public void setKenBurnsDescription(KenBurnsDescription kenBurnsDescription) {
		_kenBurnsDescription = kenBurnsDescription;
	}

	/**
	 * The part of the image to show, as fractions (0..1) of the image; null for the whole image.
	 */
	public Constants.Rect getRelativeContentRect() {
		return _relativeContentRect;
	}

	public void setRelativeContentRect(Constants.Rect relativeContentRect) {
		_relativeContentRect = relativeContentRect;
	}

	public boolean isShowedCaption() {
		return _showedCaption;
	}

	public void setShowedCaption(boolean showedCaption) {
		_showedCaption = showedCaption;
	}

	public String getCaption() {
		return _caption;
	}

	public void setCaption(String caption) {
		_caption = caption == null ? "" : caption;
	}

	public String getFullScreenCaption() {
		return _fullScreenCaption;
	}

	public void setFullScreenCaption(String fullScreenCaption) {
		_fullScreenCaption = fullScreenCaption;
	}

	public boolean isTransparentInLayout() {
		return _transparentInLayout;
	}

	public void setTransparentInLayout(boolean transparentInLayout) {
		_transparentInLayout = transparentInLayout;
	}

	public FileSource getThumbSource() {
		return _thumbSource;
	}

	public void setThumbSource(FileSource thumbSource) {
		_thumbSource = thumbSource;
	}

	public boolean isPanZoom() {
		return _panZoom;
	}

	public void setPanZoom(boolean panZoom) {
		_panZoom = panZoom;
	}

	/**
	 * Image format of a pan-zoom reel, e.g. "jpg".
	 */
	public String getPZReelImageFormat() {
		return _pzReelImageFormat;
	}

	public void setPZReelImageFormat(String pzReelImageFormat) {
		_pzReelImageFormat = pzReelImageFormat;
	}

	public String getFileName() {
		return _fileName;
	}

	/**
	 * @param fileName the raw file name
	 * @param filePath its absolute path
	 */
	public void setFileName(String fileName, String filePath) {
		// Name and path only change together here, so a caller cannot update one without the
		// other.
		_fileName = fileName;
		_filePath = filePath;
	}

	public String getFilePath() {
		return _filePath;
	}

	/**
	 * Real size of a pan-zoom image in pixels, (0,0) when unknown.
	 */
	public Rect getPZSizeToApply() {
		// Builds a new Rect on each call anchored at the origin, so callers may modify the result.
		// For example, after setPZRealSize(4000, 3000) it returns Rect(0, 0, 4000, 3000), whose
		// width() is 4000 and height() is 3000.
		return new Rect(0, 0, _pzRealWidth, _pzRealHeight);
	}

	public void setPZRealSize(int width, int height) {
		_pzRealWidth = width;
		_pzRealHeight = height;
	}

	public int getPZTileWidth() {
		return _pzTileWidth;
	}

	public void setPZTileWidth(int pzTileWidth) {
		_pzTileWidth = pzTileWidth;
	}

	public int getCellBackgroundColor() {
		return _cellBackgroundColor;
	}

	public void setCellBackgroundColor(int cellBackgroundColor) {
		_cellBackgroundColor = cellBackgroundColor;
	}

	/**
	 * Ken Burns animation: absolute frames (image pixels), relative frames (0..1), or a random move of the given amplitude.
	 */
	public static class KenBurnsDescription implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized Ken Burns data readable while the field set
		 * stays compatible.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * _curve and _mode are raw ints stored without checks; their meaning is decided by the
		 * code that reads them.
		 */
		private int _curve;
		private int _mode;
		private int _delay;
		private int _duration;
		private float _amplitude;
		/**
		 * The absolute and relative frames are separate fields, all null until set. Nothing here
		 * ties them to _mode or clears one pair when the other is set.
		 */
		private Constants.Rect _startFrame;
		private Constants.Rect _endFrame;
		private Constants.Rect _relStartFrame;
		private Constants.Rect _relEndFrame;

		public int getKenBurnsCurve() {
			return _curve;
		}

		public void setKenBurnsCurve(int curve) {
			_curve = curve;
		}

		public int getKenBurnsMode() {
			return _mode;
		}

		public void setKenBurnsMode(int mode) {
			_mode = mode;
		}

		/** In ms. */
		public int getKenBurnsDelay() {
			return _delay;
		}

		public void setKenBurnsDelay(int delay) {
			_delay = delay;
		}

		/** In ms. */
		public int getKenBurnsDuration() {
			return _duration;
		}

		public void setKenBurnsDuration(int duration) {
			_duration = duration;
		}

		public float getKenBurnsAmplitude() {
			return _amplitude;
		}

		public void setKenBurnsAmplitude(float amplitude) {
			_amplitude = amplitude;
		}

		public Constants.Rect getKenBurnsStartFrame() {
			return _startFrame;
		}

		public void setKenBurnsStartFrame(Constants.Rect startFrame) {
			_startFrame = startFrame;
		}

		public Constants.Rect getKenBurnsEndFrame() {
			return _endFrame;
		}

		public void setKenBurnsEndFrame(Constants.Rect endFrame) {
			_endFrame = endFrame;
		}

		public Constants.Rect getKenBurnsRelStartFrame() {
			return _relStartFrame;
		}

		public void setKenBurnsRelStartFrame(Constants.Rect relStartFrame) {
			_relStartFrame = relStartFrame;
		}

		public Constants.Rect getKenBurnsRelEndFrame() {
			return _relEndFrame;
		}

		public void setKenBurnsRelEndFrame(Constants.Rect relEndFrame) {
			_relEndFrame = relEndFrame;
		}
	}
}
