/*
 * Shows a post and its replies: initData takes the VHotTopic from the Intent, fillHeader turns it
 * into a non-selectable list header, and the comments go into commentInfos, which
 * CommentInfoListAdapter displays below the header. The activity is also the adapter's
 * DealReplyListner, so a tapped avatar comes back to dealReplyListner and opens
 * MySpacePageActivity. imageLoader, options and roudOptions are inherited from BasicActivity.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calneza.com.yunshow.R;
import calneza.com.yunshow.adapter.CommentInfoListAdapter;
import calneza.com.yunshow.bean.CommentInfo;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.DealReplyListner;
import calneza.com.yunshow.tools.CommonUtil;

/**
 * 帖子详情: the post handed in as extra "data" (a VHotTopic) with its comments.
 */
public class TopicDetailsActivity extends BasicActivity implements
		View.OnClickListener, DealReplyListner {
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	ListView listview;
	CommentInfoListAdapter adapter;
	VHotTopic hotTopic;

	ArrayList<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_details);
		initTiltBar();
		initView();
		// Needs listview from initView as the header's parent and for the adapter.
		initData();
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText(R.string.topic_details_title);
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.topic_comment_listview);
	}

	private void initData() {
		Intent intent = getIntent();
		// Without an Intent or extra, hotTopic stays null and the header is added unfilled.
		if (intent != null) {
			hotTopic = (VHotTopic) intent.getSerializableExtra("data");
		}
		// Inflated against listview without attaching, so its layout params suit the list; the
		// list attaches it itself in addHeaderView.
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.topic_details_header, listview, false);
		if (hotTopic != null) {
			fillHeader(header, hotTopic);
			ArrayList<CommentInfo> comments = hotTopic.getComments();
			if (comments != null) {
				commentInfos.addAll(comments);
			}
		}
		// The no-comment marker shows whenever commentInfos is empty, also when no post was passed
		// in.
		header.findViewById(R.id.topic_no_comment).setVisibility(
				commentInfos.isEmpty() ? View.VISIBLE : View.GONE);
		// Added before setAdapter, which older platform versions require; false makes the header
		// unselectable.
		listview.addHeaderView(header, null, false);
		// The adapter shares commentInfos, and this activity receives its avatar taps.
		adapter = new CommentInfoListAdapter(mContext, commentInfos, this,
				roudOptions, imageLoader);
		listview.setAdapter(adapter);
	}

	private void fillHeader(View header, VHotTopic item) {
		ImageView icon = (ImageView) header.findViewById(R.id.topic_author_icon);
		imageLoader.displayImage(item.getUserLogo(), icon, roudOptions);
		((TextView) header.findViewById(R.id.topic_author_name)).setText(item.getNickname());
		((TextView) header.findViewById(R.id.topic_time)).setText(item.getCtime());

		TextView title = (TextView) header.findViewById(R.id.topic_title);
		// An empty title or body is hidden, so no blank gap remains.
		if (CommonUtil.isEmpty(item.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(item.getTitle());
		}
		TextView content = (TextView) header.findViewById(R.id.topic_content);
		if (CommonUtil.isEmpty(item.getContent())) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(item.getContent());
		}

		// every picture of the post, full width, one under the other
		LinearLayout images = (LinearLayout) header.findViewById(R.id.topic_images);
		// 8dp in pixels, rounded: density 1.5 gives (int) 12.5 = 12.
		int margin = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		// The header is filled once per onCreate, so each picture gets exactly one ImageView;
		// adjustViewBounds with WRAP_CONTENT height lets the height follow the loaded image's
		// aspect ratio.
		for (String url : item.getArrayList()) {
			ImageView image = new ImageView(mContext);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = margin;
			images.addView(image, params);
			imageLoader.displayImage(url, image, options);
		}

		((TextView) header.findViewById(R.id.topic_like_count)).setText(getString(
				R.string.topic_like_count, String.valueOf(item.getLikecount())));
		((TextView) header.findViewById(R.id.topic_comment_count)).setText(getString(
				R.string.topic_comment_count, String.valueOf(item.getCommentcount())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_pre:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A tap on a comment's avatar opens that user's space.
	 */
	@Override
	public void dealReplyListner(int position, String data) {
		// data is the value the adapter passes for the tapped comment; an empty one opens nothing.
		if (!CommonUtil.isEmpty(data)) {
			Intent intent = new Intent(mContext, MySpacePageActivity.class);
			intent.putExtra("uid", data);
			startActivity(intent);
		}
	}
}
