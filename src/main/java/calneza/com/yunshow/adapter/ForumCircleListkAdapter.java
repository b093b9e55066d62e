/*
 * Shows a list of HotTopic posts, inflating one adapter_hottopic_list row per item and caching its
 * child views in a CollectHolder kept as the row's tag, so recycled rows skip the view lookups.
 * getView gets or reuses a row and passes it to fillData, which rebinds every part of the post:
 * avatar, name, badges, time, title and content with optional search-term colouring, up to three
 * thumbnails and the like state. The item list, the search key and the thumbnail size are shared
 * state read on every bind. Callers change them through update, remove, clearTaskList and
 * notifySearchDataSetChanged, which then call notifyDataSetChanged; update with a null list does
 * nothing.
 */
package calneza.com.yunshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.HotTopic;
import calneza.com.yunshow.listner.DealHotTopicListner;
import calneza.com.yunshow.tools.CommonUtil;

@SuppressLint("UseSparseArrays")
public class ForumCircleListkAdapter extends BaseAdapter {
	/**
	 * When true, thumbnails keep the default 340 by 340 pixel size; when false, both constructors
	 * derive a square size from the screen width.
	 */
	boolean is600 = false;
	/**
	 * Thumbnail width in pixels, used both for the layout params and for the size passed to
	 * CommonUtil.getSpeicalImageBywh; viewh is the matching height.
	 */
	int vieww = 340;
	int viewh = 340;
	private boolean isShowFrom = true;
	private ArrayList<HotTopic> mTaskList;
	private LayoutInflater mInflater;
	/**
	 * When true, fillData colours the first case-insensitive match of searchKey in both title and
	 * content; the second constructor never sets it, so it stays false there.
	 */
	private boolean isHightLight = false;
	private String searchKey = "";
	/**
	 * Display options for the round avatar; options below is used for the thumbnails.
	 */
	DisplayImageOptions roudOptions;
	DisplayImageOptions options;

	ImageLoader imageLoader;
	Context mContext;
	int mItemCount = 0;
	DealHotTopicListner listener ;
	/**
	 * Takes the highlighting flag, while isShowFrom keeps its default of true.
	 */
	public ForumCircleListkAdapter(DealHotTopicListner listener,
			Context mContext, ArrayList<HotTopic> data,
			DisplayImageOptions roudOptions, ImageLoader imageLoader,
			DisplayImageOptions options,
			boolean isHightLight,boolean is600) {
		this.is600 = is600;
		this.listener = listener;
		this.mContext = mContext;
		this.mTaskList = data;
		mInflater = LayoutInflater.from(mContext);
		this.roudOptions = roudOptions;
		this.imageLoader = imageLoader;
		this.isHightLight = isHightLight;
		if(!is600)
		{
			// Integer division, so on a 1080-pixel-wide screen each side is 1080 / 3 - 44 = 360 -
			// 44 = 316 pixels; width and height use the same formula, so thumbnails stay square.
			vieww = mContext.getResources().getDisplayMetrics().widthPixels / 3 - 44;
			viewh = mContext.getResources().getDisplayMetrics().widthPixels / 3 - 44;
		}
		this.options = options;
	}

	/**
	 * Takes isShowFrom instead of the highlighting flag, so rows built through this constructor
	 * never colour search matches.
	 */
	public ForumCircleListkAdapter(DealHotTopicListner listener,
			Context mContext, ArrayList<HotTopic> data,boolean isShowFrom,
			DisplayImageOptions roudOptions, ImageLoader imageLoader,
			DisplayImageOptions options,
			boolean is600) {
		this.is600 = is600;
		this.listener = listener;
		this.mContext = mContext;
		this.mTaskList = data;
		mInflater = LayoutInflater.from(mContext);
		this.isShowFrom = isShowFrom;
		this.roudOptions = roudOptions;
		this.imageLoader = imageLoader;
		if(!is600)
		{
			vieww = mContext.getResources().getDisplayMetrics().widthPixels / 3 - 44;
			viewh = mContext.getResources().getDisplayMetrics().widthPixels / 3 - 44;
		}
		this.options = options;
	}

