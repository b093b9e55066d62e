/*
 * Builds chat or group entries from JSON and splits the per-user nickname list into the current
 * user's side and the other side. parseBannerDatas accepts an array or a single object and sends
 * each object to parseBannerInfo. That method reads the signed-in user's phone from VData and
 * compares it with each nickname entry's "user". Missing string keys become empty strings through
 * optString.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.VData;

public class ChatData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String member = "";
	private String icon = "";
	private String time = "";

	/**
	 * The My pair holds the nickname entry matching the current user's phone; the Ta pair holds
	 * the other participant.
	 */
	private String userMy = "";
	private String nicknameMy = "";
	private String nicknameTa = "";
	private String userTa = "";

	public String getUserMy() {
		return userMy;
	}

	public void setUserMy(String userMy) {
		this.userMy = userMy;
	}

	public String getNicknameMy() {
		return nicknameMy;
	}

	public void setNicknameMy(String nicknameMy) {
		this.nicknameMy = nicknameMy;
	}

	public String getNicknameTa() {
		return nicknameTa;
	}

	public void setNicknameTa(String nicknameTa) {
		this.nicknameTa = nicknameTa;
	}

	public String getUserTa() {
		return userTa;
	}

	public void setUserTa(String userTa) {
		this.userTa = userTa;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	// {"_id":"xxx", "id":"xxx", "name":"群组名称", "member": "xxxx",
	// "icon":"xxxx", "time":"xxxx",
	// "nickname": [{"user": "xx", "nickname":"xxx"}, {"user": "xx2",
	// "nickname": "xxx2"}]}
	public static ArrayList<ChatData> parseBannerDatas(Object obj) throws JSONException {
		// Input that is neither a JSONArray nor a JSONObject, including null, returns an empty
		// list.
		ArrayList<ChatData> datas = new ArrayList<ChatData>();
		JSONObject value;
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				value = msgList.getJSONObject(i);
				ChatData bean = parseBannerInfo(value);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			ChatData bean = parseBannerInfo(json);
			if (null != bean)
				datas.add(bean);
		}

		return datas;
	}

	public static ChatData parseBannerInfo(JSONObject value) throws JSONException {
		String user_my = "";
		// The signed-in user's phone is what marks which nickname entry belongs to this side of
		// the chat.
		ModelUser modelUser = VData.getUserData();
		if (modelUser != null)
			user_my = modelUser.getPhone();

		ChatData bean = new ChatData();

		String id = value.optString("id");
		bean.setId(id);
		String name = value.optString("name");
		bean.setName(name);
		String icon = value.optString("icon");
		bean.setIcon(icon);
		String member = value.optString("member");
		bean.setMember(member);
		String time = value.optString("time");
		bean.setTime(time);
		// optJSONArray returns null when "nickname" is absent or not an array, and then all four
		// My/Ta fields keep their defaults.
		JSONArray jsonArray = value.optJSONArray("nickname");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each nickname element must be a JSON object; any other value throws
				// ClassCastException.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String user = jsonObject.optString("user");
				String nickname = jsonObject.optString("nickname");
				// Example: with phone "A" and nickname
				// [{"user":"A","nickname":"x"},{"user":"B","nickname":"y"}], the bean gets userMy
				// "A" with nicknameMy "x" and userTa "B" with nicknameTa "y". With more than one
				// non-matching entry, the last one processed overwrites the Ta pair.
				if (user.equals(user_my)) {
					bean.setUserMy(user);
					bean.setNicknameMy(nickname);
				} else {
					bean.setUserTa(user);
					bean.setNicknameTa(nickname);
				}
			}
		}

		return bean;

	}

}
