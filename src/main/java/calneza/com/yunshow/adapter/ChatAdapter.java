/*
 * Binds a list of ChatData to session rows: getView inflates adapter_chat_session_item only for a
 * new view, keeps its views in a CollectHolder stored as the view's tag, and fillData copies icon,
 * nickname and time into them. The list, ImageLoader and roudOptions are held as passed in, so the
 * caller's later changes to the list show after notifyDataSetChanged.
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
import calneza.com.yunshow.bean.ChatData;

/**
 * 会话列表: the other party's nickname, the session icon and time.
 */
@SuppressLint("UseSparseArrays")
public class ChatAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The caller's list itself; getCount and getItem read it live.
	 */
	private ArrayList<ChatData> mTaskList;
	public DisplayImageOptions roudOptions;
	public ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public ChatAdapter(Context context, ArrayList<ChatData> task,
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
		// A new row gets a fresh holder in its tag; a recycled row reuses the holder from its tag,
		// so findViewById does not run again.
		CollectHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_chat_session_item,
					null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	private void fillData(final CollectHolder holder, final int position) {
		ChatData info = (ChatData) getItem(position);
		// All three values are set on every bind, new or recycled, so a reused row shows only this
		// session.
		imageLoader.displayImage(info.getIcon(), holder.chat_icon, roudOptions);
		holder.chat_name.setText(info.getNicknameTa());
		holder.chat_time.setText(info.getTime());
	}

	class CollectHolder {
		ImageView chat_icon;
		TextView chat_name;
		TextView chat_time;

		public CollectHolder(View view) {
			chat_icon = ((ImageView) view.findViewById(R.id.chat_session_icon));
			chat_name = ((TextView) view.findViewById(R.id.chat_session_name));
			chat_time = ((TextView) view.findViewById(R.id.chat_session_time));
		}
	}
}
