/*
 * Shows a 3D model handed in as a serializable ModelData extra, with four tabs of measurement
 * values. initView builds the GL view right away from the model key, with no check that the file
 * exists. It also posts the detail request to run after the pager's first layout, and that request
 * feeds the array2 values into the tab fragments. Tab changes switch the view's show function, and
 * pause, resume and back forward to the view.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.glview.MyGLSurfaceView;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import com.astuetz.PagerSlidingTabStrip;

public class Show3DmodelActivityBack extends BasicActivity implements
		View.OnClickListener {

	private final String TAG = "Show3DmodelActivity";
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	TextView main_title_name;
	RelativeLayout view_back;
	RelativeLayout titleView;
	EditText edit_info_car_number;
	Button addcar_btn_complete;

	private MyGLSurfaceView mGLView;
	ModelData mData;
	ShowModelTab1Fragment tab1Fragment;
	ShowModelTab2Fragement tab2Fragment;
	ShowModelTab3Fragement tab3Fragment;
	ShowModelTab4Fragement tab4Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionframe_layout);
		initTiltBar();
		initView();
	}

	private void initView() {
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) titleView
				.findViewById(R.id.action_left_pre);

		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);

		main_title_name.setText(getString(R.string.title_model_show));

		view_back.setOnClickListener(this);

		LinearLayout mGLViewP = (LinearLayout) findViewById(R.id.mysurfaceview);
		Intent intent = getIntent();
		if (intent != null) {
			// The whole model record arrives in the "data" extra. Its id drives the detail
			// request, and its key names the model file.
			ModelData modelData = (ModelData) intent.getSerializableExtra("data");
			if (modelData != null) {
				mData = modelData;
				// after the first layout, so that the tabs exist when the detail comes
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						// mData is set before this is posted, so the id is available when the
						// runnable runs.
						getDataInfo(mData.getId());
					}
				});
				// The path is built and the view is added during onCreate, so the view exists
				// before any tab listener is registered.
				String modelPath = AppController.srcFileDir
						+ mData.getKey();
				mGLView = new MyGLSurfaceView(this, modelPath);
				mGLViewP.addView(mGLView);

				ArrayList<Fragment> fragments = new ArrayList<Fragment>();
				// New instances every time; these same objects receive updateData from the detail
				// reply.
				tab1Fragment = new ShowModelTab1Fragment();
				tab2Fragment = new ShowModelTab2Fragement();
				tab3Fragment = new ShowModelTab3Fragement();
				tab4Fragment = new ShowModelTab4Fragement();
				fragments.add(tab1Fragment);
				fragments.add(tab2Fragment);
				fragments.add(tab3Fragment);
				fragments.add(tab4Fragment);

				if (mViewPager.getAdapter() == null) {
					mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),
							fragments);
					// With four pages, a limit of 3 keeps all tab fragments attached together.
					mViewPager.setOffscreenPageLimit(3);
					mViewPager.setAdapter(mPagerAdapter);
					mPagerSlidingTabStrip.setViewPager(mViewPager);
				}
				mViewPager.setCurrentItem(0);
				// 100 matches what selectedTab gives position 0, the tab set just above.
				mGLView.setShowFunction(100);
				mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						selectedTab(position);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

				});

			} else {
				// Without model data there is nothing to show, so the screen closes.
				finish();
			}
		} else {
			finish();
		}

	}

	protected String getPostUrl(String id) {
		String requestUrl = "http://open2.modelshow.example/V1.0/3dmodel/detail/" + id;
		return requestUrl;
	}

	/**
	 * Fetches the detail for the id and shows the loading dialog. Only the array2 values are used
	 * here, because the key already came with the extra.
	 */
	private void getDataInfo(String id) {
		String url = getPostUrl(id);
		JsonObjectPostRequest.requestGet(mContext, url, 1,
				new VolleyPostListner() {

					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							CommonUtil.log(1, "response", response.toString());
							int errcode = response.optInt("error");
							if (errcode == 0) {
								JSONObject object = response.optJSONObject("data");
								// A missing "data" or "array2" throws into the catch. Each element
								// overwrites every tab, so the last element's values remain;
								// optInt gives 0 for absent fields.
								JSONArray jsonArray = object.optJSONArray("array2");
								int size = jsonArray.length();
								for (int i = 0; i < size; i++) {
									JSONObject jsonObject = (JSONObject) jsonArray
											.get(i);
									int intra_eye = jsonObject
											.optInt("intra_eye");
									int vertical_amount = jsonObject
											.optInt("vertical_amount");
									int vertical_above = jsonObject
											.optInt("vertical_above");
									int up_proportion = jsonObject
											.optInt("up_proportion");
									int extra_eye = jsonObject
											.optInt("extra_eye");
									int width_amount = jsonObject
											.optInt("width_amount");
									int width_zygomatic = jsonObject
											.optInt("width_zygomatic");
									int face_value = jsonObject
											.optInt("face_value");
									int bottom_proportion = jsonObject
											.optInt("bottom_proportion");
									int width_zygoamount = jsonObject
											.optInt("width_zygoamount");
									int vertical_aboveface = jsonObject
											.optInt("vertical_aboveface");
									int vertical_face = jsonObject
											.optInt("vertical_face");
									int width_head = jsonObject
											.optInt("width_head");
									int middle_proportion = jsonObject
											.optInt("middle_proportion");
									int vertical_form = jsonObject
											.optInt("vertical_form");

									tab1Fragment.updateData(face_value);
									tab2Fragment.updateData(bottom_proportion,
											extra_eye, intra_eye,
											middle_proportion, up_proportion);
									tab3Fragment.updateData(vertical_amount,
											vertical_face, vertical_above,
											vertical_form, vertical_aboveface);
									tab4Fragment.updateData(width_amount,
											width_zygomatic, width_zygoamount,
											width_head);

								}
							} else {
								dealVolleyFailRequest(response);
							}
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
							// The catch also hides the dialog, so a malformed reply does not leave
							// it showing.
							hideDialog();
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
						error.printStackTrace();
						hideDialog();
					}
				}, null, "Show3DmodelActivity");
		showLoadingDialog();

	}

	/**
	 * Position 0 gives 100, 1 gives 2, 2 gives 3, 3 gives 4, and any other position gives 1.
	 * mGLView is always assigned before the page listener is added.
	 */
	protected void selectedTab(int position) {
		int ShowFunction = 1;
		switch (position) {
		case 0:
			ShowFunction = 100;
			break;
		case 1:
			ShowFunction = 2;
			break;
		case 2:
			ShowFunction = 3;
			break;
		case 3:
			ShowFunction = 4;
			break;
		default:
			break;
		}
		mGLView.setShowFunction(ShowFunction);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After mGLView is cleared, onPause and onResume no longer reach the view.
	 */
	private void back() {
		if (mGLView != null) {
			mGLView = null;
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
	}

	/**
	 * getCount comes from the four titles, and getItem indexes the list in the same order, so the
	 * list must hold the four tabs in title order.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = {
				getString(R.string.title_model_show_tab1),
				getString(R.string.title_model_show_tab2),
				getString(R.string.title_model_show_tab3),
				getString(R.string.title_model_show_tab4) };
		ArrayList<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

}
