/*
 * Adapter for a single-layout comment list. getView inflates adapter_comment_list once per
 * recycled row, caches its views in a CollectHolder stored as the row tag, and fillData binds the
 * comment at that position. The avatar is loaded through the supplied ImageLoader with
 * roudOptions, and tapping it hands the position and the comment's user to the DealReplyListner.
 * The list passed in is kept by reference, so remove and clearTaskList change the caller's list
 * too.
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
import calneza.com.yunshow.bean.CommentInfo;
import calneza.com.yunshow.listner.DealReplyListner;

@SuppressLint("UseSparseArrays")
public class CommentInfoListAdapter extends BaseAdapter {

    private ArrayList<CommentInfo> mTaskList;
    Context mContext;
    int mItemCount = 0;

    private LayoutInflater mInflater;

    DisplayImageOptions roudOptions;
    ImageLoader imageLoader;
    DealReplyListner listner;

    public CommentInfoListAdapter(Context mContext,
                                  ArrayList<CommentInfo> data, DealReplyListner listner, DisplayImageOptions roudOptions, ImageLoader imageLoader) {
        this.mContext = mContext;
        // No copy is made. getTask and getAllData return this same object.
        this.mTaskList = data;
        this.listner = listner;
        this.roudOptions = roudOptions;
        this.imageLoader = imageLoader;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Null is ignored. Otherwise the adapter switches to the new list and redraws.
     */
    public void update(ArrayList<CommentInfo> dataSet) {
        if (dataSet != null) {
            mTaskList = dataSet;
            notifyDataSetChanged();
        }
    }

    public ArrayList<CommentInfo> getTask() {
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

    public ArrayList<CommentInfo> getAllData() {
        return mTaskList;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public void remove(int id) {
        // Ids outside 0 to getCount()-1 are ignored, yet notifyDataSetChanged still runs.
        if (id >= 0 && id < getCount())
            mTaskList.remove(id);
        this.notifyDataSetChanged();

    }

    static class CollectHolder {
        /**
         * Looks each view up once when the row is inflated, so rebinding a recycled row needs no
         * findViewById calls.
         */
        public CollectHolder(View root) {
            reply_uicon = (ImageView) root.findViewById(R.id.reply_uicon);
            reply_u_name = (TextView) root.findViewById(R.id.reply_u_name);
            reply_index = (TextView) root.findViewById(R.id.reply_index);
            reply_centent = (TextView) root.findViewById(R.id.reply_centent);
            reply_time = (TextView) root.findViewById(R.id.reply_time);
        }

        ImageView auth_uicon;
        ImageView reply_uicon;
        TextView reply_u_name;
        TextView reply_index;
        TextView reply_centent;
        TextView reply_time;
        ImageView reply_vip;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_comment_list, null);
            holder = new CollectHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row always came from the same layout, so its tag is the CollectHolder set
            // when it was inflated.
            holder = (CollectHolder) convertView.getTag();
        }
        fillData(holder, position);
        return convertView;
    }

    @SuppressLint("NewApi")
    private void fillData(final CollectHolder holder, final int position) {

        final CommentInfo info = (CommentInfo) getItem(position);
        imageLoader.displayImage(info.getLogo(), holder.reply_uicon, roudOptions);
        holder.reply_u_name.setText(info.getNickename());
        // Reset on every bind so a recycled row keeps no index text from an earlier item.
        holder.reply_index.setText("");
        holder.reply_time.setText(info.getCtime());
        holder.reply_centent.setText(info.getText());
        // Rebound each time with the current position and info, so a recycled avatar reports the
        // comment it now shows.
        holder.reply_uicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listner.dealReplyListner(position, info.getUser());
            }
        });

    }

    public void clearTaskList() {
        // Empties the shared list in place, which also empties the list the caller passed in.
        mTaskList.clear();
        notifyDataSetChanged();

    }

}
