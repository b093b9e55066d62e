/*
 * Reads a whole asset into a String: the stream is copied in 4 KB chunks into memory and decoded
 * as UTF-8 only once at the end, so a multi-byte character split across two reads still decodes
 * whole.
 */
package calneza.com.yunshow.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * The whole text of an asset, read as UTF-8. Returns "" when the asset can't be read, so the
	 * callers' JSON parsing fails with a JSONException they catch.
	 */
	public static String readAssets(Context context, String name) {
		InputStream is = null;
		try {
			is = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (is != null) {
				try {
					// Runs on success and failure alike; an error while closing is dropped.
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
