/*
 * Stores a ModelUser in shared preferences through PreferenceUitl and rebuilds one from the same
 * keys. savePreferentceUser is static and writes each field under a fixed key. getData, on an
 * instance bound to a Context, reads those keys back into a new ModelUser, so a key renamed in one
 * method must be renamed in the other. The remaining getters read any key with a typed default.
 */
package calneza.com.yunshow.bean;

import android.content.Context;

import calneza.com.yunshow.tools.PreferenceUitl;

public class ModelUserInfo {

	Context context;

	public ModelUserInfo(Context context) {
		this.context = context;
	}

	/**
	 * basicInfo must be non-null; each of its eleven fields is written under its own key, phone
	 * first.
	 */
	public static void savePreferentceUser(Context context, ModelUser basicInfo) {
		PreferenceUitl.setSharedPre(context, "phone", basicInfo.getPhone());

		PreferenceUitl.setSharedPre(context, "id", basicInfo.getId());
		PreferenceUitl.setSharedPre(context, "_id", basicInfo.get_id());
		PreferenceUitl.setSharedPre(context, "username", basicInfo.getUsername());
		PreferenceUitl.setSharedPre(context, "nickname", basicInfo.getNickname());
		PreferenceUitl.setSharedPre(context, "ctime", basicInfo.getCtime());
		PreferenceUitl.setSharedPre(context, "icon", basicInfo.getIcon());
		PreferenceUitl.setSharedPre(context, "age", basicInfo.getAge());
		PreferenceUitl.setSharedPre(context, "gender", basicInfo.getGender());
		PreferenceUitl.setSharedPre(context, "location", basicInfo.getLocation());
		PreferenceUitl.setSharedPre(context, "signature", basicInfo.getSignature());
	}

	/**
	 * Builds a new ModelUser on each call rather than caching one, so it reflects whatever was
	 * last saved under these keys.
	 */
	public ModelUser getData() {
		ModelUser modelUser = new ModelUser();
		modelUser.setPhone(PreferenceUitl.getSharedPre(context, "phone"));
		modelUser.setId(PreferenceUitl.getSharedPre(context, "id"));
		modelUser.set_id(PreferenceUitl.getSharedPre(context, "_id"));
		modelUser.setUsername(PreferenceUitl.getSharedPre(context, "username"));
		modelUser.setNickname(PreferenceUitl.getSharedPre(context, "nickname"));
		modelUser.setCtime(PreferenceUitl.getSharedPre(context, "ctime"));
		modelUser.setIcon(PreferenceUitl.getSharedPre(context, "icon"));
		modelUser.setAge(PreferenceUitl.getSharedPre(context, "age"));
		modelUser.setGender(PreferenceUitl.getSharedPre(context, "gender"));
		modelUser.setLocation(PreferenceUitl.getSharedPre(context, "location"));
		modelUser.setSignature(PreferenceUitl.getSharedPre(context, "signature"));
		return modelUser;
	}

	/**
	 * Each typed reader passes its own default: "" here, 0 for getSharedPreInt, 0L for
	 * getAuthTimeFromSharedpre and false for getUserIdentitySharedpre.
	 */
	public String getDataFromSharedpre(String key) {
		return PreferenceUitl.getSharedPre(context, key, "");
	}

	public int getSharedPreInt(String key) {
		return PreferenceUitl.getSharedPreInt(context, key, 0);
	}

	public Long getAuthTimeFromSharedpre(String key) {

		return PreferenceUitl.getSharedPre(context, key, 0L);
	}

	public boolean getUserIdentitySharedpre(String key) {
		return PreferenceUitl.getSharedPre(context, key, false);
	}

}
