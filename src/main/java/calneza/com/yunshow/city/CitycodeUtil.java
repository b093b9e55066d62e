/*
 * Keeps one shared instance that turns province and city beans into parallel name and code lists
 * for a wheel. The name at index i and the code at index i describe the same entry, so a wheel's
 * selected index looks up its code. Each get*Data call replaces both lists with new ones, so lists
 * returned by an earlier call are not the ones the code getters return afterwards.
 */
package calneza.com.yunshow.city;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 把省份、城市列表转成滚轮显示的名称，并记住对应的编码（与滚轮顺序一致）
 */
public class CitycodeUtil {

	private static CitycodeUtil model;

	private ArrayList<String> province_list = new ArrayList<String>();
	private ArrayList<String> city_list = new ArrayList<String>();
	private ArrayList<String> province_list_code = new ArrayList<String>();
	private ArrayList<String> city_list_code = new ArrayList<String>();

	private CitycodeUtil() {
	}

	public static CitycodeUtil getSingleton() {
		if (null == model) {
			model = new CitycodeUtil();
		}
		return model;
	}

	public List<String> getProvince_list_code() {
		return province_list_code;
	}

	public List<String> getCity_list_code() {
		return city_list_code;
	}

	/**
	 * 省份名称列表，同时记下省份编码
	 */
	public ArrayList<String> getProvinceData(ArrayList<Province> provinceList) {
		province_list = new ArrayList<String>();
		province_list_code = new ArrayList<String>();
		if (provinceList != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				Province province = provinceList.get(i);
				province_list.add(province.getName());
				province_list_code.add(province.getPid());
			}
		}
		return province_list;
	}

	/**
	 * 某省份的城市名称列表，同时记下城市编码
	 */
	public ArrayList<String> getCityData(HashMap<String, List<City>> cityMap, String pid) {
		city_list = new ArrayList<String>();
		city_list_code = new ArrayList<String>();
		// An unknown pid or a null map gives empty name and code lists; for example, a pid absent
		// from the map returns [].
		List<City> cities = cityMap == null ? null : cityMap.get(pid);
		if (cities != null) {
			for (int i = 0; i < cities.size(); i++) {
				City city = cities.get(i);
				city_list.add(city.getName());
				city_list_code.add(city.getCid());
			}
		}
		return city_list;
	}
}