	/**
	 * The new key only changes what is drawn when isHightLight is true.
	 */
	public void notifySearchDataSetChanged(String searchKey) {
		this.searchKey = searchKey;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so the adapter and the caller
	 * share one list from then on.
	 */
	public void update(ArrayList<HotTopic> dataSet) {
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	/**
	 * An index outside the list makes ArrayList.set throw before any redraw happens.
	 */
	public void update(int postion, HotTopic topic) {
		mTaskList.set(postion, topic);
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list; edits to it show up on the next redraw.
	 */
	public ArrayList<HotTopic> getTask() {
		return mTaskList;
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	 // 返回false
	@Override  
	public boolean areAllItemsEnabled() {
	return false;
	}
	 /**
	  * The argument is a position and uses the index overload of ArrayList.remove; an out-of-range
	  * position removes nothing but still triggers a redraw.
	  */
	 public void remove(int id) {
         if (id >= 0 && id < getCount()) {
            mTaskList.remove(id);
         }
        notifyDataSetChanged();
     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Standard row recycling: a new row is inflated and given a holder only when the list
		// offers no old row to reuse.
		View view = convertView;
		CollectHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_hottopic_list,null);
			holder = new CollectHolder(view);
			view.setTag(holder);
		} else {
			holder = (CollectHolder) view.getTag();
		}
		fillData(listener,holder, position);
		return view;
	}

	@SuppressLint("NewApi")
	private void fillData(DealHotTopicListner listener,final CollectHolder holder, int position) {
		final HotTopic item = (HotTopic) getItem(position);
		
		// Clearing the drawable first keeps an old avatar from showing while the new one loads.
		holder.yulequan_uicon.setImageDrawable(null);
		imageLoader.displayImage(item.getUserLogo(),holder.yulequan_uicon,
				roudOptions);
		holder.yulequan_uname.setText(item.getUsername());
		// A value of 0 or below hides the badge; 1 or more shows it.
		if(item.getIsVip() < 1)
		{
			holder.yulequan_u_vip.setVisibility(View.GONE);
		}else {
			holder.yulequan_u_vip.setVisibility(View.VISIBLE);
		}
		String ctime = item.getCreateTime();
		String utime = item.getUpdateTime();
		// The update time wins when it is non-empty; otherwise the creation time is shown.
		if(!CommonUtil.isEmpty(utime))
		{
			holder.yulequan_send_time.setText(utime);
		}
		else {
			holder.yulequan_send_time.setText(ctime);
		}
		String title = item.getTitle();
		/**
		 * 0.普通帖子
		 * 1.推荐帖子
		 */
		if(item.getTag()  == 1)
		{
			holder.yulequan_title_icon.setVisibility(View.VISIBLE);
			// The space is added before highlighting, so the match index is found in the same
			// string that is displayed.
			title = " "+item.getTitle();
		}
		else {
			holder.yulequan_title_icon.setVisibility(View.GONE);
		}
		
		// Matching compares upper-cased copies, for example title "Hello World" with key "wor"
		// gives start 6 and colours "Wor" from 6 to 9; any exception, such as from a null title,
		// falls back to plain text.
		try {
			if (isHightLight) {
				int start = title.toUpperCase().indexOf(
						searchKey.toUpperCase());
				if (start >= 0) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							title);
					style.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.yulequan_item_come_from)),
							start, searchKey.length() + start,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.yulequan_title.setText(style);
				} else {
					holder.yulequan_title.setText(title);
				}
			} else {
				holder.yulequan_title.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.yulequan_title.setText(title);
		}
		
		String content = item.getContent();
		
