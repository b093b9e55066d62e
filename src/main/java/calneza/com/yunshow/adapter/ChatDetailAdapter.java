/*
 * Adapter for a chat conversation list that draws each message with one of two row layouts, picked
 * by the message's type. getItemViewType and getViewTypeCount tell the ListView to keep recycled
 * rows per type, so getView can trust that a reused row carries the holder class matching its
 * type. Binding fills name, time and text, and a tap on the row's icon is reported to the
 * OpenZoneListner with the position and message.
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
import calneza.com.yunshow.bean.ChatDetailData;
import calneza.com.yunshow.listner.OpenZoneListner;

@SuppressLint("UseSparseArrays")
public class ChatDetailAdapter extends BaseAdapter {

	/**
	 * Held by reference. update swaps in a new list, while remove mutates this one, so removals
	 * also show in the caller's list.
	 */
	private ArrayList<ChatDetailData> mTaskList;
	Context mContext;

	private LayoutInflater mInflater;
	public DisplayImageOptions roudOptions;
	public ImageLoader imageLoader;
	OpenZoneListner listner;

	public ChatDetailAdapter(Context mContext,
			ArrayList<ChatDetailData> data, ImageLoader imageLoader,
			DisplayImageOptions options, OpenZoneListner listner) {
		this.mContext = mContext;
		this.mTaskList = data;
		this.roudOptions = options;
		this.imageLoader = imageLoader;
		this.listner = listner;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null argument is ignored and the current list is kept.
	 */
	public void update(ArrayList<ChatDetailData> dataSet) {
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	public ArrayList<ChatDetailData> getTask() {
		return mTaskList;
	}

	public int getCount() {
		return mTaskList.size();
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1, the range fixed by getViewTypeCount. 0 selects adapter_chat_item1
		// and 1 selects adapter_chat_item2.
		return mTaskList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each position instead of assuming all
	 * rows are clickable.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void remove(int id) {
		// Out-of-range ids are skipped, but the list is still refreshed.
		if (id >= 0 && id < getCount())
			mTaskList.remove(id);
		this.notifyDataSetChanged();

	}

	public class ViewHolder1 {
		TextView name1;
		TextView text1;
		TextView time1;
		ImageView hos_iocn1;
	}

	public class ViewHolder2 {
		TextView name2;
		TextView text2;
		TextView time2;
		ImageView hos_iocn2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		if (convertView == null) {

			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.adapter_chat_item1,
						null);
				holder1 = new ViewHolder1();
				holder1.name1 = (TextView) convertView.findViewById(R.id.name1);
				holder1.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder1.time1 = (TextView) convertView.findViewById(R.id.time1);
				holder1.hos_iocn1 = (ImageView) convertView
						.findViewById(R.id.hos_iocn1);
				convertView.setTag(holder1);
				break;
			case 1:

				convertView = mInflater.inflate(R.layout.adapter_chat_item2,
						null);
				holder2 = new ViewHolder2();
				holder2.name2 = (TextView) convertView.findViewById(R.id.name2);
				holder2.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder2.time2 = (TextView) convertView.findViewById(R.id.time2);
				holder2.hos_iocn2 = (ImageView) convertView
						.findViewById(R.id.hos_iocn2);
				convertView.setTag(holder2);
				break;

			default:
				break;
			}

		} else {
			// Because recycling is per type, the tag on a reused row is the holder made for the
			// same layout, so this cast matches.
			switch (type) {
			case 0:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				break;

			default:
				break;
			}

		}
		final ChatDetailData data = (ChatDetailData) getItem(position);

		switch (type) {
		case 0:
			holder1.name1.setText(data.getNickname());
			holder1.time1.setText(data.getCtime());
			holder1.text1.setText(data.getText());
			// A fresh listener is set on every bind so a recycled icon reports the current
			// position and message rather than the one it first showed.
			holder1.hos_iocn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.openZoneListner(position, data);
				}
			});
			break;
		case 1:
			holder2.name2.setText(data.getNickname());
			holder2.time2.setText(data.getCtime());
			holder2.text2.setText(data.getText());
			holder2.hos_iocn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.openZoneListner(position, data);
				}
			});
			break;

		default:
			break;
		}

		return convertView;
	}

}
