package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that place page images side by side into one spread bitmap and measure such
 * spreads.
 */
public class SpreadHelper {

	private final static String LOG_TAG = "SpreadHelper";

	/**
	 * Splits a ';' separated string into its parts.
	 * @param splitedString the string to split, may be null
	 * @return the parts, empty if the string is null
	 */
	public static List<String> splitString(String splitedString){
		List<String> result = new ArrayList<String>();

		if(splitedString != null){
			// String.split drops trailing empty parts, so "3;" yields a single part.
			String[] s = splitedString.split(";");
			for (int i = 0; i < s.length; i++) {
				result.add(s[i]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Builds the 1-based page numbers of the page, joined with '-'.
	 * @param page
	 * @return
	 */
	public static String getPageIndexForDisplay(Page page){
		List<String> pagesIndex = splitString(page.getPageIndex());
		String indexPage = "";
		for (String pageIndex : pagesIndex) {
			// Each part is a 0-based page index and must parse as an int, otherwise
			// NumberFormatException is thrown; "0;1" becomes "1-2".
			int pageIndexConvert = Integer.parseInt(pageIndex) + 1;
			indexPage += pageIndexConvert + "-";
		}
		// Removes the trailing '-' left by the loop; a page with no parts gives "".
		if (indexPage.length() != 0) {
			indexPage = indexPage.substring(0, indexPage.length() - 1);
		}
		return indexPage;
	}

	/**
	 * Draws the images left to right in list order, top-aligned, at full resolution. The result is
	 * as wide as all images together and as tall as the tallest, e.g. 600x800 and 700x900 give
	 * 1300x900; the area below shorter images stays unfilled.
	 */
	public static Bitmap concatBitmaps(List<String> imagesFilePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the size
		// pass costs no image memory.
		opts.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;

		for (String imageFilePath : imagesFilePath) {
			BitmapFactory.decodeFile(imageFilePath, opts);

			finalWidth += opts.outWidth;
			if (finalHeight < opts.outHeight) {
				finalHeight = opts.outHeight;
			}
		}

		// Bitmap.createBitmap throws IllegalArgumentException for a zero size, so the list must
		// hold at least one readable image. RGB_565 keeps no alpha.
		Bitmap localBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
		Canvas localCanvas = new Canvas();
		localCanvas.setBitmap(localBitmap);
		Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int offsetX = 0;
		for (String imageFilePath : imagesFilePath) {
			Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
			// An unreadable file is skipped without advancing offsetX.
			if (bmp != null) {
				localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
				offsetX += bmp.getWidth();
				// Freed right after drawing so only one source image is held next to the spread at
				// a time.
				bmp.recycle();
			}
		}

		return localBitmap;
	}


	/**
	 * Returns {total width, tallest height} of the images side by side, read from bounds only.
	 */
	public static int[] decodeSizeBitmaps(List<String> imagesFilePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;

		for (String imageFilePath : imagesFilePath) {
			BitmapFactory.decodeFile(imageFilePath, opts);

			finalWidth += opts.outWidth;
			if (finalHeight < opts.outHeight) {
				finalHeight = opts.outHeight;
			}
		}

		return new int[] {finalWidth, finalHeight};
	}

	/**
	 * Returns {width, height} of one image, read from bounds only.
	 */
	public static int[] decodeSizeBitmaps(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, opts);

		int finalWidth = opts.outWidth;
		int finalHeight = opts.outHeight;

		return new int[] {finalWidth, finalHeight};
	}


	/**
	 * Same layout as concatBitmaps(List), but decoded with a power-of-2 sample size chosen from
	 * the constraint. When the constraint is exact, the result is then rescaled so the measured
	 * side equals its size. Returns null when the summed width or the height is 0.
	 */
	public static Bitmap concatBitmaps(List<String> imagesFilePath, PreviewConstraint previewConstraint) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;

		for (String imageFilePath : imagesFilePath) {
			BitmapFactory.decodeFile(imageFilePath, opts);

			finalWidth += opts.outWidth;
			if (finalHeight < opts.outHeight) {
				finalHeight = opts.outHeight;
			}
		}

		/* Compute sample size to use, we want to generate a preview with size
		 * as close as possible to 'size' value while image width or height fit the given contraint.
		 */
		int imgSize = finalWidth;
		float downscale = 1.0f;

		if (previewConstraint != null) {
			// An unknown orientation keeps the total width as the measured side.
			if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);
			}

			// Ratio of the measured side to the target size, floored at 1 so sampling never
			// enlarges. Example: two 2048x2732 pages under a width constraint of 1000 give 4096 /
			// 1000 = 4.096.
			downscale = imgSize * (1.0f / previewConstraint.size);
			if (downscale < 1.0f) {
				downscale = 1.0f;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}

		// if dimensions are OK then continue.
		if (finalWidth != 0 && finalHeight != 0) {
			int inSampleSize = 0;

			int powOf2 = 2;
			int lastPowOf2 = 1;

			// take the largest power of 2 that is below downscale
			if (downscale <= 1.0f) {
				inSampleSize = 1;
			}
			// Ends at the largest power of 2 strictly below downscale, so the sampled side stays at
			// or above the target: 4.096 gives 4, exactly 4.0 gives 2, 1.5 gives 1.
			while (inSampleSize == 0) {
				if (downscale <= powOf2) {
					inSampleSize = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}

			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = false;

			// With sample size 4 the example spread becomes 1024x683.
			Bitmap localBitmap = Bitmap.createBitmap(finalWidth / inSampleSize, finalHeight / inSampleSize, Bitmap.Config.RGB_565);
			Canvas localCanvas = new Canvas();
			localCanvas.setBitmap(localBitmap);
			Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			int offsetX = 0;
			for (String imageFilePath : imagesFilePath) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = inSampleSize;
				option.inJustDecodeBounds = false;
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				// Each file gets its own options so every page is sampled the same way and decoded
				// as RGB_565 like the canvas.
				Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, option);
				if (bmp != null) {
					localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
					offsetX += bmp.getWidth();

					bmp.recycle();
				}
			}

			if (previewConstraint != null && previewConstraint.exactly) {

				// adjust size exactly if needed.
				{ 	// manage size for landscape book's effect

					// Rescales along the side that was measured; when height was measured, or
					// equals the width, the sampled height is used.
					if (imgSize == finalHeight) {
						imgSize = localBitmap.getHeight();
					} else {
						imgSize = localBitmap.getWidth();
					}

					float scale = (previewConstraint.size * 1.0f) / imgSize;
					// Rounded to the nearest pixel; in the example scale = 1000 / 1024, giving
					// 1000x667.
					int dstWidth = (int) (localBitmap.getWidth() * scale + 0.5f);
					int dstHeight = (int) (localBitmap.getHeight() * scale + 0.5f);

					// The sampled bitmap is released once the scaled copy exists.
					Bitmap torecycle = localBitmap;
					localBitmap = Bitmap.createScaledBitmap(localBitmap, dstWidth, dstHeight, true);
					torecycle.recycle();
				}
			}

			return localBitmap;
		}

		return null;
	}

