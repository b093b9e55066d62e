/*
 * Maps an area entry's cid and name from JSON; parseIfArrays takes an array or one object and
 * returns an empty list for anything else, including null.
 */
package calneza.com.yunshow.city;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 城市，area.json 中的 {"cid","name"}
 */
public class City {

	private String cid = "";
	private String name = "";

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static ArrayList<City> parseIfArrays(Object obj) throws JSONException {
		ArrayList<City> datas = new ArrayList<City>();
		if (obj instanceof JSONArray) {
			JSONArray array = (JSONArray) obj;
			for (int i = 0; i < array.length(); i++) {
				// Every parsed element is added; a non-object element makes getJSONObject throw
				// and aborts the parse.
				datas.add(parseInfo(array.getJSONObject(i)));
			}
		} else if (obj instanceof JSONObject) {
			datas.add(parseInfo((JSONObject) obj));
		}
		return datas;
	}

	public static City parseInfo(JSONObject value) throws JSONException {
		City city = new City();
		city.setCid(value.optString("cid"));
		city.setName(value.optString("name"));
		return city;
	}
}
