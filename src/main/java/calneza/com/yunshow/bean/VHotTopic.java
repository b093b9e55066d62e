/*
 * Builds feed articles from JSON. parseHotTopicDatas accepts an array or a single object.
 * parseHotTopicInfo maps the top-level keys and the nested "data" object, parseImages normalises
 * the image list, and CommentInfo.parseCommentInfos handles the comments. The collection setters
 * replace null with an empty list, so arrayList and comments are never null whatever the parse
 * returns.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article of the feed:
 * {"id","owner","nickname","icon","ctime","data":{"title","content","images":[url...]},
 * "likecount","commentcount","isliked","comments":[comment...]}.
 * Serializable because it is the "data" extra of TopicDetailsActivity.
 */
public class VHotTopic implements Serializable {

	/**
	 * Constant; altering it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	/** The author's nickname, shown as the row's name. */
	private String nickname = "";
	/** The author's avatar URL. */
	private String userLogo = "";
	private String ctime = "";
	private String title = "";
	private String content = "";
	/** Image URLs of the post; never null, empty when the post has none. */
	private ArrayList<String> arrayList = new ArrayList<String>();
	private int likecount = 0;
	private int commentcount = 0;
	/** 1 when the user named by the list query's uid has liked it, else 0. */
	private int isliked = 0;
	/**
	 * Comments attached to the article; never null because setComments swaps null for an empty
	 * list.
	 */
	private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<String> arrayList) {
		this.arrayList = arrayList == null ? new ArrayList<String>() : arrayList;
	}

	public int getLikecount() {
		return likecount;
	}

	public void setLikecount(int likecount) {
		this.likecount = likecount;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getIsliked() {
		return isliked;
	}

	public void setIsliked(int isliked) {
		this.isliked = isliked;
	}

	public ArrayList<CommentInfo> getComments() {
		return comments;
	}

	public void setComments(ArrayList<CommentInfo> comments) {
		this.comments = comments == null ? new ArrayList<CommentInfo>() : comments;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<VHotTopic> parseHotTopicDatas(Object obj) throws JSONException {
		ArrayList<VHotTopic> datas = new ArrayList<VHotTopic>();
		JSONObject value;
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			// getJSONObject throws on a non-object element, failing the whole list.
			for (int i = 0; i < msgList.length(); i++) {
				value = msgList.getJSONObject(i);
				VHotTopic bean = parseHotTopicInfo(value);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			VHotTopic bean = parseHotTopicInfo((JSONObject) obj);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	public static VHotTopic parseHotTopicInfo(JSONObject value) throws JSONException {
		VHotTopic bean = new VHotTopic();
		bean.setId(value.optString("id"));
		bean.setNickname(value.optString("nickname"));
		// The avatar comes from the "icon" key and is stored as userLogo, so getUserLogo returns
		// that URL.
		bean.setUserLogo(value.optString("icon"));
		bean.setCtime(value.optString("ctime"));
		bean.setLikecount(value.optInt("likecount"));
		bean.setCommentcount(value.optInt("commentcount"));
		bean.setIsliked(value.optInt("isliked"));

		// Without a "data" object, title and content stay "" and arrayList stays empty.
		JSONObject data = value.optJSONObject("data");
		if (data != null) {
			bean.setTitle(data.optString("title"));
			bean.setContent(data.optString("content"));
			bean.setArrayList(parseImages(data.opt("images")));
		}

		// opt returns null when "comments" is missing; if parseCommentInfos then returns null,
		// setComments turns it into an empty list.
		bean.setComments(CommentInfo.parseCommentInfos(value.opt("comments")));
		return bean;
	}

	/**
	 * "images" is an array of URLs, or a string holding one (the server may send "[]"). Empty
	 * entries are skipped.
	 */
	private static ArrayList<String> parseImages(Object images) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray array = null;
		// An already-parsed array is used as is; any other type besides String, including null,
		// leaves array null and gives an empty list.
		if (images instanceof JSONArray) {
			array = (JSONArray) images;
		} else if (images instanceof String) {
			String str = ((String) images).trim();
			// Only text that starts with "[" after trimming is parsed. A plain string such as a
			// single URL gives an empty list, and malformed bracket text makes the JSONArray
			// constructor throw JSONException.
			if (str.startsWith("[")) {
				array = new JSONArray(str);
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String url = array.optString(i);
				// For ["a.jpg","","b.jpg"] the result is ["a.jpg","b.jpg"].
				if (url != null && url.length() > 0) {
					list.add(url);
				}
			}
		}
		return list;
	}

}
