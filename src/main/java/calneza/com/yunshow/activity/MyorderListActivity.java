/*
 * Lists the signed-in user's orders of every state, fetched once in onCreate. initView binds
 * MyOrderAdapter to orderDatas before initdata sends the GET, since the success callback appends
 * to that shared list and then calls notifyDataSetChanged. Tapping a row passes the whole
 * MyOrderData under the "data" extra to MyOrderDetailActivity. The bar's back button finishes the
 * activity.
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
import calneza.com.yunshow.adapter.MyOrderAdapter;
import calneza.com.yunshow.bean.MyOrderData;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

public class MyorderListActivity extends BasicActivity implements View.OnClickListener {
	private final static String TAG = "MyorderActivity";
	ListView listview;
	MyOrderAdapter adapter;
	RelativeLayout action_right_pre;
	RelativeLayout e_action_bar,view_back;
	TextView main_title_name;
	/**
	 * Backing list for adapter; only the success callback adds to it.
	 */
	ArrayList<MyOrderData> orderDatas = new ArrayList<MyOrderData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initTiltBar();
		initView();
		initdata();
	}

	private void initdata() {
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, " response", response.toString());
							int errcode = response.optInt("error");
							// A missing "error" field reads as 0 through optInt and counts as
							// success.
							if (errcode == 0) {
								Object object = response.opt("data");
								ArrayList<MyOrderData> myOrderDatas = MyOrderData
										.parsMyOrderDatas(object);
								if (myOrderDatas.size() > 0) {
									// Appends without clearing first; the list starts empty
									// because initdata is only called from onCreate.
									orderDatas.addAll(myOrderDatas);
								}
								// Runs even when no orders came back, leaving an empty list with
								// no message.
								adapter.notifyDataSetChanged();
							} else {
								// A nonzero code is passed to the BasicActivity handler along with
								// the whole response.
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
		// state=all asks for orders in every state, page 0, with number=1000, in one request.
		String pageQuery = "?state=all&page=0&number=1000";
		return "https://open2.appserver.example/V2.0/order/" + phone + pageQuery;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("我的订单");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.my_order_listview);
		adapter = new MyOrderAdapter(mContext, orderDatas);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyOrderData orderData = (MyOrderData) adapter.getItem(position);
				if (orderData != null) {
					Intent intent=new Intent(mContext, MyOrderDetailActivity.class);
					// putExtra here requires MyOrderData to be Serializable or Parcelable; the
					// detail screen receives the object itself rather than an id.
					intent.putExtra("data", orderData);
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
		}
	}

	private void back() {
		finish();
	};

}
