/*
 * Lists one user's online articles and lets the viewer like or unlike them. uid starts as a fixed
 * value and is replaced from the "uid" extra; if it is still empty, getPostUrl falls back to the
 * signed-in user's phone. onCreate sends a GET with the activity itself as listener, and
 * volleyPostSuccess replaces hotTopicsDatas and redraws the list. Tab1Adapter gets this activity
 * as its DealHotTopicListner, and of those callbacks only setLike does any work. It sends a DELETE
 * or POST to the topic's like path and, when the server reports success, updates that topic's
 * count and flag locally. Tapping a row opens TopicDetailsActivity for a result.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.Tab1Adapter;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.DealHotTopicListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

/**
 * 用户动态的页面
 * 
 */
public class MySpacePageActivity extends BasicActivity implements
		View.OnClickListener, DealHotTopicListner, VolleyPostListner {
	private static final String TAG = "MySpacePageActivity";
	ListView listview;
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	RelativeLayout action_right_pre;
	Tab1Adapter adapter;
	/**
	 * Overwritten in initData whenever the Intent has extras. Bundle.getString gives null when
	 * "uid" is missing, and getPostUrl then substitutes the phone if CommonUtil.isEmpty reports
	 * the value empty.
	 */
	String uid = "10000000000";

	ArrayList<VHotTopic> hotTopicsDatas = new ArrayList<VHotTopic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace);
		initTiltBar();
		initView();
		initData();
		// Sent after initData, so getPostUrl sees the uid from the Intent. The application context
		// is used for the request.
		JsonObjectPostRequest.requestGet(mContext.getApplicationContext(),
				getPostUrl(), 1, this, null, TAG);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				uid = bundle.getString("uid");
			}
		}
	}

	protected String getPostUrl() {
		if (CommonUtil.isEmpty(uid)) {
			uid = VData.getUserData().getPhone();
		}
		// The URL asks only for articles in the "online" state.
		String query = "?state=online";
		return "http://api.example/V2.0/article/" + uid
				+ query;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("个人空间");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.space_listview);
		adapter = new Tab1Adapter(this, mContext, hotTopicsDatas, roudOptions,
				imageLoader, options, false, is600dp());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VHotTopic hotTopic = (VHotTopic) adapter.getItem(position);
				if (hotTopic != null) {
					Intent intent = new Intent(mContext,
							TopicDetailsActivity.class);
					intent.putExtra("data", hotTopic);
					// Request code 1 marks results coming back from the detail screen.
					startActivityForResult(intent, 1);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_pre:
			back();
			break;
		default:
			break;
		}

	}

	private void back() {
		finish();
	}

	@Override
	public void sendReply(int postion, VHotTopic hotTopic) {

	}

	@Override
	public void intoOtherUserPage(int postion, VHotTopic hotTopic) {

	}

	@Override
	public void setLike(int isLike, int postion, VHotTopic hotTopic) {
		// The branch uses the topic's current isliked value, not the isLike argument. A value
		// above 0 sends the unlike DELETE; anything else sends the like POST.
		if (hotTopic.getIsliked() > 0) {
			delateLikeRequest(postion, hotTopic);
		} else {
			addLikeRequest(postion, hotTopic);
		}
	}

	/**
	 * 取消赞
	 */
	private void delateLikeRequest(final int postion, final VHotTopic hotTopic) {
		ModelUser modelUser = VData.getUserData();
		if (modelUser != null) {
			try {
				JSONObject object = new JSONObject();
				// The unlike body sends the phone under "userID", while the like body uses "user"
				// plus "nickname".
				object.put("userID", modelUser.getPhone());

				String path = "http://api.example/V2.0/article/zan/"
						+ hotTopic.getId();

				JsonObjectPostRequest.requestDelete(mContext, object,
						path, 1, new VolleyPostListner() {

							@Override
							public void volleyPostSuccess(int tag,
									JSONObject response) {
								CommonUtil
										.log(1, "response", response.toString());
								try {
									int errcode = response.optInt("error");
									if (errcode == 0) {
										// The count is clamped at zero: a count of 0 becomes -1
										// and is reset to 0.
										int likecount =hotTopic.getLikecount() - 1;
										if(likecount<0){
											likecount = 0;
										}
										hotTopic.setLikecount(likecount);
										hotTopic.setIsliked(0);
										// Writes the updated topic back at the position the
										// adapter reported, then redraws. Count and flag change
										// only after the server returns error 0.
										hotTopicsDatas.set(postion, hotTopic);
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void volleyPostError(int tag,
									VolleyError error) {
								error.printStackTrace();
							}
						}, null, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点赞
	 */
	private void addLikeRequest(final int postion, final VHotTopic hotTopic) {
		ModelUser modelUser = VData.getUserData();
		if (modelUser != null) {
			try {
				JSONObject object = new JSONObject();
				object.put("user", modelUser.getPhone());
				object.put("nickname", modelUser.getNickname());

				String path = "http://api.example/V2.0/article/zan/"
						+ hotTopic.getId();

				JsonObjectPostRequest.requestPost(mContext, object, path,
						1, new VolleyPostListner() {

							@Override
							public void volleyPostSuccess(int tag,
									JSONObject response) {
								CommonUtil
										.log(1, "response", response.toString());
								try {
									int errcode = response.optInt("error");
									if (errcode == 0) {
										// The count increases by one only after the server reports
										// success, so a failed request leaves the row unchanged.
										int likecount = hotTopic.getLikecount() + 1;
										hotTopic.setLikecount(likecount);
										hotTopic.setIsliked(1);
										hotTopicsDatas.set(postion, hotTopic);
										adapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void volleyPostError(int tag,
									VolleyError error) {
								error.printStackTrace();
							}
						}, null, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void intoBoutique(int postion, VHotTopic hotTopic) {

	}

	@Override
	public void volleyPostError(int tag, VolleyError error) {
		error.printStackTrace();
		hideDialog();
	}

	@Override
	public void volleyPostSuccess(int tag, JSONObject response) {
		try {
			int status = response.optInt("error");
			// A non-zero error is ignored without a message, and the current list is kept.
			switch (status) {
			case 0:
				Object objectHottopic = response.opt("data");
				ArrayList<VHotTopic> hotTopics = VHotTopic
						.parseHotTopicDatas(objectHottopic);
				// An empty result keeps the items already shown and only shows a toast.
				if (hotTopics.size() > 0) {
					hotTopicsDatas.clear();
					hotTopicsDatas.addAll(hotTopics);
				} else {
					CommonUtil.showToast(mContext, "暂无数据");
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the dialog is hidden even when parsing throws.
		hideDialog();
	}
}
