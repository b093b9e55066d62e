/*
 * Parses chat messages from JSON and marks each as mine or the other side's. parseChaDetailDatas
 * reads the logged-in user's phone from VData once, then parseChaDetailInfo fills a bean per
 * object and compares its userID with that phone to set type. Missing keys become empty strings
 * through optString, so no field is null after parsing.
 */
package calneza.com.yunshow.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.VData;

/**
 * One chat message: {"id","userID","nickname","ctime","text"}. type tells ChatDetailAdapter which
 * row to inflate: TYPE_MINE (adapter_chat_item1) for a message I sent, TYPE_OTHER
 * (adapter_chat_item2) for one from the other side.
 */
public class ChatDetailData {

	public static final int TYPE_MINE = 0;
	public static final int TYPE_OTHER = 1;

	private String id = "";
	/** The sender's phone. */
	private String userID = "";
	private String nickname = "";
	private String ctime = "";
	private String text = "";
	/**
	 * Messages start as the other side's until parsing compares the sender.
	 */
	private int type = TYPE_OTHER;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<ChatDetailData> parseChaDetailDatas(Object obj) throws JSONException {
		ArrayList<ChatDetailData> datas = new ArrayList<ChatDetailData>();
		// Read once, so every message of this list is compared with the same phone.
		String myPhone = "";
		ModelUser modelUser = VData.getUserData();
		// No logged-in user, or one without a phone, leaves myPhone empty, and then every message
		// becomes TYPE_OTHER.
		if (modelUser != null && modelUser.getPhone() != null)
			myPhone = modelUser.getPhone();

		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, which
				// aborts the whole list.
				ChatDetailData bean = parseChaDetailInfo(msgList.getJSONObject(i), myPhone);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			ChatDetailData bean = parseChaDetailInfo((JSONObject) obj, myPhone);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	private static ChatDetailData parseChaDetailInfo(JSONObject value, String myPhone)
			throws JSONException {
		ChatDetailData bean = new ChatDetailData();
		// optString yields an empty string for an absent key.
		bean.setId(value.optString("id"));
		bean.setUserID(value.optString("userID"));
		bean.setNickname(value.optString("nickname"));
		bean.setCtime(value.optString("ctime"));
		bean.setText(value.optString("text"));
		// An empty sender never counts as mine, even when no user is logged in.
		if (myPhone.length() > 0 && myPhone.equals(bean.getUserID())) {
			bean.setType(TYPE_MINE);
		} else {
			bean.setType(TYPE_OTHER);
		}
		return bean;
	}

}
