/*
 * A lazily created singleton that decodes a file in two passes. The first pass reads only the
 * image size, calculateInSampleSize turns that size and the requested bounds into a power-of-two
 * sample size, and the second pass decodes the reduced bitmap.
 */
package calneza.com.yunshow.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files at about the size they are shown.
 */
public class BitmapUtile {

	private static BitmapUtile mBitmapUtile;

	private BitmapUtile() {
	}

	public static synchronized BitmapUtile getBitmapUtile() {
		if (mBitmapUtile == null) {
			mBitmapUtile = new BitmapUtile();
		}
		return mBitmapUtile;
	}

	/**
	 * Decodes the file, halving the size (inSampleSize 2, 4, ...) while it stays at least w x h.
	 * A w or h of 0 sets no bound on that side; both 0 decode at full size. Returns null when the
	 * file is missing or is not a decodable image.
	 */
	public Bitmap decodeBitmap(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled. For an undecodable
			// file they are -1, which yields sample size 1 and a null result from the second
			// decode.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, w, h);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if ((reqWidth <= 0 && reqHeight <= 0) || width <= 0 || height <= 0) {
			return inSampleSize;
		}
		// Example: 4000 x 3000 with w, h = 1000, 750 gives halves of 2000 x 1500. Sizes 1 and 2
		// both pass, size 4 gives 500 < 1000, so 4 is returned and the bitmap is decoded at 1000 x
		// 750.
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		// Ends because at least one side is bounded and halving it eventually drops below it.
		while ((reqWidth <= 0 || halfWidth / inSampleSize >= reqWidth)
				&& (reqHeight <= 0 || halfHeight / inSampleSize >= reqHeight)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

}
