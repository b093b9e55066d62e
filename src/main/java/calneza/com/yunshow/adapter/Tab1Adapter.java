/*
 * Feeds a list view with hot-topic posts held in a VHotTopic list, binding each one into a reused
 * row layout. getView inflates a row only when no recycled view is offered, caches its child views
 * in a CollectHolder stored as the view tag, and always hands the holder to fillData for the
 * current position. fillData writes author, time, text, counts and up to three square thumbnails
 * whose pixel size is fixed in the constructor, and wires the avatar, comment and like clicks back
 * to the DealHotTopicListner. The update, remove and clear methods change the held list and then
 * call notifyDataSetChanged so the list redraws.
 */
package calneza.com.yunshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.listner.DealHotTopicListner;
import calneza.com.yunshow.tools.CommonUtil;

/**
 * The adapter keeps the list it was given rather than a copy, so update(int, VHotTopic), remove
 * and clearTaskList act on the caller's list object as well.
 */
@SuppressLint("UseSparseArrays")
public class Tab1Adapter extends BaseAdapter {

	/**
	 * 布局填充工具
	 */
	private LayoutInflater mInflater;
	DisplayImageOptions roudOptions;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * 数据集合
	 */
	private ArrayList<VHotTopic> mTaskList;
	Context mContext;
	/**
	 * When true, the thumbnail size stays at the 340 by 340 defaults below; otherwise each
	 * constructor derives it from the screen width.
	 */
	boolean is600 = false;
	int vieww = 340;
	int viewh = 340;
	int mItemCount = 0;
	DealHotTopicListner listener;
	private boolean isShowFrom = true;
	private boolean isHightLight = false;
	private String searchKey = "";
	/**
	 * Variant that sets the highlight flag; isShowFrom keeps its default of true.
	 */
	public Tab1Adapter(DealHotTopicListner map, Context context,ArrayList<VHotTopic> task_list,DisplayImageOptions roudOptions,ImageLoader imageLoader,DisplayImageOptions options,boolean isHightLight,boolean is600) {
		this.is600 = is600;
		this.listener = map;
		this.mContext = context;
		mTaskList = task_list;
		// 从外部获取Context对象，由Context对象获取LayoutInflater对象
		mInflater = LayoutInflater.from(context);
		this.roudOptions = roudOptions;
		this.imageLoader = imageLoader;
		this.isHightLight = isHightLight;
		if(!is600){
			// Thumbnail side is a third of the screen width minus 44 pixels, e.g. 1080 px wide
			// gives 1080/3-44 = 316; width and height use the same formula, so thumbnails are
			// square.
			vieww = context.getResources().getDisplayMetrics().widthPixels/3-44;
			viewh = context.getResources().getDisplayMetrics().widthPixels/3-44;
		}
		this.options =options;
	}
	
	/**
	 * Variant that sets isShowFrom instead; isHightLight keeps its default of false.
	 */
	public Tab1Adapter(DealHotTopicListner map, Context context,ArrayList<VHotTopic> task_list,boolean isShowFrom,DisplayImageOptions roudOptions,ImageLoader imageLoader,DisplayImageOptions options,boolean is600) {
		this.is600 = is600;
		this.listener = map;
		this.mContext = context;
		mTaskList = task_list;
		// 从外部获取Context对象，由Context对象获取LayoutInflater对象
		mInflater = LayoutInflater.from(context);
		this.isShowFrom = isShowFrom;
		this.roudOptions = roudOptions;
		this.imageLoader = imageLoader;
		if(!is600){
			vieww = context.getResources().getDisplayMetrics().widthPixels/3-44;
			viewh = context.getResources().getDisplayMetrics().widthPixels/3-44;
		}
		this.options =options;
		
	}
	
	/**
	 * Stores the search key and asks the list to redraw; the data list itself is left unchanged.
	 */
	public void notifySearchDataSetChanged(String str){
		this.searchKey = str;
		notifyDataSetChanged();
	}

