/*
 * Parses a province with its nested cities: parseIfArrays takes an array or one object, and
 * parseInfo reads pid and name and passes "cities" to City.parseIfArrays.
 */
package calneza.com.yunshow.city;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份，area.json 中的 {"pid","name","cities":[城市...]}
 */
public class Province {

	private String pid = "";
	private String name = "";
	private List<City> cityList = new ArrayList<City>();

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	/**
	 * 解析省份数组，也接受单个省份对象；其他类型返回空列表
	 */
	public static ArrayList<Province> parseIfArrays(Object obj) throws JSONException {
		ArrayList<Province> datas = new ArrayList<Province>();
		if (obj instanceof JSONArray) {
			JSONArray array = (JSONArray) obj;
			for (int i = 0; i < array.length(); i++) {
				// A non-object element makes getJSONObject throw, so one bad entry fails the whole
				// province list.
				datas.add(parseInfo(array.getJSONObject(i)));
			}
		} else if (obj instanceof JSONObject) {
			datas.add(parseInfo((JSONObject) obj));
		}
		return datas;
	}

	public static Province parseInfo(JSONObject value) throws JSONException {
		Province province = new Province();
		province.setPid(value.optString("pid"));
		province.setName(value.optString("name"));
		// opt gives null when "cities" is missing, and City.parseIfArrays turns that into an empty
		// list, so cityList is never null after parsing.
		province.setCityList(City.parseIfArrays(value.opt("cities")));
		return province;
	}
}
