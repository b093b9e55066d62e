/*
 * Turns banner JSON into Banner objects for a carousel. parseBannerDatas accepts either an array
 * or a single object and hands each object to the two-argument parseBannerInfo. That method starts
 * from the field defaults and overwrites only the keys that are present. Playcard later reads
 * sourceType, id, link, image and need_login to decide what a tap opens.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Default 1 is the case Playcard handles by opening link as a plain web page, so a banner
	 * without "sourceType" behaves that way.
	 */
	private int sourceType = 1;
	private int need_login = 0;
	private String image = "";
	private String link = "";
	private String id = "";
	private String sessionName = "";
	private String content_id = "";
	private int parseType = 0;

	public int getNeed_login() {
		return need_login;
	}

	public void setNeed_login(int need_login) {
		this.need_login = need_login;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public int getParseType() {
		return parseType;
	}

	public void setParseType(int parseType) {
		this.parseType = parseType;
	}

	/**
	 * Any obj that is neither a JSONArray nor a JSONObject, including null, yields an empty list;
	 * an array element that is not an object makes getJSONObject throw.
	 */
	public static ArrayList<Banner> parseBannerDatas(Object obj, int type) throws JSONException {
		ArrayList<Banner> datas = new ArrayList<Banner>();
		JSONObject value;
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				value = msgList.getJSONObject(i);
				Banner bean = parseBannerInfo(value, type);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Banner bean = parseBannerInfo(json, type);
			if (null != bean)
				datas.add(bean);
		}

		return datas;
	}

	public static Banner parseBannerInfo(JSONObject value, int type) throws JSONException {
		String id = "";
		String link = "";
		Banner bean = new Banner();
		// type is kept only as parseType; none of the JSON keys read below depend on it.
		bean.setParseType(type);

		if (value.has("content")) {
			JSONObject jsonObject = value.optJSONObject("content");
			if (jsonObject != null) {
				if (jsonObject.has("link")) {
					link = jsonObject.getString("link");
					bean.setLink(link);
				}
				if (jsonObject.has("id")) {
					id = jsonObject.getString("id");
					// The content id is copied into both id and content_id.
					bean.setId(id);
					bean.setContent_id(jsonObject.getString("id"));
				}
			}
		}

		if (value.has("sourceType")) {
			// getInt throws JSONException for a non-numeric value, while need_login below uses
			// optInt and falls back to 0.
			bean.setSourceType(value.getInt("sourceType"));
		}

		if (value.has("need_login")) {
			bean.setNeed_login(value.optInt("need_login"));
		}

		if (value.has("image")) {
			bean.setImage(value.getString("image"));
		}

		// Checked after "image", so when both keys exist "url" wins:
		// {"image":"a.png","url":"b.png"} leaves image "b.png".
		if(value.has("url")){
			bean.setImage(value.getString("url"));
		}

		return bean;

	}

	/**
	 * Lighter variant that only fills image from "url"; every other field, including parseType,
	 * keeps its default.
	 */
	public static Banner parseBannerInfo(JSONObject value) throws JSONException {
		Banner bean = new Banner();

		if (value.has("url")) {
			bean.setImage(value.getString("url"));
		}
		return bean;
	}

}
