/*
 * Shows the accounts the signed-in user follows, fetched once when the screen is created. onCreate
 * sets the layout and title bar. initView then binds the adapter to userDatas before initdata
 * sends the GET, because the success callback refills that shared list and calls
 * adapter.notifyDataSetChanged. Tapping a row opens MySpacePageActivity with the row's getUserB
 * value as the "uid" extra, and the bar's back button finishes the activity.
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

public class MyfollowingListActivity extends BasicActivity implements View.OnClickListener {
	private final static String TAG = "MyfollowingListActivity";
	ListView listview;
	MyFllowedAdapter adapter;
	RelativeLayout action_right_pre;
	RelativeLayout e_action_bar,view_back;
	TextView main_title_name;
	ArrayList<ModelUser> userDatas = new ArrayList<ModelUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowed);
		initTiltBar();
		initView();
		// Must follow initView: the request callback calls notifyDataSetChanged on adapter, which
		// initView creates.
		initdata();
	}

	private void initdata() {
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							userDatas.clear();//刷新完整数据，所以一定要先清理，否则重复数据
							CommonUtil.log(1, " response", response.toString());
							// optInt gives 0 when "error" is absent or not a number, so such a
							// response takes the success branch.
							int errcode = response.optInt("error");
							if (errcode == 0) {
								Object object = response.opt("data");
								ArrayList<ModelUser> myUserDatas = ModelUser
										.parseIfArraysWithoutFriends(object);
								// On an empty result the list stays cleared and a toast says
								// nothing is followed. notifyDataSetChanged still runs, so any old
								// rows disappear.
								if (myUserDatas.size() > 0) {
									userDatas.addAll(myUserDatas);
								} else {
									CommonUtil.showToast(mContext, R.string.no_follow);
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
						CommonUtil.showToast(mContext, R.string.err_net);
					}
				}, null, TAG);
	}

	protected String getPostUrl() {
		String phone = VData.getUserData().getPhone();
		// A single request for page 0 with number=1000; nothing here asks for later pages.
		String pageQuery = "?page=0&number=1000";
		// The user's phone from VData is the path segment that selects whose follows are listed.
		return "https://open2.appserver.example/V2.0/sns/following/" + phone + pageQuery;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar.findViewById(R.id.main_title_name);
		main_title_name.setText("我的关注");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.my_followed_listview);
		// The adapter is given userDatas itself, so changing that list and then calling
		// notifyDataSetChanged redraws the rows.
		adapter = new MyFllowedAdapter(mContext, userDatas, imageLoader,
				roudOptions);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item is skipped and no screen opens.
				ModelUser userData = (ModelUser) adapter.getItem(position);
				if (userData != null) {
					Intent intent = new Intent(MyfollowingListActivity.this,
							MySpacePageActivity.class);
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
		// The back area is the only view registered with this listener.
		case R.id.action_left_pre:
			back();
			break;
		}
	}

	private void back() {
		finish();
	}

}
