/*
 * Models one product entry and builds it from JSON: parseBannerDatas accepts an array or a single
 * object and hands each to parseBannerInfo, which copies six keys into string fields. Prices and
 * counts are kept as text exactly as received, with no number parsing, and absent keys become
 * empty strings.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the Tab3 list: {"name","fnumber","oprice","cprice","image","link"}.
 * Serializable because it is the "data" extra of CoachActivity.
 */
public class HospitalData implements Serializable {

	/**
	 * Fixed so a HospitalData passed between activities deserializes as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The product name, which CoachActivity shows as its title.
	 */
	private String hName = "";
	/** Booking count. */
	private String fNumber = "";
	/** Original price. */
	private String oPrice = "";
	/** Current price. */
	private String cPrice = "";
	private String image = "";
	/** The product page. */
	private String link = "";

	public String gethName() {
		return hName;
	}

	public void sethName(String hName) {
		this.hName = hName;
	}

	public String getfNumberr() {
		return fNumber;
	}

	public void setfNumber(String fNumber) {
		this.fNumber = fNumber;
	}

	public String getoPrice() {
		return oPrice;
	}

	public void setoPrice(String oPrice) {
		this.oPrice = oPrice;
	}

	public String getcPrice() {
		return cPrice;
	}

	public void setcPrice(String cPrice) {
		this.cPrice = cPrice;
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

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<HospitalData> parseBannerDatas(Object obj) throws JSONException {
		ArrayList<HospitalData> datas = new ArrayList<HospitalData>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// getJSONObject throws on a non-object element, so one bad entry fails the whole
				// list.
				HospitalData bean = parseBannerInfo(msgList.getJSONObject(i));
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			HospitalData bean = parseBannerInfo((JSONObject) obj);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	public static HospitalData parseBannerInfo(JSONObject value) throws JSONException {
		// Never returns null, so every element read is added.
		HospitalData bean = new HospitalData();
		// optString also turns numbers into text, e.g. 199 gives "199".
		bean.sethName(value.optString("name"));
		bean.setfNumber(value.optString("fnumber"));
		bean.setoPrice(value.optString("oprice"));
		bean.setcPrice(value.optString("cprice"));
		bean.setImage(value.optString("image"));
		// link is stored as given; nothing here checks that it is a URL.
		bean.setLink(value.optString("link"));
		return bean;
	}

}
