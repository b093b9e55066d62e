/*
 * Static helpers read and write single values in Android SharedPreferences files, opening the file
 * by name on every call and saving each write with commit(), which writes to disk before returning
 * and so blocks the calling thread. Setters do nothing on a null context. Getters differ in their
 * null-context result: the file-argument String getter returns null and the file-argument int
 * getter returns the caller's default. clear and the time and point helpers do not check for a
 * null context.
 */
package calneza.com.yunshow.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Most overloads use the file "calneza". Overloads with a file argument use that file, and the
 * time and point helpers use SETTING. With a null context, most getters return a fixed fallback
 * ("", 0, false), not the caller's default.
 */
public class PreferenceUitl {
	/**
	 * File name shared by setCurrentTime, getCurrentTime, setShowPoint and the two point getters.
	 */
	public static final String SETTING="SETTING";
	/**
	 * Key of the long that setCurrentTime writes in SETTING; getCurrentTime reads it back with 0
	 * when it is absent.
	 */
	public static final String FIRSTENTER_PREDAY="FIRSTENTER_PREDAY";
	
	public static String getSharedPre(Context context, String name) {
        return getSharedPre(context, name, "");
    }
	
	/**
	 * Any exception while reading, for example the ClassCastException getString throws when the
	 * key holds a non-String value, is swallowed and yields "" rather than defaultValue.
	 */
	public static String getSharedPre(Context context, String name,
			String defaultValue) {
		if (context == null) {
			return "";
		}
		try {
			SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
			return share.getString(name,defaultValue);
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Unlike the String getter there is no try/catch, so a non-long value stored under the key
	 * throws ClassCastException to the caller.
	 */
	public static long getSharedPre(Context context, String name,
			long defaultValue) {
		if (context == null) {
			return 0;
		}
		SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
		return share.getLong(name,defaultValue);
		

	}
	/**
	 * With a null context this returns 0, whatever defaultValue is.
	 */
	public static int getSharedPreInt(Context context, String name,
			int defaultValue) {
		int t = 0;
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
			t = share.getInt(name, defaultValue);
		}
		return t;
	}
	
	public static boolean getSharedPre(Context context, String name,
			boolean defaultValue) {
		boolean b = false;
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
			b = share.getBoolean(name, defaultValue);
		}
		return b;
	}
	public static void setSharedPre(Context context, String name, String value) {
		if (context == null) {
			return;
		}
		SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(name, value);
		editor.commit();
	}
	public static void setSharedPre(Context context, String name, int value) {
		if (context == null) {
			return;
		}
		SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	
	public static void setSharedPre(Context context,String file, String name, String value) {
		if (context == null) {
			return;
		}
		SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * Returns null for a null context, unlike the "calneza" String getter, which returns "".
	 */
	public static String getSharedPre(Context context,String file, String name,
			String defaultValue) {
		String t = null;
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
			t = share.getString(name, defaultValue);
		}
		return t;
	}
	public static void setSharedPreBoolean(Context context,String file, String name, boolean value) {
		if (context == null) {
			return;
		}
		SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public static boolean getSharedPreBoolean(Context context,String file, String name,
			boolean defaultValue) {
		boolean t = false;
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
			t = share.getBoolean(name, defaultValue);
		}
		return t;
	}
	public static void setSharedPreInt(Context context,String file, String name, int value) {
		if (context == null) {
			return;
		}
		SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * t starts at defaultValue, so this is the only getter that gives the caller's default when
	 * the context is null.
	 */
	public static int getSharedPreInt(Context context, String file,
			String name, int defaultValue) {
		int t = defaultValue;
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
			t = share.getInt(name, defaultValue);
		}
		return t;
	}

	public static void setSharedPreBoolean(Context context, String name,
			boolean value) {
		if (context != null) {
			SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean(name, value);
			editor.commit();
		}
	}
	
	/**
	 * Returns a boxed Boolean, false for a null context.
	 */
	public static Boolean getSharedPreBoolean(Context context, String name,
			boolean value) {
		if (context == null) {
			return false;
		}
		SharedPreferences share = context.getSharedPreferences("calneza", Context.MODE_PRIVATE);
		return share.getBoolean(name, value);
	}
	
	/**
	 * Removes every key in the named file; a null context throws NullPointerException.
	 */
	public static void clear(Context context,String file) {
		SharedPreferences share = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Writes to SETTING, so the long getter above, which reads "calneza", will not see
	 * FIRSTENTER_PREDAY. No null check on context.
	 */
	public static void setCurrentTime(Context context,long time) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		preferences.edit().putLong(FIRSTENTER_PREDAY, time).commit();
	}
	
	public static long getCurrentTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		return preferences.getLong(FIRSTENTER_PREDAY, 0);
	}
	/**
	 * The description and the number are saved by two separate edits and commits, so a failure
	 * between them can leave a new description beside an old number.
	 */
	public static void setShowPoint(Context context,String desc,int point) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		preferences.edit().putString("point_desc", desc).commit();
		preferences.edit().putInt("point", point).commit();
	}
	
	public static String getShowPointDesc(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		return preferences.getString("point_desc", "");
	}
	

	/**
	 * Returns 0 when setShowPoint has never run.
	 */
	public static int getShowPoint(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		return preferences.getInt("point", 0);
	}

}