	/**
	 * 刷新数据集
	 * 
	 * @param dataSet
	 */
	public void update(ArrayList<VHotTopic> dataSet) {
		// A null list is ignored, leaving the current data and display as they were.
		if (null != dataSet) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces one item in place; the position must lie within the current list or ArrayList.set
	 * throws IndexOutOfBoundsException.
	 */
	public void update(int postion,VHotTopic vHotTopic) {
			mTaskList.set(postion, vHotTopic);
			notifyDataSetChanged();
	}

	/**
	 * 获取数据集
	 * 
	 * @return mTaskList
	 */
	public ArrayList<VHotTopic> getTask() {
		// Returns the live list, not a copy, so a caller that edits it must call
		// notifyDataSetChanged for the rows to redraw.
		return mTaskList;
	}

	/**
	 * 获取集合大小
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}
	/**
	 * 获取集合中的一个对象
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	/**
	 * 获取集合中的对象索引
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position instead of assuming all
		// rows are enabled.
		return false;
	}

	/**
	 * 移除一条对象
	 * 
	 * @param id
	 */
	public void remove(int id) {
		// An out-of-range index removes nothing, but the list is still redrawn.
		if (0 <= id && id < getCount())
			mTaskList.remove(id);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		View v = convertView;

		// Inflate only when the list offers no recycled row; recycled rows already carry their
		// holder in the tag.
		if (null == v) {
			v = mInflater.inflate(R.layout.adapter_hottopic_list, null);
			holder = new CollectHolder(v);
			v.setTag(holder);
		} else {
			holder = (CollectHolder) v.getTag();
		}
		// Binding runs for new and recycled rows alike, so fillData must reset every field it may
		// have set for an earlier item.
		fillData(listener,holder,position);
		return v;

	}
	
	@SuppressLint("NewApi")
	private void fillData(final DealHotTopicListner listener,CollectHolder holder, final int position) {
		final VHotTopic item = (VHotTopic) getItem(position);
		// Clears the recycled avatar first so the previous row's picture isn't shown while the new
		// one loads.
		holder.yulequan_uicon.setImageDrawable(null);
		imageLoader.displayImage(item.getUserLogo(),holder.yulequan_uicon,roudOptions);
		holder.yulequan_uname.setText(item.getNickname());
		final String ctime = item.getCtime();
		holder.yulequan_send_time.setText(ctime);
		String title = item.getTitle();
		// An empty title or content hides its view; a non-empty one must set VISIBLE again because
		// a recycled row may have hidden it.
		if(CommonUtil.isEmpty(title)){
			holder.yulequan_title.setVisibility(View.GONE);
		}else{
			holder.yulequan_title.setVisibility(View.VISIBLE);
			holder.yulequan_title.setText(title);
		}
		String content = item.getContent();
		if(CommonUtil.isEmpty(content)){
			holder.yulequan_content.setVisibility(View.GONE);
		}else{
			holder.yulequan_content.setVisibility(View.VISIBLE);
			holder.yulequan_content.setText(content);
		}
		// getArrayList holds the image addresses; only the first three get thumbnails.
		int imageCount = item.getArrayList().size();
		if(imageCount>0){
			// With more than three images a count label is shown, e.g. five images gives three
			// thumbnails plus the formatted total 5.
			if(imageCount>3){
				String imageCountStr = String.format(mContext.getString(R.string.yulequan_image_total_hint), imageCount);
				holder.yulequan_image_count.setText(imageCountStr);
				holder.yulequan_image_count.setVisibility(View.VISIBLE);
			}else{
				holder.yulequan_image_count.setVisibility(View.GONE);
			}
			holder.yulequan_attch_image.setVisibility(View.VISIBLE);
			// All three thumbnails are resized to the square computed in the constructor before
			// any load starts; the casts require each image's parent to be a LinearLayout.
			LinearLayout.LayoutParams  params1 = (LinearLayout.LayoutParams) holder.yulequan_attch_image1.getLayoutParams();
			params1.width = vieww;
			params1.height = viewh;
			LinearLayout.LayoutParams  params2 = (LinearLayout.LayoutParams) holder.yulequan_attch_image2.getLayoutParams();
			params2.width = vieww;
			params2.height = viewh;
			LinearLayout.LayoutParams  params3 = (LinearLayout.LayoutParams) holder.yulequan_attch_image3.getLayoutParams();
			params3.width = vieww;
			params3.height = viewh;
			// Clearing the drawables stops a recycled row from showing an earlier post's pictures
			// in slots this post doesn't fill or hasn't loaded yet.
			holder.yulequan_attch_image1.setImageDrawable(null);
			holder.yulequan_attch_image2.setImageDrawable(null);
			holder.yulequan_attch_image3.setImageDrawable(null);
			holder.yulequan_attch_image1.setLayoutParams(params1);
			holder.yulequan_attch_image2.setLayoutParams(params2);
			holder.yulequan_attch_image3.setLayoutParams(params3);
			holder.yulequan_attch_image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.yulequan_attch_image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.yulequan_attch_image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ArrayList<String> strings = item.getArrayList();
			// Each case sets the visibility of all three slots, so the last case reached decides
			// the result: one image shows slot 1 only, two show slots 1 and 2, three or more show
			// all three; unused slots are INVISIBLE so they keep their space.
			for(int i = 0; i<strings.size(); i++){
				String pic ;
				switch (i) {
				case 0:
					pic = CommonUtil.getSpeicalImageBywh(strings.get(0), vieww, viewh);
					imageLoader.displayImage(pic,holder.yulequan_attch_image1,options);
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.INVISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.INVISIBLE);
					break;
				case 1:
					pic = CommonUtil.getSpeicalImageBywh(strings.get(1), vieww, viewh);
					imageLoader.displayImage(pic,holder.yulequan_attch_image2,options);
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.INVISIBLE);
					break;
				case 2:
					pic = CommonUtil.getSpeicalImageBywh(strings.get(2), vieww, viewh);
					imageLoader.displayImage(pic,holder.yulequan_attch_image3,options);
					
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.VISIBLE);
					break;

				// Images past the third are skipped; the count label stands for them.
				default:
					break;
				}
			}
		}else{
			// With no images the whole strip is hidden and its three slots are set back to
			// VISIBLE, along with hiding the count label.
			holder.yulequan_attch_image.setVisibility(View.GONE);
			holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
			holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
			holder.yulequan_attch_image3.setVisibility(View.VISIBLE);
			holder.yulequan_image_count.setVisibility(View.GONE);
		}
		
		CommonUtil.log(1, "count", item.getLikecount()+"");
		holder.yulequan_like.setText(String.valueOf(item.getLikecount()));
		holder.yulequan_comment.setText(String.valueOf(item.getCommentcount()));
		// Listeners are set again on every bind so each click reports the position and item this
		// row now shows, not those it held before it was recycled.
		holder.yulequan_uicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.intoOtherUserPage(position, item);
				
			}
		});
		holder.yulequan_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			listener.sendReply(position, item);
				
			}
		});
		holder.v_like_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.setLike(0, position, item);
			}
		});
		
	}

	/**
	 * 清空数据集
	 */
	public void clearTaskList() {
		// Clears the list object itself, which the caller that supplied it also holds.
		this.mTaskList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Looks up each child view once per inflated row; getView keeps the holder in the row's tag
	 * for reuse.
	 */
	static class CollectHolder {
		ImageView yulequan_isvip;
		ImageView person_vip_tag;
		ImageView person_artist;
		ImageView yulequan_uicon;
		TextView yulequan_uname;
		TextView yulequan_send_time;
		ImageView yulequan_title_icon;
		TextView yulequan_title;
		TextView yulequan_content;
		RelativeLayout yulequan_attch_image;
		RelativeLayout v_like_pre;
		ImageView yulequan_attch_image1;
		ImageView yulequan_attch_image2;
		ImageView yulequan_attch_image3;
		TextView yulequan_image_count;
		TextView yulequan_like;
		TextView yulequan_comment;
		ImageView yulequan_u_vip;
		public CollectHolder(View root) {
			super();
			yulequan_isvip=(ImageView) root.findViewById(R.id.yulequan_isvip);
			person_vip_tag=(ImageView) root.findViewById(R.id.person_vip_tag);
			person_artist=(ImageView) root.findViewById(R.id.person_artist);
			yulequan_uicon=(ImageView) root.findViewById(R.id.yulequan_uicon);
			yulequan_uname=(TextView) root.findViewById(R.id.yulequan_uname);
			yulequan_send_time=(TextView) root.findViewById(R.id.yulequan_send_time);
			yulequan_title_icon=(ImageView) root.findViewById(R.id.yulequan_title_icon);
			yulequan_title=(TextView) root.findViewById(R.id.yulequan_title);
			yulequan_content=(TextView) root.findViewById(R.id.yulequan_content);
			yulequan_attch_image = (RelativeLayout)root.findViewById(R.id.yulequan_attch_image);
			v_like_pre=(RelativeLayout) root.findViewById(R.id.v_like_pre);
			yulequan_attch_image = (RelativeLayout)root.findViewById(R.id.yulequan_attch_image);
			yulequan_attch_image1 = (ImageView) root.findViewById(R.id.yulequan_attch_image1);
			yulequan_attch_image2 = (ImageView) root.findViewById(R.id.yulequan_attch_image2);
			yulequan_attch_image3 = (ImageView) root.findViewById(R.id.yulequan_attch_image3);
			yulequan_image_count = (TextView) root.findViewById(R.id.yulequan_image_count);
			yulequan_like = (TextView) root.findViewById(R.id.yulequan_like);
			yulequan_comment = (TextView) root.findViewById(R.id.yulequan_comment);
			yulequan_u_vip=(ImageView) root.findViewById(R.id.yulequan_u_vip);
		}
		
		
		
	}

}
