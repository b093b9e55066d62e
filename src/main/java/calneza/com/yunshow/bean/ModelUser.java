/*
 * Holds user data as plain strings and parses list rows: parseIfArraysWithoutFriends accepts an
 * array or a single object and passes each one to parseJsonInfo. parseJsonInfo fills only
 * location, signature, nickname, icon, user and userB. Every other field keeps its "" default, so
 * a parsed row has no phone, id or username. The remaining fields are set one by one through their
 * setters.
 */
package calneza.com.yunshow.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user (VData, saved by ModelUserInfo) and also one row of the contact, fan and
 * follow lists. Every field is a String that defaults to "", so ModelUserInfo stores each one with
 * the String overload of PreferenceUitl.setSharedPre and reads it back with getString.
 */
public class ModelUser {

	private String phone = "";
	private String id = "";
	/**
	 * Kept separate from id; the two are set independently and nothing here keeps them in sync.
	 */
	private String _id = "";
	private String username = "";
	private String nickname = "";
	private String ctime = "";
	private String icon = "";
	private String age = "";
	private String gender = "";
	private String location = "";
	private String signature = "";
	/**
	 * mobile and name have setters but no getters in this class.
	 */
	private String mobile = "";
	private String name = "";
	/** The user of a list row (contact, fan, follow). */
	private String user = "";
	/** In a fan / follow row: the other user's phone, the one whose space a tap opens. */
	private String userB = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserB() {
		return userB;
	}

	public void setUserB(String userB) {
		this.userB = userB;
	}

	/**
	 * Parses the "data" of the fan / follow lists: an array of rows or a single row object. Any
	 * other value, including null, gives an empty list.
	 * Row: {"user","userB","nickename","icon","signature","location"}.
	 */
	public static ArrayList<ModelUser> parseIfArraysWithoutFriends(Object obj)
			throws JSONException {
		ArrayList<ModelUser> datas = new ArrayList<ModelUser>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			// getJSONObject throws JSONException on a non-object element, so one malformed row
			// aborts the parse and the caller gets no list.
			for (int i = 0; i < msgList.length(); i++) {
				JSONObject value = msgList.getJSONObject(i);
				ModelUser bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			ModelUser bean = parseJsonInfo((JSONObject) obj);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	/**
	 * optString gives "" for absent keys. The nickname comes from the key "nickename" (sic), as in
	 * ContactActivity.parseJsonInfo.
	 */
	public static ModelUser parseJsonInfo(JSONObject value) throws JSONException {
		// Each call builds a fresh bean, so parsed rows never share state.
		ModelUser bean = new ModelUser();
		bean.setLocation(value.optString("location"));
		bean.setSignature(value.optString("signature"));
		bean.setNickname(value.optString("nickename"));
		bean.setIcon(value.optString("icon"));
		// Both ids are read as raw strings: for a row {"user":"A","userB":"B"}, getUser gives "A"
		// and getUserB gives "B".
		bean.setUser(value.optString("user"));
		bean.setUserB(value.optString("userB"));
		return bean;
	}

}
