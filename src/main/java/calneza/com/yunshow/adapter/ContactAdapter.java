/*
 * Binds a list of ModelUser to user rows: getView inflates adapter_user_item only for a new view,
 * caches its four child views in a CollectHolder kept in the view's tag, and fillData writes
 * avatar, nickname, signature and location. The list is held as passed, so the rows follow the
 * caller's list after notifyDataSetChanged. MyFllowedAdapter reuses this class unchanged.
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
import calneza.com.yunshow.bean.ModelUser;

/**
 * 用户列表 (contacts, fans, follows): avatar, nickname, signature and location.
 */
@SuppressLint("UseSparseArrays")
public class ContactAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Not copied; getItem indexes straight into it, and getItemId is simply the position.
	 */
	private ArrayList<ModelUser> mTaskList;
	public DisplayImageOptions roudOptions;
	public ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public ContactAdapter(Context context, ArrayList<ModelUser> task,
			ImageLoader imageLoader, DisplayImageOptions roudOptions) {
		mContext = context;
		mTaskList = task;
		this.roudOptions = roudOptions;
		this.imageLoader = imageLoader;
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
		// The tag here holds a CollectHolder, so these rows cannot also be read through
		// ViewHolder.get, which expects a SparseArray in the tag.
		CollectHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_user_item, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	private void fillData(final CollectHolder holder, final int position) {
		ModelUser info = (ModelUser) getItem(position);
		// All four fields are set on every bind, so a recycled row never shows the previous user's
		// text.
		imageLoader.displayImage(info.getIcon(), holder.user_icon, roudOptions);
		holder.user_nickname.setText(info.getNickname());
		holder.user_signature.setText(info.getSignature());
		holder.user_location.setText(info.getLocation());
	}

	class CollectHolder {
		ImageView user_icon;
		TextView user_nickname;
		TextView user_signature;
		TextView user_location;

		public CollectHolder(View view) {
			user_icon = ((ImageView) view.findViewById(R.id.user_item_icon));
			user_nickname = ((TextView) view.findViewById(R.id.user_item_nickname));
			user_signature = ((TextView) view.findViewById(R.id.user_item_signature));
			user_location = ((TextView) view.findViewById(R.id.user_item_location));
		}
	}
}
