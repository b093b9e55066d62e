/*
 * Holds static helpers for logging, toasts, input checks, text clean-up, query strings, package
 * versions, screenshots and a small animation. The only mutable state is lastClickTime, which all
 * callers of isFastDoubleClick share under the class lock.
 */
package calneza.com.yunshow.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import calneza.com.yunshow.AppController;

/**
 * General static helpers. Members without a Context argument reach the app through
 * AppController.getInstance().
 */
public class CommonUtil {

	/** Two clicks closer than this (ms) count as one double click. */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * Zero means no click has been seen yet. The field holds the time of the last click that was
	 * let through, not of the last call.
	 */
	private static long lastClickTime = 0;

	/**
	 * Compiled once and reused. matches() requires the whole string to fit and + needs at least
	 * one character, so an empty string fails.
	 */
	private static final Pattern LETTER_DIGIT_OR_WORD = Pattern.compile("^[A-Za-z0-9_]+$");
	/** Same rule as the login and register checks: 11 digits starting with 1. */
	private static final Pattern MOBILE_NO = Pattern.compile("^1\\d{10}$");

	/**
	 * Debug log. level 0 = verbose, 1 = debug, 2 = info, 3 = warn, anything else = error. A null
	 * msg (e.g. error.getMessage()) is logged as "null".
	 */
	public static void log(int level, String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		switch (level) {
		case 0:
			Log.v(tag, msg);
			break;
		case 1:
			Log.d(tag, msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		case 3:
			Log.w(tag, msg);
			break;
		default:
			Log.e(tag, msg);
			break;
		}
	}

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when the previous call was less than DOUBLE_CLICK_INTERVAL ago, so the caller can skip
	 * the repeated click. The clock is SystemClock.elapsedRealtime.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long delta = time - lastClickTime;
		// A rejected click does not move lastClickTime, so a burst is measured from the first
		// accepted click. Accepted at 1000 ms, calls at 1300 and 1450 return true, and a call at
		// 1600 returns false and becomes the new reference. With delta > 0, a call in the same
		// millisecond is not counted as a double click.
		if (lastClickTime != 0 && delta > 0 && delta < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** True when str holds only letters, digits and '_' (the password charset). */
	public static boolean isLetterDigitOrWord(String str) {
		return str != null && LETTER_DIGIT_OR_WORD.matcher(str).matches();
	}

	/** True for an 11-digit number starting with 1. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE_NO.matcher(mobiles).matches();
	}

	/** The current time as "yyyy-M-d H:m:s", e.g. "2015-3-7 9:5:2". */
	public static String getCurrentDateMinTime() {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps ASCII digits, and the default time zone applies.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US);
		return format.format(new Date());
	}

	/** The default time zone's current offset, e.g. "GMT+08:00". */
	public static String getTimeZoneText() {
		TimeZone tz = TimeZone.getDefault();
		// getOffset includes daylight saving at the current instant. Example: -210 minutes becomes
		// sign '-' and 210, formatted as "GMT-03:30".
		int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60,
				offsetMinutes % 60);
	}

	/**
	 * Removes emoji: every character outside the Basic Multilingual Plane, the symbol blocks
	 * U+2600-U+27BF and U+2B00-U+2BFF, variation selectors, the zero-width joiner and the keycap
	 * mark. A null source is returned as is.
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			// codePointAt joins a surrogate pair into one code point, and charCount then skips
			// both chars. An unpaired surrogate stays a value below 0x10000 and is kept. Example:
			// "a", U+1F600, "b" gives "ab".
			int cp = source.codePointAt(i);
			if (!isEmojiCodePoint(cp)) {
				buf.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return buf.toString();
	}

	private static boolean isEmojiCodePoint(int cp) {
		return cp > 0xFFFF
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xFE00 && cp <= 0xFE0F)
				|| cp == 0x200D
				|| cp == 0x20E3;
	}

	/** The number of characters (code points) of the text; 0 for null. */
	public static int calculateTextLength(String text) {
		if (text == null) {
			return 0;
		}
		// A surrogate pair counts as one, so "a" plus U+1F600 gives 2, where length() gives 3.
		return text.codePointCount(0, text.length());
	}

	/** Opens the dialer with the number filled in; the user still has to press call. */
	public static void takePhone(Context context, String phone) {
		if (context == null || isEmpty(phone)) {
			return;
		}
		// ACTION_DIAL only fills in the dialer, so it needs no call permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires the new-task flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Builds a query string "k1=v1&k2=v2" in the map's insertion order, with keys and values
	 * URL-encoded as UTF-8. The caller adds the leading '?'.
	 */
	public static String get4linkedHashMap2String(LinkedHashMap<String, String> map) {
		// Example: {"a": "1 2", "b": null} gives "a=1+2&b=", because URLEncoder writes a space as
		// '+' and encode turns null into "". A null or empty map gives "".
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback is not
			// expected to run.
			return str;
		}
	}

	/**
	 * Any failure, including a missing application instance, yields null, which both version
	 * getters map to a default.
	 */
	private static PackageInfo getPackageInfo() {
		try {
			Context context = AppController.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The installed versionCode, or 0 when it can't be read. */
	@SuppressWarnings("deprecation")
	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** The installed versionName, or "" when it can't be read. */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * Draws the activity's window (its decor view) into a new bitmap. Returns null when the
	 * window has no size yet.
	 */
	public static Bitmap getCutShot(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Before the first layout pass the decor view is 0 x 0, and createBitmap rejects a zero
		// size.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Renders the current view tree synchronously into the bitmap's canvas.
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG file "cutshot_<millis>.jpg" into the app's cache directory and
	 * returns that file, or null when the bitmap is null or could not be compressed.
	 */
	public static File saveBitmapToCache(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return null;
		}
		File dir = AppController.getInstance().getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "cutshot_" + System.currentTimeMillis() + ".jpg");
		// Opening the file can throw an IOException, which reaches the caller. Once the stream is
		// open, finally closes it even if compress throws.
		FileOutputStream out = new FileOutputStream(file);
		boolean ok;
		try {
			// Quality 90 on the JPEG scale of 0 to 100.
			ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		// A false from compress can leave a partial file, so the file is removed before returning
		// null.
		if (!ok) {
			file.delete();
			return null;
		}
		return file;
	}

	/**
	 * The URL of a w x h variant of a server image. The image server takes no resize parameters,
	 * so the URL is returned unchanged.
	 */
	public static String getSpeicalImageBywh(String url, int w, int h) {
		return url;
	}

	/**
	 * Plays the short "+1" pop on the view: it grows to 1.5 times and fades to half, then snaps
	 * back.
	 */
	public static void startAddAnimation(Context context, View view) {
		if (view == null) {
			return;
		}
		// true makes both animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// The pivot is at 0.5, 0.5 of the view's own size, so it grows from its centre.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(300);
		set.setFillAfter(false);
		view.startAnimation(set);
	}

}
