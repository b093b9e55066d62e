/*
 * Holds one reply of a post and turns JSON into replies: parseCommentInfos walks an array or wraps
 * a single object, calling parseCommentInfo for each, which copies the five keys into a new bean.
 * Absent keys become empty strings.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply on a post: {"user","nickename","logo","ctime","text"}. Serializable because a
 * VHotTopic (an Intent extra) carries its comments.
 */
public class CommentInfo implements Serializable {

	/**
	 * Kept fixed so serialized replies inside a VHotTopic extra read back as the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	/** The author's phone, handed to DealReplyListner when the avatar is tapped. */
	private String user = "";
	private String nickename = "";
	private String logo = "";
	private String ctime = "";
	private String text = "";

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getNickename() {
		return nickename;
	}

	public void setNickename(String nickename) {
		this.nickename = nickename;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<CommentInfo> parseCommentInfos(Object obj) throws JSONException {
		ArrayList<CommentInfo> datas = new ArrayList<CommentInfo>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// A non-object element makes getJSONObject throw, failing the whole parse instead
				// of skipping that element.
				CommentInfo bean = parseCommentInfo(msgList.getJSONObject(i));
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			CommentInfo bean = parseCommentInfo((JSONObject) obj);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	/**
	 * Public, so a single reply object can be parsed without the list wrapper.
	 */
	public static CommentInfo parseCommentInfo(JSONObject value) throws JSONException {
		CommentInfo bean = new CommentInfo();
		// optString leaves a missing key as an empty string, and numbers arrive as their text.
		bean.setUser(value.optString("user"));
		bean.setNickename(value.optString("nickename"));
		bean.setLogo(value.optString("logo"));
		bean.setCtime(value.optString("ctime"));
		bean.setText(value.optString("text"));
		return bean;
	}

}
