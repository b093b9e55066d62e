/*
 * Describes a 3D model entry and builds it from JSON. parseBannerDatas walks an array or wraps a
 * single object, passing each object to parseBannerInfo. parseBannerInfo copies six string keys
 * with optString, so absent keys become "". The selected flag is the only state not driven by
 * JSON, and it starts false on every parsed instance.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One 3D model: {"id","name","image","key","bucket","etag"}. Serializable because it travels as
 * the "data" extra between the PK screens. "selected" is local UI state of the pick grids, never
 * read from JSON.
 */
public class ModelData implements Serializable {

	/**
	 * Fixed at 1L; changing it makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String image = "";
	/** OSS object key of the model file; also its local file name under AppController.srcFileDir. */
	private String key = "";
	private String bucket = "";
	private String etag = "";
	/**
	 * Toggled by callers; not part of the JSON mapping, so parsing the same entry again gives
	 * false.
	 */
	private boolean selected = false;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<ModelData> parseBannerDatas(Object obj) throws JSONException {
		ArrayList<ModelData> datas = new ArrayList<ModelData>();
		JSONObject value;
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			// An element that is not a JSON object makes getJSONObject throw, so one bad entry
			// fails the whole list.
			for (int i = 0; i < msgList.length(); i++) {
				value = msgList.getJSONObject(i);
				ModelData bean = parseBannerInfo(value);
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			ModelData bean = parseBannerInfo((JSONObject) obj);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	/**
	 * Public, so a caller holding one object can parse it directly; the result is never null.
	 */
	public static ModelData parseBannerInfo(JSONObject value) throws JSONException {
		ModelData bean = new ModelData();
		bean.setId(value.optString("id"));
		bean.setName(value.optString("name"));
		bean.setImage(value.optString("image"));
		bean.setKey(value.optString("key"));
		bean.setBucket(value.optString("bucket"));
		bean.setEtag(value.optString("etag"));
		return bean;
	}

}
