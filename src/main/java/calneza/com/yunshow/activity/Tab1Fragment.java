/*
 * Shows a paged list of hot topics under a swiping banner header, with pull-to-refresh, load-more,
 * a like toggle on each topic and a check for a newer app version. onActivityCreated calls
 * initView once the layout exists. initView wires the swipe layout, the list footer and the banner
 * header, then starts the list, banner and version requests. List pages come back through this
 * fragment's own volleyPostSuccess and volleyPostError. Those two use the shared hasRefresh and
 * PAGEINDEX fields, which onRefresh, onLoadMoreData and onActivityResult set before each request,
 * to decide whether to replace or append hotTopicsDatas. Like and unlike requests change the topic
 * object in place and redraw the adapter only when the server reports success.
 */
package calneza.com.yunshow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.viewpagerindicator.dailyyoga.widget.PageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.Tab1Adapter;
import calneza.com.yunshow.bean.Banner;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.Playcard;
import calneza.com.yunshow.bean.UpdateInfo;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.common.BasicTrackFragment;
import calneza.com.yunshow.listner.DealHotTopicListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.view.AutoSkipViewPager;
import calneza.com.yunshow.view.refreshview.LoadMoreListView;
import android.support.v4.widget.SwipeRefreshLayout;

public class Tab1Fragment extends BasicTrackFragment implements View.OnClickListener,
		DealHotTopicListner, VolleyPostListner,
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "Tab1Fragment";

	AutoSkipViewPager autoSkipViewPager;
	PageIndicator indicator;

	ViewGroup contentView;

	RelativeLayout tab4_about;

	Tab1Adapter forumCircleListkAdapter;

	/*
	 * 数据相关
	 */
	private boolean hasRefresh = true;
	/**
	 * Zero-based page number sent as "page". A refresh resets it to 0 and each load-more adds one.
	 * hasRefresh, set alongside it, tells volleyPostSuccess whether the page replaces the list or
	 * is appended to it.
	 */
	private int PAGEINDEX = 0;
	/**
	 * Page size sent as "number" with every list request.
	 */
	private int PAGECOUNT = 30;
	/**
	 * Guards onRefresh and onLoadMoreData: when it is false, both return without touching the
	 * paging fields or sending a request.
	 */
	private boolean canRequestData = true;

	private LoadMoreListView listview;

	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Not null here, because in the fragment lifecycle onCreateView has already returned the
		// inflated layout.
		View view = getView();
		initView(view);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result, whatever its codes, reloads page 0 and replaces the whole
		// list. This includes the one from TopicDetailsActivity, started with request code 1.
		hasRefresh = true;
		PAGEINDEX = 0;
		JsonObjectPostRequest.requestGet(getActivity().getApplicationContext(),
				getPostUrl(), 1, this, null, TAG);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain swipe_layout and mySessionGridView, which initView casts without
		// null checks.
		return inflater.inflate(R.layout.tab1_refresh_list, container, false);
	}

	private void initView(View mView) {
		mRefreshLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.swipe_layout);
		mRefreshLayout.setOnRefreshListener(this);

		forumCircleListkAdapter = new Tab1Adapter(this, getActivity(),
				hotTopicsDatas, roudOptions, imageLoader, options, false,
				is600dp());

		listview = (LoadMoreListView) mView.findViewById(R.id.mySessionGridView);
		listview.setAdapter(forumCircleListkAdapter);
		// 设置底部加载更多的View
		listview.setLoadMoreView(LayoutInflater.from(
				AppController.getInstance()).inflate(
				R.layout.xlistview_footer, null));
		listview.setScrollingCacheEnabled(false);
		listview.setScrollContainer(false);
		listview.setSmoothScrollbarEnabled(true);

		// 设置加载更多的监听器
		listview.setOnloadMoreListenser(new LoadMoreListView.LoadMoreListener() {
			// Hides the footer whatever the status is, whether LOADEND or ERROR.
			@Override
			public void onLoadMoreEnd(View loadMoreView, LoadMoreListView.LoadStatus status) {
				// 修改加载更多的布局状体
				if (null != loadMoreView) {
					loadMoreView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadMore(View loadMoreView) {
				// 加载数据
				onLoadMoreData();
			}
		});

		contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.tab1_list_header, null);
		autoSkipViewPager = (AutoSkipViewPager) contentView
				.findViewById(R.id.auto_skip_viewpager);
		indicator = (PageIndicator) contentView.findViewById(R.id.indicator);

		// Header height follows the aspect ratio of two integer resources scaled to the screen
		// width. For example, values 16 and 9 on a 1080-pixel screen give 1080 × 0.5625 = 607.5;
		// adding 0.5 before the int cast rounds this to 608 instead of truncating it.
		float width = Float.valueOf(getResources().getInteger(
				R.integer.pageview_width));
		float height = Float.valueOf(getResources().getInteger(
				R.integer.pageview_height));

		float ratio = height / width;
		final View placard = contentView.findViewById(R.id.pager_layout);
		final ViewGroup.LayoutParams layoutParams = placard.getLayoutParams();
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		layoutParams.height = (int) (layoutParams.width * ratio + 0.5f);// 四舍五入
		placard.setLayoutParams(layoutParams);

		// The header takes list position 0, so every topic's list position is one higher than its
		// index in hotTopicsDatas.
		listview.addHeaderView(contentView);

		// Both data requests are queued before the version check. The loading dialog that
		// initTestDate opens is closed only by this fragment's own list callbacks.
		initData();
		initTestDate();
		sendRequestUpdate();

	}

	/**
	 * Moves to the next page and sets hasRefresh false, so the response is appended. For example,
	 * from page 0 this asks for page 1.
	 */
	public void onLoadMoreData() {
		if (canRequestData) {
			hasRefresh = false;
			PAGEINDEX = PAGEINDEX + 1;
			getListData();
		}
	}

	/**
	 * Resets to page 0 with hasRefresh true, so the response clears and replaces the list.
	 */
	@Override
	public void onRefresh() {
		if (canRequestData) {
			hasRefresh = true;
			PAGEINDEX = 0;
			getListData();
		}
	}

	private void initData() {
		forumCircleListkAdapter = new Tab1Adapter(this, getActivity(),
				hotTopicsDatas, roudOptions, imageLoader, options, false,
				is600dp());
		listview.setAdapter(forumCircleListkAdapter);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the header offset: tapping list position 3 opens data index 2. The
				// bounds check drops the header (index -1) and any row past the data, such as the
				// footer.
				int postion = position - 1;
				if (postion >= 0 && postion < forumCircleListkAdapter.getCount()) {
					VHotTopic hotTopic = (VHotTopic) forumCircleListkAdapter
							.getItem(postion);
					if (hotTopic != null) {
						Intent intent = new Intent(context,
								TopicDetailsActivity.class);
						intent.putExtra("data", hotTopic);
						// Request code 1. onActivityResult reloads the first page when this
						// activity returns.
						startActivityForResult(intent, 1);

					}
				}
			}
		});
	}

	// Hot topic datas
	ArrayList<VHotTopic> hotTopicsDatas = new ArrayList<VHotTopic>();

	/**
	 * LinkedHashMap keeps insertion order, so page 2 gives a query of page=2 then number=30,
	 * joined by the shared CommonUtil helper.
	 */
	protected String getPostUrl() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("page", PAGEINDEX + "");
		map.put("number", PAGECOUNT + "");

		return "http://open2.api.example/V2.0/article/?"
				+ CommonUtil.get4linkedHashMap2String(map);
	}

	/**
	 * Starts the first page request, then the banner request. The banner callback builds a
	 * Playcard on the header pager and indicator only when "error" is 0; any other status, a
	 * request error or a parse exception leaves the banner empty.
	 */
	private void initTestDate() {
		getListData();
		JsonObjectPostRequest.requestGet(getActivity()
				.getApplicationContext(), getPostUrlStr(),
				1, new VolleyPostListner() {

					@Override
					public void volleyPostError(int tag, VolleyError error) {
						error.printStackTrace();
					}

					@Override
					public void volleyPostSuccess(int tag,
							JSONObject response) {
						try {
							int status = response.optInt("error");
							switch (status) {
							case 0:
								Object object_banner = response.opt("data");
								ArrayList<Banner> banners = Banner
										.parseBannerDatas(
												object_banner, 1);
								new Playcard(
										"ForumCircleListFragment",
										(BasicActivity) getActivity(), 3,
										autoSkipViewPager, indicator, banners);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null, TAG);

		showLoadingDialog();
	}

	private void getListData() {
		JsonObjectPostRequest.requestGet(getActivity()
				.getApplicationContext(), getPostUrl(),
				1, this, null, TAG);
	}

	protected String getPostUrlStr() {
		// Identifies the current user by phone number, read from VData.
		String userQuery = "?username=" + VData.getUserData().getPhone();
		String bannerQuery = "&type=banner&gps=xxx&ui=xxx";
		return "http://open2.api.example/V2.0/user/adslide" + userQuery + bannerQuery;
	}

	/**
	 * A failed page request marks load-more as ERROR, stops the refresh spinner and closes the
	 * loading dialog. The list data is left as it was.
	 */
	@Override
	public void volleyPostError(int tag, VolleyError error) {
		error.printStackTrace();
		listview.finishLoadMore(LoadMoreListView.LoadStatus.ERROR);
		mRefreshLayout.setRefreshing(false);
		hideDialog();
	}

	@Override
	public void volleyPostSuccess(int tag, JSONObject response) {
		try {
			int status = response.optInt("error");
			switch (status) {
			case 0:
				Object objectHottopic = response.opt("data");
				ArrayList<VHotTopic> hotTopics = VHotTopic
						.parseHotTopicDatas(objectHottopic);
				// A refresh that returns 30 topics leaves 30 rows; a following load-more that
				// returns 12 gives 42. An empty page changes nothing but still ends the load-more.
				if (hasRefresh) {
					hotTopicsDatas.clear();
				}
				if (hotTopics.size() > 0) {
					hotTopicsDatas.addAll(hotTopics);
				}

				forumCircleListkAdapter.notifyDataSetChanged();
				listview.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
				mRefreshLayout.setRefreshing(false);
				break;
			default:
				// A non-zero "error" status ends the load-more as ERROR and keeps the current
				// rows.
				listview.finishLoadMore(LoadMoreListView.LoadStatus.ERROR);
				mRefreshLayout.setRefreshing(false);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every outcome, including a parse exception caught above, so the dialog from
		// initTestDate always closes.
		hideDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab4_about:
			openAboutPage();
			break;
		default:
			break;
		}
	}

	private void openAboutPage() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void sendReply(int postion, VHotTopic hotTopic) {

	}

	@Override
	public void intoOtherUserPage(int postion, VHotTopic hotTopic) {

	}

	@Override
	public void setLike(int isLike, int postion, VHotTopic hotTopic) {
		// The choice follows the topic's own isliked value, not the isLike argument: above 0 sends
		// an unlike, otherwise a like.
		if (hotTopic.getIsliked() > 0) {
			// 取消赞
			delateLikeRequest(postion, hotTopic);
		} else {
			// 添加赞
			addLikeRequest(postion, hotTopic);
		}
	}

	// 取消赞
	private void delateLikeRequest(final int postion, final VHotTopic hotTopic) {
		// Without a logged-in user, no request is sent and the topic stays unchanged.
		ModelUser modelUser = VData.getUserData();
		if (modelUser != null) {
			try {
				JSONObject object = new JSONObject();
				object.put("userID", modelUser.getPhone());

				String path = "http://open2.api.example/V2.0/article/zan/" + hotTopic.getId();
				JsonObjectPostRequest.requestDelete(getActivity(), object, path,
						1, new VolleyPostListner() {
							@Override
							public void volleyPostSuccess(int tag,
									JSONObject response) {
								CommonUtil.log(1, "response", response
										.toString());
								try {
									int errcode = response.optInt("error");
									if (errcode == 0) {
										// The count is clamped at zero, so a topic showing 0 likes
										// stays at 0 instead of going to -1.
										int likecount = hotTopic.getLikecount()
												- 1;
										if (likecount < 0) {
											likecount = 0;
										}
										hotTopic.setLikecount(likecount);
										hotTopic.setIsliked(0);

										// postion is the adapter index passed back by Tab1Adapter.
										// The same object is written back at that index before the
										// adapter redraws.
										hotTopicsDatas.set(postion, hotTopic);
										forumCircleListkAdapter
												.notifyDataSetChanged();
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

	// 添加赞
	private void addLikeRequest(final int postion, final VHotTopic hotTopic) {

		ModelUser modelUser = VData.getUserData();
		if (modelUser != null) {
			try {
				JSONObject object = new JSONObject();
				// A like sends the user's phone and nickname, while an unlike sends only "userID".
				object.put("user", modelUser.getPhone());
				object.put("nickname", modelUser.getNickname());

				String path = "http://open2.api.example/V2.0/article/zan/" + hotTopic.getId();
				JsonObjectPostRequest.requestPost(getActivity(), object, path,
						1, new VolleyPostListner() {
							@Override
							public void volleyPostSuccess(int tag,
									JSONObject response) {
								CommonUtil.log(1, "response", response
										.toString());
								try {
									int errcode = response.optInt("error");
									if (errcode == 0) {
										int likecount = hotTopic.getLikecount() + 1;
										hotTopic.setLikecount(likecount);
										hotTopic.setIsliked(1);
										hotTopicsDatas.set(postion, hotTopic);
										forumCircleListkAdapter
												.notifyDataSetChanged();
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

	/*******************************************************************************
	 * 
	 * 检查是否需要更新
	 * 
	 ******************************************************************************/
	private void sendRequestUpdate() {
		// Fetches the latest version info and passes the parsed UpdateInfo to
		// dealRequestUpdateSuccess. Request failures and parse exceptions are only logged.
		JsonObjectPostRequest.requestGet(getActivity(),
				"https://open2.api.example/version.json", 1,
				new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, " response", response
									.toString());
							UpdateInfo updateInfo = UpdateInfo
									.parseUpdateInfo(response);
							dealRequestUpdateSuccess(updateInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
						error.printStackTrace();
					}

				}, null, TAG);
	}

	/*
	 * 请求最新版本,处理返回的结果
	 */
	private void dealRequestUpdateSuccess(final UpdateInfo updateInfo) {
		if (null != updateInfo) {
			int versionCode = CommonUtil.getVersionCode();
			int newV = updateInfo.getNumber();
			// The dialog appears only when the server number is strictly higher than the installed
			// version code: 12 against 11 shows it, 11 against 11 does not. A null UpdateInfo
			// shows nothing.
			if (newV > versionCode) {
				String apkName = getActivity().getString(R.string.app_name)
						+ " " + updateInfo.getName();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.e_new_version);
				builder.setTitle(apkName);
				builder.setMessage(updateInfo.getDescription());
				builder.setPositiveButton(R.string.upload_next,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The upload_next button only closes the dialog.
								return;
							}
						});
				builder.setNegativeButton(R.string.upload_atonce,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The upload_atonce button opens the update URL with a VIEW
								// intent, leaving it to whichever app handles that URI.
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(updateInfo.getUrl());
								intent.setData(content_url);
								getActivity().startActivity(intent);
							}
						});
				builder.create().show();
			}
		}
	}
}
