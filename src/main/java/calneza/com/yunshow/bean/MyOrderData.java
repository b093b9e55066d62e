/*
 * Models one order and parses it from JSON. parsMyOrderDatas takes an array or a single object and
 * calls parsMyOrderInfo for each object. That method copies five string fields with optString and
 * collects the "logs" array into a new list. The logs list is kept non-null by its initializer and
 * by setLogs, so callers can iterate it without a null check.
 */
package calneza.com.yunshow.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order: {"productId","state","productPhone","productTitle","productLocation","logs":[...]}.
 * state is one of paid, completed, closed, created, withdraw. Serializable because it is the
 * "data" extra of MyOrderDetailActivity.
 */
public class MyOrderData implements Serializable {

	/**
	 * Kept constant; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String productId = "";
	private String state = "";
	private String productPhone = "";
	private String productTitle = "";
	private String productLocation = "";
	/** The order's history lines, oldest first; never null. */
	private ArrayList<String> logs = new ArrayList<String>();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getProductPhone() {
		return productPhone;
	}

	public void setProductPhone(String productPhone) {
		this.productPhone = productPhone;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductLocation() {
		return productLocation;
	}

	public void setProductLocation(String productLocation) {
		this.productLocation = productLocation;
	}

	public ArrayList<String> getLogs() {
		return logs;
	}

	public void setLogs(ArrayList<String> logs) {
		// A null argument is replaced by an empty list, which keeps the never-null rule of logs.
		this.logs = logs == null ? new ArrayList<String>() : logs;
	}

	/**
	 * Accepts a JSONArray of objects or a single JSONObject. Any other input, including null,
	 * gives an empty list.
	 */
	public static ArrayList<MyOrderData> parsMyOrderDatas(Object obj) throws JSONException {
		ArrayList<MyOrderData> datas = new ArrayList<MyOrderData>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			// A non-object element makes getJSONObject throw, and the whole parse fails.
			for (int i = 0; i < msgList.length(); i++) {
				MyOrderData bean = parsMyOrderInfo(msgList.getJSONObject(i));
				if (null != bean)
					datas.add(bean);
			}
		} else if (obj instanceof JSONObject) {
			MyOrderData bean = parsMyOrderInfo((JSONObject) obj);
			if (null != bean)
				datas.add(bean);
		}
		return datas;
	}

	public static MyOrderData parsMyOrderInfo(JSONObject value) throws JSONException {
		MyOrderData bean = new MyOrderData();
		bean.setProductId(value.optString("productId"));
		bean.setState(value.optString("state"));
		bean.setProductPhone(value.optString("productPhone"));
		bean.setProductTitle(value.optString("productTitle"));
		bean.setProductLocation(value.optString("productLocation"));
		ArrayList<String> logs = new ArrayList<String>();
		// A missing or non-array "logs" gives an empty list rather than null.
		JSONArray array = value.optJSONArray("logs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optString keeps entries in array order and turns non-string values into text:
				// for ["created", 3] the logs become "created" and "3".
				logs.add(array.optString(i));
			}
		}
		bean.setLogs(logs);
		return bean;
	}

}
