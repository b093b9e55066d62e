/*
 * Feeds a list view with one row per HospitalData entry. getView inflates a row or reuses a
 * recycled one, caches the row's child views in a CollectHolder stored as the view's tag, and
 * calls fillData. fillData writes the name, a reservation-count label, two prices and an image
 * into those views. The adapter holds the caller's list by reference, so update, remove and
 * clearTaskList change that shared list and then call notifyDataSetChanged to redraw.
 */
package calneza.com.yunshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.HospitalData;
import calneza.com.yunshow.tools.CommonUtil;

@SuppressLint("UseSparseArrays")
public class HospitalAdapter extends BaseAdapter  {

	int mItemCount = 0;
	Context mContext;
	private ArrayList<HospitalData> mTaskList;
	public DisplayImageOptions options;
	public ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public HospitalAdapter(Context context, ArrayList<HospitalData> task,
			ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mTaskList = task;
		this.options = options;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null argument is ignored and the current list is kept; otherwise the new list replaces the
	 * old one by reference, not as a copy.
	 */
	public void update(ArrayList<HospitalData> applist) {
		if (applist != null) {
			mTaskList = applist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<HospitalData> getTask() {
		return this.mTaskList;
	}

	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	/**
	 * Ids equal positions, so after remove the ids of all later rows shift down by one.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false makes list views ask isEnabled for each row, and that method is inherited
	 * here, not overridden.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * An id outside 0 to getCount()-1 leaves the list untouched, but the view is still told to
	 * refresh.
	 */
	public void remove(int id) {
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		// Only a fresh inflate builds a holder; a recycled row reuses the one set as its tag,
		// which avoids repeating findViewById on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_hospital_list,
					null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
			fillData(holder, position);
		return convertView;
	}

	@SuppressLint("NewApi")
	private void fillData(final CollectHolder holder, final int position) {
		HospitalData info = (HospitalData) getItem(position);
		holder.a_order_name.setText(info.gethName());
		String fNumber = info.getfNumberr();
		if(!CommonUtil.isEmpty(fNumber)){
			holder.hos_fnumber.setText("预约数："+fNumber); 
		}else{
			holder.hos_fnumber.setText(""); 
		}
		// Both prices get the same currency prefix, so an original price of 200 shows as "¥200".
		String orprice = "¥";
		holder.hos_oprice.setText(orprice+info.getoPrice()); 
		holder.hos_cprice.setText(orprice+info.getcPrice()); 
		imageLoader.displayImage(info.getImage(), holder.a_order_image, options);
	}

	class CollectHolder {
		TextView a_order_name;
		TextView hos_oprice;
		TextView hos_cprice;
		TextView hos_fnumber;
		ImageView a_order_image;

		public CollectHolder(View view) {
			hos_cprice = ((TextView) view.findViewById(R.id.hos_cprice));
			a_order_name = ((TextView) view.findViewById(R.id.hos_name));
			hos_oprice = ((TextView) view.findViewById(R.id.hos_oprice));
			hos_fnumber = ((TextView) view.findViewById(R.id.hos_fnumber));
			a_order_image = ((ImageView) view.findViewById(R.id.hos_iocn));
		}
	}

	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
}
