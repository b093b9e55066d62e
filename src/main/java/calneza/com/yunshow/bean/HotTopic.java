/*
 * Turns feed JSON from org.json into read-only HotTopic rows. parseHotTopicDatas accepts an array
 * or a single object and hands each object to parseHotTopicInfo. That method fills every field
 * with opt* lookups, so a missing key yields "" or 0 instead of throwing. The caller's tag, auth
 * and artist act as per-call defaults, and readImages decides whether image URLs are copied into
 * arrayList. There are no setters, so a bean cannot change once parsing returns.
 */
package calneza.com.yunshow.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older feed bean, shown by ForumCircleListkAdapter (Tab1FragmentBack). Its row:
 * {"userLogo","username","isVip","createTime","updateTime","title","content","tag","auth",
 * "artist","total","images":[url...],"liked","reply","isLike"}.
 */
public class HotTopic {

	private String userLogo = "";
	private String username = "";
	private int isVip = 0;
	private String createTime = "";
	private String updateTime = "";
	private String title = "";
	private String content = "";
	/** 0 = ordinary post, 1 = recommended post. */
	private int tag = 0;
	private int auth = 0;
	private int artist = 0;
	/** Number of images of the post. */
	private int total = 0;
	/**
	 * Image URLs of the post, filled only when readImages is true; never null, because parsing
	 * appends to this instance rather than replacing it.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	/** Like count. */
	private int liked = 0;
	/** Reply count. */
	private int reply = 0;
	/** 1 when the current user likes it, else 0. */
	private int isLike = 0;

	public String getUserLogo() {
		return userLogo;
	}

	public String getUsername() {
		return username;
	}

	public int getIsVip() {
		return isVip;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getTag() {
		return tag;
	}

	public int getAuth() {
		return auth;
	}

	public int getArtist() {
		return artist;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<String> getArrayList() {
		return arrayList;
	}

	public int getLiked() {
		return liked;
	}

	public int getReply() {
		return reply;
	}

	public int getIsLike() {
		return isLike;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject; anything else gives an empty list.
	 *
	 * @param readImages when false the image URLs are not read (total still is)
	 * @param tag        value of "tag" for rows that lack it
	 * @param auth       value of "auth" for rows that lack it
	 * @param artist     value of "artist" for rows that lack it
	 */
	public static ArrayList<HotTopic> parseHotTopicDatas(boolean readImages, Object obj,
			int tag, int auth, int artist) throws JSONException {
		ArrayList<HotTopic> datas = new ArrayList<HotTopic>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			// getJSONObject throws JSONException for an element that is not an object, which
			// aborts the whole call and returns no partial list.
			for (int i = 0; i < msgList.length(); i++) {
				HotTopic bean = parseHotTopicInfo(readImages, msgList.getJSONObject(i), tag,
						auth, artist);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			HotTopic bean = parseHotTopicInfo(readImages, (JSONObject) obj, tag, auth, artist);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	private static HotTopic parseHotTopicInfo(boolean readImages, JSONObject value, int tag,
			int auth, int artist) throws JSONException {
		HotTopic bean = new HotTopic();
		bean.userLogo = value.optString("userLogo");
		bean.username = value.optString("username");
		bean.isVip = value.optInt("isVip");
		bean.createTime = value.optString("createTime");
		bean.updateTime = value.optString("updateTime");
		bean.title = value.optString("title");
		bean.content = value.optString("content");
		// The caller's value is used only when the key is absent or not numeric: a tag of 1 passed
		// in and no "tag" in the row gives 1, while "tag":0 in the row keeps 0.
		bean.tag = value.optInt("tag", tag);
		bean.auth = value.optInt("auth", auth);
		bean.artist = value.optInt("artist", artist);
		bean.liked = value.optInt("liked");
		bean.reply = value.optInt("reply");
		bean.isLike = value.optInt("isLike");
		JSONArray images = value.optJSONArray("images");
		if (readImages && images != null) {
			for (int i = 0; i < images.length(); i++) {
				String url = images.optString(i);
				// Empty entries are dropped, so arrayList can be shorter than the images array.
				if (url.length() > 0) {
					bean.arrayList.add(url);
				}
			}
		}
		// A missing "total" falls back to the raw image count, empty entries included: images
		// ["a","","b"] with no total gives 3 while arrayList holds 2.
		bean.total = value.optInt("total", images == null ? 0 : images.length());
		return bean;
	}

}
