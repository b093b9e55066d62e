/*
 * Shows one order that arrives in the launching Intent as a serialized MyOrderData under "data".
 * initView finds the title bar and text views. initData then reads the extra, and fillData writes
 * the log lines, a shortened order number, a Chinese state label, the phone, the title and the
 * location into those views. initView must run first because fillData writes into the views it
 * finds. Tapping the phone text hands that number to CommonUtil.takePhone.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.MyOrderData;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.tools.CommonUtil;

public class MyOrderDetailActivity extends BasicActivity implements
		View.OnClickListener {
	RelativeLayout e_action_bar;

	RelativeLayout view_back;
	TextView main_title_name;
	RelativeLayout action_right_pre;
	TextView order_number, order_strate, order_phone, product_title,
			product_location, product_log;
	MyOrderData item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initTiltBar();
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If there are no extras or no "data" entry, item stays null and every text view
				// keeps its layout default.
				MyOrderData hotTopic = (MyOrderData) bundle.getSerializable("data");
				if (hotTopic != null) {
					this.item = hotTopic;
					fillData(hotTopic);
				}
			}
		}
	}

	private void fillData(MyOrderData item) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> logs = item.getLogs();
		// Each log is followed by "<br>", and the joined text is rendered with Html.fromHtml, so
		// each entry becomes its own line and any HTML tags in the log text are interpreted. For
		// example, ["a","b"] becomes "a<br>b<br>".
		for(int i = 0; i < logs.size() ; i++){
			String log = logs.get(i);
			sb.append(log+"<br>");
		}
		String losStr = sb.toString();
		product_log.setText(Html.fromHtml(losStr));
		String oid = item.getProductId();
		// Only the last 8 characters are shown: "ABCDEFGHIJ" becomes "CDEFGHIJ". Ids of 8
		// characters or fewer are shown whole.
		if(oid.length() > 8){
			oid = oid.substring(oid.length()-8, oid.length());
		}
		order_number.setText(oid);
		String state = item.getState();
		String stateStr = "";
		// State must be non-null, because equals is called on it. Any value outside these five
		// leaves the label blank.
		if(state.equals("paid")){
			stateStr = "订单已支付";
		}else if(state.equals("completed")){
			stateStr = "交易完成";
		}else if(state.equals("closed")){
			stateStr = "交易取消";
		}else if(state.equals("created")){
			stateStr = "新建订单";
		}else if(state.equals("withdraw")){
			stateStr = "订单退款";
		}
		order_strate.setText(stateStr);
		order_phone.setText(item.getProductPhone());
		// The title must be non-null before trim; surrounding whitespace is dropped for display.
		String title = item.getProductTitle().trim();
		product_title.setText(title);
		product_location.setText(item.getProductLocation());
		
		
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("订单详情");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		order_number = (TextView) findViewById(R.id.order_number);
		order_strate = (TextView) findViewById(R.id.order_strate);
		order_phone = (TextView) findViewById(R.id.order_phone);
		product_title = (TextView) findViewById(R.id.product_title);
		product_location = (TextView) findViewById(R.id.product_location);
		product_log= (TextView) findViewById(R.id.product_log);
		order_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials whatever text the phone view holds at the moment of the tap.
				String phone = order_phone.getText().toString();
				CommonUtil.takePhone(mContext, phone);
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