	/**
	 * Get size of generated preview before create it. Useful to know
	 * if we need to create the preview in UI Thread Or in independent Thread.
	 * @param imagesFilePath the images placed side by side
	 * @param previewConstraint the constraint the preview must fit, may be null
	 * @return the preview size, or null if the images have no size
	 */
	public static Constants.Size getSizeOfConcatBitmaps(List<String> imagesFilePath, PreviewConstraint previewConstraint) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;

		for (String imagePath : imagesFilePath) {
			BitmapFactory.decodeFile(imagePath, opts);

			finalWidth += opts.outWidth;
			if (finalHeight < opts.outHeight) {
				finalHeight = opts.outHeight;
			}
		}

		/* Compute sample size to use, we want to generate a preview with size
		 * as close as possible to 'size' value while image width or height fit the given contraint.
		 */
		int imgSize = finalWidth;
		float downscale = 1.0f;

		if (previewConstraint != null) {
			if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if (previewConstraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);
			}

			downscale = imgSize * (1.0f / previewConstraint.size);
			if (downscale < 1.0f) {
				downscale = 1.0f;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}

		// if dimensions are OK then continue.
		if (finalWidth != 0 && finalHeight != 0) {
			// Same sample-size choice as in concatBitmaps(List, PreviewConstraint); both must
			// change together for this size to predict that preview.
			int inSampleSize = 0;

			int powOf2 = 2;
			int lastPowOf2 = 1;

			// take the largest power of 2 that is below downscale
			if (downscale <= 1.0f) {
				inSampleSize = 1;
			}
			while (inSampleSize == 0) {
				if (downscale <= powOf2) {
					inSampleSize = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}

			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = true;

			// Float multiply then truncate; 4096 with sample size 4 gives 1024.
			finalWidth = (int) (finalWidth * (1.0f / inSampleSize));
			finalHeight = (int) (finalHeight * (1.0f / inSampleSize));

			if (previewConstraint != null && previewConstraint.exactly) {
				// adjust size exactly if needed.
				{ 	// manage size for landscape book's effect

					// The measured side is sampled too, as the preview's bitmap is.
					float scale = (previewConstraint.size * 1.0f) / (imgSize / inSampleSize);
					finalWidth = (int) (finalWidth * scale + 0.5f);
					finalHeight = (int) (finalHeight * scale + 0.5f);
				}
			}

			return new Constants.Size(finalWidth, finalHeight);
		}

		return null;
	}

}
