/*
 * Binds a list of MyOrderData to order rows: getView inflates adapter_order_item only for a new
 * view and keeps its three text views in a CollectHolder in the tag. fillData writes the title,
 * the location and a label that getStateText derives from the order's state code. The list is held
 * as passed, not copied.
 */
package calneza.com.yunshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.MyOrderData;

/**
 * 订单列表: product title, order state and location.
 */
@SuppressLint("UseSparseArrays")
public class MyOrderAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<MyOrderData> mTaskList;

	private LayoutInflater mInflater;

	public MyOrderAdapter(Context context, ArrayList<MyOrderData> task) {
		mContext = context;
		mTaskList = task;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// Counts the caller's list as it is now; rows added later appear after
		// notifyDataSetChanged.
		return mTaskList.size();
	}

	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_order_item, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	private void fillData(final CollectHolder holder, final int position) {
		MyOrderData info = (MyOrderData) getItem(position);
		holder.order_title.setText(info.getProductTitle());
		// The raw state code is never shown, only its label.
		holder.order_state.setText(getStateText(info.getState()));
		holder.order_location.setText(info.getProductLocation());
	}

	/**
	 * The same labels as MyOrderDetailActivity; an unknown state shows blank.
	 */
	private String getStateText(String state) {
		String stateStr = "";
		// The literal is the receiver of equals, so a null state falls through every branch to the
		// empty string instead of throwing; matching is exact and case-sensitive, so "Paid" also
		// gives blank.
		if ("paid".equals(state)) {
			stateStr = "订单已支付";
		} else if ("completed".equals(state)) {
			stateStr = "交易完成";
		} else if ("closed".equals(state)) {
			stateStr = "交易取消";
		} else if ("created".equals(state)) {
			stateStr = "新建订单";
		} else if ("withdraw".equals(state)) {
			stateStr = "订单退款";
		}
		return stateStr;
	}

	class CollectHolder {
		TextView order_title;
		TextView order_state;
		TextView order_location;

		public CollectHolder(View view) {
			order_title = ((TextView) view.findViewById(R.id.order_item_title));
			order_state = ((TextView) view.findViewById(R.id.order_item_state));
			order_location = ((TextView) view.findViewById(R.id.order_item_location));
		}
	}
}
