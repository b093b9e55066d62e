/*
 * Parses topic external-link entries (title, url, object id, type) from JSON. parseHotLinkDatas
 * accepts an array or a single object and runs parseHotLinkInfo on each object; any other input,
 * including null, gives an empty list.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 话题外链接数据 */
public class TopicLink implements Serializable {

	private static final long serialVersionUID = 1L;
	private String showTitle = "";
	private String url = "";
	private int objId = 0;
	private int type = 0;

	public String getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// {"showTitle":"xxxx",
	// "url": "xxxx", "objId":123, "type": 1},
	// {"showTitle":"xxxx",
	// "url": "xxxx", "objId":123, "type": 2}
	public static ArrayList<TopicLink> parseHotLinkDatas(Object obj) throws JSONException {
		ArrayList<TopicLink> datas = new ArrayList<TopicLink>();
		JSONObject value;
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// An array element that is not a JSON object makes getJSONObject throw
				// JSONException, which aborts the whole list.
				value = msgList.getJSONObject(i);
				TopicLink bean = parseHotLinkInfo(value);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			TopicLink bean = parseHotLinkInfo(json);
			if (null != bean)
				datas.add(bean);
		}

		return datas;
	}

	/**
	 * Every key is read with optString or optInt, so a missing key leaves "" or 0 instead of
	 * throwing; {"showTitle":"t","objId":"12"} gives url "", objId 12 and type 0.
	 */
	public static TopicLink parseHotLinkInfo(JSONObject value) throws JSONException {
		TopicLink bean = new TopicLink();

		String showTitle = value.optString("showTitle");
		bean.setShowTitle(showTitle);
		String url = value.optString("url");
		bean.setUrl(url);
		int objId = value.optInt("objId");
		bean.setObjId(objId);
		int type = value.optInt("type");
		bean.setType(type);

		return bean;

	}
}
