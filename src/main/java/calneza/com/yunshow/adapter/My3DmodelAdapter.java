/*
 * Binds a list of ModelData to grid cells: getView inflates adapter_selectmymode_item only for a
 * new view, keeps the name and image views in a CollectHolder stored as its tag, and fillData sets
 * the name and loads the image with the given ImageLoader and options. The list is held as passed,
 * not copied.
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
import calneza.com.yunshow.bean.ModelData;

/**
 * 我的3D模型: grid cells with the model's name and image (the cell of ModelGridAdapter, without
 * the selection mark).
 */
@SuppressLint("UseSparseArrays")
public class My3DmodelAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<ModelData> mTaskList;
	ImageLoader imageLoader;
	/**
	 * Display options handed in by the caller and used for every image.
	 */
	DisplayImageOptions options;

	private LayoutInflater mInflater;

	public My3DmodelAdapter(Context context, ArrayList<ModelData> task,
			ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mTaskList = task;
		this.imageLoader = imageLoader;
		this.options = options;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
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
			// The same cell layout the model pickers use; CollectHolder adapts it for this grid.
			convertView = mInflater.inflate(
					R.layout.adapter_selectmymode_item, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	private void fillData(final CollectHolder holder, final int position) {
		ModelData info = (ModelData) getItem(position);
		// Name and image are set on every bind, so a reused cell shows only this model.
		holder.a_u_name.setText(info.getName());
		imageLoader.displayImage(info.getImage(), holder.a_u_icon, options);
	}

	class CollectHolder {
		TextView a_u_name;
		ImageView a_u_icon;

		public CollectHolder(View view) {
			a_u_name = ((TextView) view.findViewById(R.id.a_u_name));
			a_u_icon = ((ImageView) view.findViewById(R.id.a_u_icon));
			// The shared cell also has the pickers' selection mark, which this grid does not use.
			View imageSelector = view.findViewById(R.id.img_selector);
			// Checked for null so the holder also works with a layout that has no img_selector. It
			// is hidden once at inflate; recycled cells keep GONE because fillData never touches
			// it.
			if (imageSelector != null) {
				imageSelector.setVisibility(View.GONE);
			}
		}
	}
}
