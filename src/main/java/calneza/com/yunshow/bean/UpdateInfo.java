/*
 * Parses the update-check JSON into a mutable bean; the caller reads its getters after
 * parseUpdateInfo returns.
 */
package calneza.com.yunshow.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest released version, from version.json (no error wrapper):
 * {"number":int,"name","description","url"}. number is compared with the installed versionCode.
 */
public class UpdateInfo {

	private int number = 0;
	private String name = "";
	private String description = "";
	/** The download page, opened in a browser. */
	private String url = "";

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns null for a null response. A missing "number" gives 0, which is never newer than the
	 * installed version.
	 */
	public static UpdateInfo parseUpdateInfo(JSONObject value) throws JSONException {
		if (value == null) {
			return null;
		}
		UpdateInfo info = new UpdateInfo();
		// optInt also yields 0 when "number" is present but not numeric, so such a response is
		// treated like a missing one.
		info.setNumber(value.optInt("number"));
		// Missing text keys become "", so an incomplete response still yields a bean, with url
		// possibly empty.
		info.setName(value.optString("name"));
		info.setDescription(value.optString("description"));
		info.setUrl(value.optString("url"));
		return info;
	}

}
