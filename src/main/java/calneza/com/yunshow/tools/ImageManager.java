/*
 * Supplies the fixed external-storage file that a camera capture writes to, creating its folder on
 * demand, plus a check that external storage is mounted and writable.
 */
package calneza.com.yunshow.tools;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The camera avatar file of EditInfoActivity.
 */
public class ImageManager {

	private static final String CAMERA_FILE = "calneza/avatar_camera.jpg";

	/** True when external storage is mounted and writable. */
	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file Uri the camera writes the photo to. Every call gives the same file, so the crop
	 * that follows reads what the camera wrote.
	 */
	public static Uri getImageUri() {
		// The path is relative to the external storage root, so the file is
		// <root>/calneza/avatar_camera.jpg, and each capture overwrites the last.
		File file = new File(Environment.getExternalStorageDirectory(), CAMERA_FILE);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(file);
	}

}
