/*
 * Shows the signed-in user's contact list and opens a chat with a tapped contact. On creation it
 * builds the title bar and list, then fetches up to 1000 contacts from the service into userDatas,
 * the list the ContactAdapter renders. Tapping a row first asks the service for a chat session id
 * for the pair of users, then starts ChatActivity with that id, the contact's user field and
 * nickname. The static parsers turn a JSON array or single object into ModelUser beans.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.ContactAdapter;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

public class ContactActivity extends BasicActivity implements View.OnClickListener {
	private static final String TAG = "ContactActivity";
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	RelativeLayout action_right_pre;
	ListView listview;
	ContactAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; it is cleared and refilled in place so the
	 * adapter keeps seeing the same instance.
	 */
	ArrayList<ModelUser> userDatas = new ArrayList<ModelUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initTiltBar();
		// initView must run before initdata, because the response callback calls
		// adapter.notifyDataSetChanged and the adapter is only created in initView.
		initView();
		initdata();
	}

	private void initdata() {
		// Issues a GET for the contact list; the result arrives asynchronously in
		// volleyPostSuccess, where "error" of 0 means success and any other code goes to
		// dealVolleyFailRequest.
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {

					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, " response", response.toString());
							int errcode = response.optInt("error");
							if (errcode == 0) {
								// Old entries are dropped only on a successful response, so a
								// non-zero error code leaves the previous list on screen.
								userDatas.clear();
								Object object = response.opt("data");
								ArrayList<ModelUser> myUserDatas = ModelUser.parseIfArraysWithoutFriends(object);
								// An empty parsed list still refreshes the adapter, so the list
								// shows empty, and a no-contact toast is added.
								if (myUserDatas.size() > 0) {
									userDatas.addAll(myUserDatas);
								} else {
									CommonUtil
											.showToast(mContext,
													R.string.no_contact);
								}
								adapter.notifyDataSetChanged();
							} else {
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
					}
				}, null, TAG);
	}

	protected String getPostUrl() {
		// The user's phone is the path id, e.g. phone P gives
		// .../V2.0/sns/contact/P?page=0&number=1000, a single page of at most 1000 contacts.
		String phone = VData.getUserData().getPhone();
		/*
		 * 分页查询参数
		 */
		String query = "?page=0&number=1000";
		String postUrl = "https://open2.service.example/V2.0/sns/contact/" + phone
				+ query;
		return postUrl;
	}

	protected String getSessionIdUrl(String uid) {
		String myUid = VData.getUserData().getPhone();
		// The session is looked up by the pair "ownPhone:contactUser", e.g. own phone P and
		// contact U give userlist=P:U.
		String postUrl = "https://open2.service.example/V1.0/immessage/session/query?userlist="
				+ myUid + ":" + uid;
		return postUrl;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("联系人");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.my_followed_listview);
		adapter = new ContactAdapter(mContext, userDatas, imageLoader,
				roudOptions);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter supplies the ModelUser at the tapped position; its user and nickname
				// are kept as final values for the session callback.
				ModelUser modelUser = (ModelUser) adapter.getItem(position);
				if (modelUser != null) {
					String uId = modelUser.getUser();
					String uName = modelUser.getNickname();
					getSeesionIDByUid(uId, uName);
				}
			}
		});
	}

	protected void getSeesionIDByUid(final String uId, final String uName) {

		JsonObjectPostRequest.requestGet(mContext, getSessionIdUrl(uId), 1,
				new VolleyPostListner() {

					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, " response", response.toString());
							int errcode = response.optInt("error");
							if (errcode == 0) {
								// The session id is read as a string from "data"; optString yields
								// an empty string if it is absent, and ChatActivity is started
								// anyway.
								String sessionID = response.optString("data");
								Intent intent = new Intent();
								intent.setClass(ContactActivity.this,
										ChatActivity.class);
								intent.putExtra("sessionID", sessionID);
								intent.putExtra("user", uId);
								intent.putExtra("nickname", uName);
								startActivity(intent);
							} else {
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
					}
				}, null, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_pre:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		this.finish();
	}

	/**
	 * Accepts either a JSON array of user objects or a single user object; any other input,
	 * including null, yields an empty list.
	 */
	public static ArrayList<ModelUser> parseIfArraysWithoutFriends(Object obj)
			throws JSONException {
		ArrayList<ModelUser> datas = new ArrayList<ModelUser>();
		if (obj instanceof JSONArray) {
			JSONArray msgList = (JSONArray) obj;
			for (int i = 0; i < msgList.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, which aborts
				// the whole parse for the caller.
				JSONObject value = msgList.getJSONObject(i);
				ModelUser bean = parseJsonInfo(value);
				if (bean != null) {
					datas.add(bean);
				}
			}
		} else if (obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			ModelUser bean = parseJsonInfo(json);
			if (bean != null) {
				datas.add(bean);
			}
		}
		return datas;
	}

	/**
	 * Fills only location, signature, nickname, icon and user; missing keys become empty strings
	 * through optString, so the result is never null.
	 */
	public static ModelUser parseJsonInfo(JSONObject value)
			throws JSONException {
		ModelUser bean = new ModelUser();
		String location = value.optString("location");
		bean.setLocation(location);
		String signature = value.optString("signature");
		bean.setSignature(signature);
		// The nickname is read from the key "nickename" exactly as spelled here.
		String nickname = value.optString("nickename");
		bean.setNickname(nickname);
		String icon = value.optString("icon");
		bean.setIcon(icon);
		String user = value.optString("user");
		bean.setUser(user);
		return bean;
	}
}
