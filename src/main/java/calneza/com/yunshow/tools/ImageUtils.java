/*
 * Reads a photo's EXIF orientation as a clockwise angle and turns a bitmap by such an angle, so
 * readPictureDegree's result fits rotaingImageView's angle parameter.
 */
package calneza.com.yunshow.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Photo orientation helpers.
 */
public class ImageUtils {

	/**
	 * The rotation stored in the photo's EXIF orientation: 0, 90, 180 or 270. 0 when the file
	 * has no EXIF data or can't be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Normal, undefined and the mirrored or transposed orientations all leave 0.
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns the bitmap turned clockwise by angle degrees; the bitmap itself when angle is 0 or
	 * the bitmap is null.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Any multiple of 360 counts as no turn, e.g. 360 or -720; a negative angle such as -90
		// turns anticlockwise.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// A new filtered bitmap is returned and the source is not recycled here, so the caller
		// holds both; for 90 or 270 the width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

}
