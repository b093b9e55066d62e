/*
 * Shows the signed-in user's followers. onCreate builds the title bar and list, then initdata
 * fetches the follower list for the user's phone and refills userDatas, the list the adapter was
 * given, before notifying the adapter. Tapping a follower opens MySpacePageActivity, passing that
 * follower's getUserB value as "uid" so the space page loads their articles.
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

import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.MyFllowedAdapter;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

/**
 * 我的粉丝
 */
public class MyfollowedListActivity extends BasicActivity implements
		View.OnClickListener {
	private static final String TAG = "MyfollowedListActivity";
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	RelativeLayout action_right_pre;
	ArrayList<ModelUser> userDatas = new ArrayList<ModelUser>();
	ListView listview;
	MyFllowedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowed);
		initTiltBar();
		initView();
		initdata();
	}

	private void initdata() {
		// No loading dialog is shown before this request, although the success callback calls
		// hideDialog.
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, " response", response.toString());
							int errcode = response.optInt("error");
							// The list is cleared only when error is 0, so a failed response keeps
							// the followers already shown. dealVolleyFailRequest handles the
							// failure.
							if (errcode == 0) {
								userDatas.clear();
								Object object = response.opt("data");
								ArrayList<ModelUser> myUserDatas = ModelUser
										.parseIfArraysWithoutFriends(object);
								if (myUserDatas.size() > 0) {
									userDatas.addAll(myUserDatas);
								} else {
									CommonUtil.showToast(mContext,
											R.string.no_fans);
								}
								adapter.notifyDataSetChanged();
							} else {
								dealVolleyFailRequest(response);
							}
							// Skipped when an exception is thrown earlier in the try block, since
							// the catch only prints the trace.
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
						// A network failure only shows a toast, and the list keeps its current
						// contents.
						CommonUtil.showToast(mContext, R.string.err_net);
					}
				}, null, TAG);
	}

	protected String getPostUrl() {
		String phone = VData.getUserData().getPhone();
		// One request asks for page 0 with up to 1000 entries, and no further pages are requested.
		String query = "?page=0&number=1000";
		return "http://api.example/V2.0/sns/followed/" + phone
				+ query;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("我的粉丝");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.my_followed_listview);
		adapter = new MyFllowedAdapter(mContext, userDatas, imageLoader,
				roudOptions);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModelUser userData = (ModelUser) adapter.getItem(position);
				if (userData != null) {
					Intent intent = new Intent(MyfollowedListActivity.this,
							MySpacePageActivity.class);
					// getUserB becomes the space page's uid. If it is empty there, that page falls
					// back to the signed-in user's phone.
					intent.putExtra("uid", userData.getUserB());
					startActivity(intent);
				}
			}

		});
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
		finish();
	}
}
