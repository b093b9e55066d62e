/*
 * Shows picked image paths in a grid followed by an add-image cell, with at most nine cells. Each
 * cell is made square at a third of the screen width minus padding. Paths are drawn through an
 * SdcardImageLoader built with that same size.
 */
package calneza.com.yunshow.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.tools.RecyclingImageView;
import calneza.com.yunshow.tools.SdcardImageLoader;

public class SelectedGridAdapter extends BaseAdapter {
	private Context mContext;

	private ArrayList<CharSequence> mData;

	private SdcardImageLoader mSdcardImageLoader;

	public SelectedGridAdapter(Context context, ArrayList<CharSequence> data) {
		mContext = context;
		mData = data;

		mSdcardImageLoader = new SdcardImageLoader(mContext, getImageWidth(),
				getImageWidth());
	}

	/**
	 * Gives one cell more than the data for the add-image cell, capped at nine; 4 paths give 5
	 * cells and 9 paths give 9.
	 */
	@Override
	public int getCount() {
		return mData.size() + 1 <= 9 ? mData.size() + 1 : 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_selected_item, null);
			// Sizing happens only on inflate, and recycled cells keep the square size they were
			// given then.
			ViewGroup.LayoutParams params = ViewHolder.get(convertView, R.id.img_item)
					.getLayoutParams();
			params.width = getImageWidth();
			params.height = getImageWidth();
			ViewHolder.get(convertView, R.id.img_item).setLayoutParams(params);
		}

		RecyclingImageView img = (RecyclingImageView) ViewHolder.get(
				convertView, R.id.img_item);
		// With 4 paths, position 4 fails both tests and shows the add-image drawable; with 9 paths
		// every cell shows a path.
		if (position < mData.size() || mData.size() == 9) {
			mSdcardImageLoader.downLoad(mData.get(position).toString(), img,
					img.getLayoutParams().width, img.getLayoutParams().height,
					R.drawable.tmp);
		} else {
			img.setImageResource(R.drawable.add_image_selector);
		}
		return convertView;
	}

	private int getImageWidth() {
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = mContext.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding; at density 2.0 on a 1080-pixel-wide screen the
		// result is (1080 - 100) / 3 = 326.
		int padding = (int) (50 * density + 0.5f);
		return (dm.widthPixels - padding) / 3;
	}
}
