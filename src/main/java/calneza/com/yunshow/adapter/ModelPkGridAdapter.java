/*
 * Fills a grid with ModelData cells that show a name, an image drawn by the supplied ImageLoader,
 * and a selection icon, using the same item layout as the other model grid. Cells are inflated
 * once and then recycled, with their child views cached in a CollectHolder held in the view tag. A
 * tap on the icon only forwards the cell's position and item to the ModelSelectListner. The icon
 * is redrawn from the item's isSelected value when the adapter next rebinds the cell.
 */
package calneza.com.yunshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.listner.ModelSelectListner;

public class ModelPkGridAdapter extends BaseAdapter  {

	int mItemCount = 0;
	Context mContext;
	private ArrayList<ModelData> mTaskList;
	ImageLoader imageLoader;
	/**
	 * Called from every icon click; a null listener would make the click throw.
	 */
	ModelSelectListner selectListner;
	DisplayImageOptions options;
	private LayoutInflater mInflater;

	public ModelPkGridAdapter(ModelSelectListner modelSelectListner,
			Context context, ArrayList<ModelData> task, ImageLoader imageLoader,
			DisplayImageOptions options) {
		mContext = context;
		mTaskList = task;
		this.imageLoader = imageLoader;
		this.selectListner = modelSelectListner;
		this.options = options;
		mInflater = LayoutInflater.from(mContext);

	}

	/**
	 * A null list is ignored; any other list is adopted by reference, so later edits by the caller
	 * show up after a refresh.
	 */
	public void update(ArrayList<ModelData> applist) {
		if (applist != null) {
			mTaskList = applist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<ModelData> getTask() {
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
	 * Ids are plain positions and shift after an item is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Out-of-range indexes change nothing, but notifyDataSetChanged runs either way.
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
		// Inflating and finding child views happen once per cell; reused cells pull their holder
		// back from the tag.
		if (convertView == null) {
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

	@SuppressLint("NewApi")
	private void fillData(final CollectHolder holder, final int postion) {
		final ModelData info = (ModelData) getItem(postion);
		holder.a_u_name.setText(info.getName());
		imageLoader.displayImage(info.getImage(), holder.a_u_icon, options);
		holder.a_u_name.setText(info.getName());

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		final AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.5f, 1);
		alphaAnimation2.setDuration(500);
		alphaAnimation2.setFillAfter(true);

		// The listener is replaced on each bind so that a reused cell reports the item it now
		// shows, not one from an earlier position.
		holder.imageSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectListner.modelSelectListner(postion,info);
				
			}
		});
		// Setting the drawable in both branches stops a recycled cell from keeping the previous
		// item's state.
		if (info.isSelected()) {
			holder.imageSelector.setImageResource(R.drawable.img_selector_icon);
		} else {
			holder.imageSelector
					.setImageResource(R.drawable.img_no_selector_icon);
		}
	}

	class CollectHolder {

		TextView a_u_name;
		ImageView a_u_icon;
		ImageView imageSelector;

		public CollectHolder(View view) {
			a_u_name = ((TextView) view.findViewById(R.id.a_u_name));
			a_u_icon = ((ImageView) view.findViewById(R.id.a_u_icon));
			imageSelector = ((ImageView) view
					.findViewById(R.id.img_selector));
		}
	}

	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
}
