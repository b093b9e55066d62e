/*
 * Account tab made of fixed menu rows. onCreateView inflates the layout and registers the fragment
 * as click listener on eight rows, and onClick routes each row id to a method that starts the
 * matching activity. The logout row instead resets a stored flag, returns to LoadingActivity and
 * closes the hosting activity. No network calls or list data are held here. The only shared state
 * touched is the preference store, a static flag in ConstServer and the user data read from VData.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.LoadingActivity;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.common.BasicTrackFragment;
import calneza.com.yunshow.tools.ConstServer;
import calneza.com.yunshow.tools.PreferenceUitl;

public class Tab4Fragment extends BasicTrackFragment implements View.OnClickListener {
	private static final String TAG = "Tab4Fragment";

	/**
	 * These row views are kept only so their click listeners can be set. Each id must exist in
	 * tab4_view, or findViewById returns null and the setOnClickListener call throws.
	 */
	RelativeLayout my_order;
	RelativeLayout my_info;
	RelativeLayout tab4_about;
	RelativeLayout my_model;
	RelativeLayout my_fllowing;
	RelativeLayout my_fllowed;
	RelativeLayout my_space;
	RelativeLayout tab4_logout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab4_view, container, false);
		initView(mView);

		return mView;
	}

	private void initView(View mView) {
		my_info = (RelativeLayout) mView.findViewById(R.id.my_info);
		my_info.setOnClickListener(this);
		tab4_about = (RelativeLayout) mView.findViewById(R.id.tab4_about);
		tab4_about.setOnClickListener(this);
		my_order = (RelativeLayout) mView.findViewById(R.id.my_order);
		my_order.setOnClickListener(this);
		my_fllowing = (RelativeLayout) mView.findViewById(R.id.my_fllowing);
		my_fllowing.setOnClickListener(this);
		my_space = (RelativeLayout) mView.findViewById(R.id.my_space);
		my_space.setOnClickListener(this);

		my_fllowed = (RelativeLayout) mView.findViewById(R.id.my_fllowed);
		my_fllowed.setOnClickListener(this);
		my_model = (RelativeLayout) mView.findViewById(R.id.my_model);
		my_model.setOnClickListener(this);
		tab4_logout = (RelativeLayout) mView.findViewById(R.id.tab4_logout);
		tab4_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_info:// 跳转到个人信息页面
			openMyInfoPage();
			break;
		case R.id.my_model:// 跳转到3D模型
			openMy3DmodePage();
			break;
		case R.id.my_order:// 跳转到订单界面
			openMyOrderPage();
			break;

		case R.id.my_space:// 跳转到个人空间界面
			openMySpacePage();
			break;

		case R.id.my_fllowing:// 跳转到关注界面
			openMyfollowingPage();
			break;

		case R.id.my_fllowed:// 跳转到粉丝的界面
			openMyfollowedPage();
			break;
		case R.id.tab4_about:// 跳转到关于我们的界面
			openAboutPage();
			break;
		case R.id.tab4_logout:// 做一个退出登录
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
			// Marks isFirstStart as true in shared preferences through the application context, so
			// the write does not depend on the hosting activity.
			PreferenceUitl.setSharedPreBoolean(AppController.getInstance(), "isFirstStart", true);
			// LoadingActivity is started before finish so the task still has a screen once the
			// host activity closes. The static logout flag is set for code elsewhere to read.
			Intent intent = new Intent(getActivity(), LoadingActivity.class);
			startActivity(intent);
		ConstServer.ISDEBUG_LOGOUT = true;
		getActivity().finish();
	}

	private void openAboutPage() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		// The page-opening methods all start their activity from the hosting activity rather than
		// from the fragment. Only the space page adds an extra.
		getActivity().startActivity(intent);
	}

	private void openMyInfoPage() {
		Intent intent = new Intent(getActivity(), EditInfoActivity.class);
		getActivity().startActivity(intent);
	}

	private void openMyOrderPage() {
		Intent intent = new Intent(getActivity(), MyorderListActivity.class);
		getActivity().startActivity(intent);
	}

	private void openMyfollowedPage() {
		Intent intent = new Intent(getActivity(), MyfollowedListActivity.class);
		getActivity().startActivity(intent);
	}

	private void openMyfollowingPage() {
		Intent intent = new Intent(getActivity(), MyfollowingListActivity.class);
		getActivity().startActivity(intent);
	}

	private void openMySpacePage() {
		Intent intent = new Intent(getActivity(), MySpacePageActivity.class);
		// The user's phone doubles as the uid extra that identifies whose space to show.
		intent.putExtra("uid", VData.getUserData().getPhone());
		getActivity().startActivity(intent);
	}

	private void openMy3DmodePage() {
		Intent intent = new Intent(getActivity(), My3DmodeActivity.class);
		getActivity().startActivity(intent);
	}

}
