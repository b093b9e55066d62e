/*
 * Shows a single, unpaged hot topic list under a banner header and a "more topics" footer, filled
 * from the bundled asset area.json instead of the network. initView builds the header and footer,
 * then initData attaches the adapter. initTestDate then parses the asset and feeds it to
 * volleyPostSuccess, which fills both the list and the banner in one pass. The like, reply and
 * navigation callbacks required by DealHotTopicListner are empty.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.dailyyoga.widget.PageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.adapter.ForumCircleListkAdapter;
import calneza.com.yunshow.bean.Banner;
import calneza.com.yunshow.bean.HotTopic;
import calneza.com.yunshow.bean.Playcard;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.common.BasicTrackFragment;
import calneza.com.yunshow.listner.DealHotTopicListner;
import calneza.com.yunshow.tools.FileUtil;
import calneza.com.yunshow.view.AutoSkipViewPager;

public class Tab1FragmentBack extends BasicTrackFragment implements
		View.OnClickListener, DealHotTopicListner {
	private static final String TAG = "CommunityFragment";

	AutoSkipViewPager autoSkipViewPager;
	PageIndicator indicator;

	ViewGroup contentView;

	RelativeLayout tab4_about;

	ListView listview;
	ForumCircleListkAdapter forumCircleListkAdapter;

	TextView click_more_topic;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so getView returns the inflated tab1_view layout.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		View view = getView();
		initView(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab1_view, container, false);
	}

	private void initView(View mView) {
		listview = (ListView) mView.findViewById(R.id.tab1_listview);

		contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.tab1_list_header, null);
		autoSkipViewPager = (AutoSkipViewPager) contentView
				.findViewById(R.id.auto_skip_viewpager);
		indicator = (PageIndicator) contentView.findViewById(R.id.indicator);

		// Gives the same rounded aspect-ratio height as the paged list's header: the screen width
		// multiplied by height/width, plus 0.5 before the int cast.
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

		listview.addHeaderView(contentView);

		// The footer holds the "more topics" link, whose visibility volleyPostSuccess sets from
		// the number of topics.
		View footerView = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.tab1_list_footer, null);
		click_more_topic = (TextView) footerView
				.findViewById(R.id.check_more_topic);
		click_more_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intoTopicListPage();
			}
		});

		listview.addFooterView(footerView);

		initData();
		initTestDate();
	}

	/**
	 * Only calls checkNet from the base class; nothing here opens a topic list page.
	 */
	public void intoTopicListPage() {
		checkNet();
	}

	private void initData() {
		forumCircleListkAdapter = new ForumCircleListkAdapter(this,
				getActivity(), hotTopicsDatas, roudOptions, imageLoader,
				options, false, is600dp());
		listview.setAdapter(forumCircleListkAdapter);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}

	// Hot topic datas
	ArrayList<HotTopic> hotTopicsDatas = new ArrayList<HotTopic>();

	/**
	 * Reads the bundled JSON and handles it as if it were a network reply with tag 1. If the JSON
	 * cannot be parsed, the error is logged and the list and banner stay empty.
	 */
	private void initTestDate() {
		String area_str = FileUtil.readAssets(getActivity()
				.getApplicationContext(), "area.json");
		try {
			JSONObject object = new JSONObject(area_str);
			volleyPostSuccess(1, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void volleyPostSuccess(int tag, JSONObject response) {
		try {
			// Accepts status 0 or 1 and reads "hotTopic" and "banner" from the "result" object.
			// Any other status changes nothing.
			int status = response.optInt("status");
			switch (status) {
			case 0:
			case 1:
				JSONObject object = response.optJSONObject("result");

				Object objectHottopic = object.opt("hotTopic");
				ArrayList<HotTopic> hotTopics = HotTopic
						.parseHotTopicDatas(true, objectHottopic, 1, 0, 1);
				// A non-empty parse replaces the data and attaches a new adapter. An empty one
				// keeps the current adapter and rows.
				if (hotTopics.size() > 0) {
					hotTopicsDatas.clear();
					hotTopicsDatas.addAll(hotTopics);
					forumCircleListkAdapter = new ForumCircleListkAdapter(
							Tab1FragmentBack.this, getActivity(),
							hotTopicsDatas, roudOptions, imageLoader, options,
							false, is600dp());
					listview.setAdapter(forumCircleListkAdapter);

					// With 10 or more topics the "more" link shows; with 9 it is hidden.
					if (hotTopics.size() >= 10) {
						click_more_topic.setVisibility(View.VISIBLE);
					} else {
						click_more_topic.setVisibility(View.GONE);
					}
				}

				// The banner is built even when no topics were parsed.
				Object object_banner = object.opt("banner");
				ArrayList<Banner> banners = Banner.parseBannerDatas(
						object_banner, 1);
				new Playcard("ForumCircleListFragment",
						(BasicActivity) getActivity(), 3, autoSkipViewPager,
						indicator, banners);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	}

	@Override
	public void intoBoutique(int postion, VHotTopic hotTopic) {
	}

}