		// Same highlighting rule as for the title, applied to the post body.
		try {
			if (isHightLight) {
				int start = content.toUpperCase().indexOf(
						searchKey.toUpperCase());
				if (start >= 0) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							content);
					style.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.yulequan_item_come_from)),
							start, searchKey.length() + start,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.yulequan_content.setText(style);
				} else {
					holder.yulequan_content.setText(content);
				}
			} else {
				holder.yulequan_content.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.yulequan_content.setText(content);
		}
		// An auth value of exactly 1 shows both badges; any other value hides both.
		if(item.getAuth() == 1)
		{
			holder.yulequan_isvip.setVisibility(View.VISIBLE); 
			holder.person_vip_tag.setVisibility(View.VISIBLE);
		}
		else {
			holder.yulequan_isvip.setVisibility(View.GONE);
			holder.person_vip_tag.setVisibility(View.GONE);
		}
		
		if(item.getArtist() > 0)
		{
			holder.person_artist.setVisibility(View.VISIBLE);
		}
		else {
			holder.person_artist.setVisibility(View.GONE);
		}
		// The total count and the URL list are separate values; the count label appears only above
		// 3, for example a total of 5 formats the hint string with 5, since at most three
		// thumbnails are drawn.
		int imageCount = item.getTotal();
		if(imageCount > 0)
		{
			if(imageCount > 3){
			String imageCountStr = String.format(
					mContext.getString(R.string.yulequan_image_total_hint), imageCount);
			holder.yulequan_image_count.setText(imageCountStr);
			holder.yulequan_image_count.setVisibility(View.VISIBLE);
			}else {
				holder.yulequan_image_count.setVisibility(View.GONE);
			}
			holder.yulequan_attch_image.setVisibility(View.VISIBLE);
			// All three thumbnails are resized and cleared on every bind before any loading, so a
			// reused row never keeps the previous post's pictures or size.
			LinearLayout.LayoutParams layoutParams1= (LinearLayout.LayoutParams) holder.yulequan_attch_image1.getLayoutParams();
			layoutParams1.width =  vieww;
			layoutParams1.height = viewh;
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.yulequan_attch_image2.getLayoutParams();
			layoutParams2.width =  vieww;
			layoutParams2.height = viewh;
			LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.yulequan_attch_image3.getLayoutParams();
			layoutParams3.width =  vieww;
			layoutParams3.height = viewh;
			holder.yulequan_attch_image1.setImageDrawable(null);
			holder.yulequan_attch_image2.setImageDrawable(null);
			holder.yulequan_attch_image3.setImageDrawable(null);
			holder.yulequan_attch_image1.setLayoutParams(layoutParams1);
			holder.yulequan_attch_image2.setLayoutParams(layoutParams2);
			holder.yulequan_attch_image3.setLayoutParams(layoutParams3);
			holder.yulequan_attch_image1.setScaleType(ScaleType.CENTER_CROP);
			holder.yulequan_attch_image2.setScaleType(ScaleType.CENTER_CROP);
			holder.yulequan_attch_image3.setScaleType(ScaleType.CENTER_CROP);
			ArrayList<String>  strings = item.getArrayList();
			// Each case sets the visibility of all three slots, so the last case reached decides
			// the final state: one URL leaves slots 2 and 3 INVISIBLE, which keeps their space,
			// two URLs leave only slot 3 INVISIBLE, and three or more show all, with further URLs
			// ignored by the default branch.
			for (int i = 0; i < strings.size(); i++) {
				switch (i) {
				case 0:
					String pic0 = CommonUtil.getSpeicalImageBywh(strings.get(0), vieww, viewh);
					imageLoader.displayImage(pic0,holder.yulequan_attch_image1, options);
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.INVISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.INVISIBLE);
					break;
				case 1:
					String pic1 = CommonUtil.getSpeicalImageBywh(strings.get(1), vieww, viewh);
					imageLoader.displayImage(pic1,holder.yulequan_attch_image2, options);
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.INVISIBLE);
					break;
				case 2:
					String pic2 = CommonUtil.getSpeicalImageBywh(strings.get(2), vieww, viewh);
					imageLoader.displayImage(pic2,holder.yulequan_attch_image3, options);
					holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
					holder.yulequan_attch_image3.setVisibility(View.VISIBLE);
					break;    
				default:
					break;
				}
			}
		}
		else {
			// With no images the whole thumbnail area is hidden and the count label is hidden too.
			holder.yulequan_attch_image.setVisibility(View.GONE);
			holder.yulequan_attch_image1.setVisibility(View.VISIBLE);
			holder.yulequan_attch_image2.setVisibility(View.VISIBLE);
			holder.yulequan_attch_image3.setVisibility(View.VISIBLE);
			holder.yulequan_image_count.setVisibility(View.GONE);
		}
		holder.yulequan_like.setText(item.getLiked()+"");
		holder.yulequan_comment.setText(item.getReply()+"");
		Resources resources = mContext.getResources();
		ColorStateList Like = resources.getColorStateList(R.color.yulequan_item_like);
		ColorStateList unlike = resources.getColorStateList(R.color.empty_text_color);
		// A value of 0 shows the not-liked view in the empty-text colour, 1 shows the liked view
		// in the like colour; any other value changes neither.
		switch (item.getIsLike()) {
		case 0:
			holder.yulequan_unlike_pre.setVisibility(View.VISIBLE);
			holder.yulequan_liked_pre.setVisibility(View.GONE);
			holder.yulequan_like.setTextColor(unlike);
			break;
		case 1:
			holder.yulequan_liked_pre.setVisibility(View.VISIBLE);
			holder.yulequan_unlike_pre.setVisibility(View.GONE);
			holder.yulequan_like.setTextColor(Like);
			break;
		default:
			break;
		}
		
		// The listener captures this item and holder, and reads the like flag when tapped, not
		// when bound: a liked post disables the liked view and animates yulequan_unlike, otherwise
		// the not-liked view is disabled and yulequan_like animated.
		holder.yulequan_like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int liked = item.getIsLike();
				if(liked > 0)
				{
					holder.yulequan_liked_pre.setClickable(false);
					CommonUtil.startAddAnimation(mContext,holder.yulequan_unlike);
				}
				else {
					holder.yulequan_unlike_pre.setClickable(false);
					CommonUtil.startAddAnimation(mContext,holder.yulequan_like);
				}
			}
		});
		// The click handlers below switch their view off after one tap, so clickability is turned
		// back on at every bind; otherwise a recycled row would stay unclickable.
		holder.yulequan_unlike_pre.setClickable(true);
		holder.yulequan_unlike_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.yulequan_unlike_pre.setClickable(false);
				CommonUtil.startAddAnimation(mContext,holder.yulequan_like);
			}
		});
		holder.yulequan_liked_pre.setClickable(true);
		holder.yulequan_liked_pre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.yulequan_liked_pre.setClickable(false);
				CommonUtil.startAddAnimation(mContext,holder.yulequan_unlike);
			}
		});
		
		// Setting a listener makes the view clickable, so taps on the avatar and comment views are
		// taken here and do not count as a tap on the row.
		holder.yulequan_uicon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
			}
		});
		holder.yulequan_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
 
			}
		});
		holder.yulequan_comment_dl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
 
			}
		});
	}

	/**
	 * Empties the shared list object in place, so a list handed in through update or a constructor
	 * is emptied for its caller as well.
	 */
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Holds each child view looked up once when the row is inflated, so rebinding a recycled row
	 * needs no further findViewById calls.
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
		RelativeLayout yulequan_unlike_pre;
		RelativeLayout yulequan_liked_pre;
		ImageView yulequan_attch_image1;
		ImageView yulequan_attch_image2;
		ImageView yulequan_attch_image3;
		TextView yulequan_image_count;
		TextView yulequan_like;
		TextView yulequan_comment;
		View yulequan_comment_dl;
		View yulequan_unlike;
		View yulequan_liked;
		ImageView yulequan_u_vip;
		
		/**
		 * Each cast must match the view type in the layout; a mismatch throws ClassCastException
		 * when the first row is created.
		 */
		public CollectHolder(View root) {
			yulequan_isvip = (ImageView) root.findViewById(R.id.yulequan_isvip);
			person_vip_tag = (ImageView) root.findViewById(R.id.person_vip_tag);
			person_artist = (ImageView) root.findViewById(R.id.person_artist);
			yulequan_uicon = (ImageView) root.findViewById(R.id.yulequan_uicon);
			yulequan_uname = (TextView) root.findViewById(R.id.yulequan_uname);
			yulequan_send_time = (TextView) root.findViewById(R.id.yulequan_send_time);
			yulequan_title_icon = (ImageView) root.findViewById(R.id.yulequan_title_icon);
			yulequan_title = (TextView) root.findViewById(R.id.yulequan_title);
			yulequan_content = (TextView) root.findViewById(R.id.yulequan_content);
			yulequan_attch_image = (RelativeLayout) root.findViewById(R.id.yulequan_attch_image);
			yulequan_unlike_pre = (RelativeLayout) root.findViewById(R.id.yulequan_unlike_pre);
			yulequan_liked_pre = (RelativeLayout) root.findViewById(R.id.yulequan_liked_pre);
			yulequan_attch_image1 = (ImageView) root.findViewById(R.id.yulequan_attch_image1);
			yulequan_attch_image2 = (ImageView) root.findViewById(R.id.yulequan_attch_image2);
			yulequan_attch_image3 = (ImageView) root.findViewById(R.id.yulequan_attch_image3);
			yulequan_image_count = (TextView) root.findViewById(R.id.yulequan_image_count);
			yulequan_like = (TextView) root.findViewById(R.id.yulequan_like);
			yulequan_comment = (TextView) root.findViewById(R.id.yulequan_comment);
			yulequan_comment_dl = root.findViewById(R.id.yulequan_comment_dl);
			yulequan_like = (TextView) root.findViewById(R.id.yulequan_like);
			yulequan_unlike = root.findViewById(R.id.yulequan_unlike);
			yulequan_liked = root.findViewById(R.id.yulequan_liked);
			yulequan_u_vip = (ImageView) root.findViewById(R.id.yulequan_u_vip);
		}
	}
}
