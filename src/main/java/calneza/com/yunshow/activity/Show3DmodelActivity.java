/*
 * Shows a 3D model with four tabs of measurement values and lets the user share it by phone
 * number. initView reads the model id from an intent extra or a URI query parameter, and after the
 * pager's first layout it fetches the model detail. The reply carries the model key and an array
 * of values that are pushed into the four tab fragments. The key is checked against the model
 * directory: the GL view is built at once if the file is present, or after download3Dmodels
 * reports success through mHandler. Switching tabs changes the GL view's show function, and pause,
 * resume and back forward to the view while it exists.
 */
package calneza.com.yunshow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.glview.MyGLSurfaceView;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import com.astuetz.PagerSlidingTabStrip;

public class Show3DmodelActivity extends BasicActivity implements
		View.OnClickListener {

	private final String TAG = "Show3DmodelActivity";
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	TextView main_title_name;
	RelativeLayout view_back;
	RelativeLayout titleView;
	RelativeLayout action_right_pre;
	EditText edit_info_car_number;
	EditText messageView;
	Button i_konw;
	Button addcar_btn_complete;
	LinearLayout mGLViewP;
	private MyGLSurfaceView mGLView;
	ShowModelTab1Fragment tab1Fragment;
	ShowModelTab2Fragement tab2Fragment;
	ShowModelTab3Fragement tab3Fragment;
	ShowModelTab4Fragement tab4Fragment;

	/**
	 * Set once in initView and reused by the detail request, the share request and the SMS text;
	 * it stays null if the extra or query parameter is absent.
	 */
	String modelId = "";
	/**
	 * Filled from the detail reply; openShow3Dpage reads this field, not a parameter, when it
	 * builds the model path.
	 */
	String modelKey = "";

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

		action_right_pre = (RelativeLayout) titleView
				.findViewById(R.id.action_right_pre);
		action_right_pre.setVisibility(View.VISIBLE);

		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);

		main_title_name.setText(getString(R.string.title_model_show));

		view_back.setOnClickListener(this);
		action_right_pre.setOnClickListener(this);

		mGLViewP = (LinearLayout) findViewById(R.id.mysurfaceview);
		// There are two ways in: a plain launch carries the id in the "data" extra, and a launch
		// with a scheme carries it in the "id" query parameter of the intent data.
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = intent.getScheme();
			if (CommonUtil.isEmpty(scheme)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					modelId = bundle.getString("data");
				}
			} else {
				Uri uri = intent.getData();
				if (uri != null) {
					modelId = uri.getQueryParameter("id");
				}
			}
			// after the first layout, so that the tabs exist when the detail comes
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					getDataInfo(modelId);
				}
			});

			// Fresh instances are made first and are then swapped for any restored ones, so that
			// the four fields and the list given to the adapter are the same objects that
			// updateData later reaches.
			ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			tab1Fragment = new ShowModelTab1Fragment();
			tab2Fragment = new ShowModelTab2Fragement();
			tab3Fragment = new ShowModelTab3Fragement();
			tab4Fragment = new ShowModelTab4Fragement();
			// After a recreation the pager shows the tabs that the fragment manager restored, so
			// the values go to those.
			if (getSupportFragmentManager().getFragments() != null) {
				for (Fragment restored : getSupportFragmentManager().getFragments()) {
					if (restored instanceof ShowModelTab1Fragment) {
						tab1Fragment = (ShowModelTab1Fragment) restored;
					} else if (restored instanceof ShowModelTab2Fragement) {
						tab2Fragment = (ShowModelTab2Fragement) restored;
					} else if (restored instanceof ShowModelTab3Fragement) {
						tab3Fragment = (ShowModelTab3Fragement) restored;
					} else if (restored instanceof ShowModelTab4Fragement) {
						tab4Fragment = (ShowModelTab4Fragement) restored;
					}
				}
			}

			fragments.add(tab1Fragment);
			fragments.add(tab2Fragment);
			fragments.add(tab3Fragment);
			fragments.add(tab4Fragment);

			// The adapter is set only when the pager has none. The tab strip is bound right after,
			// so it takes its titles from this adapter.
			if (mViewPager.getAdapter() == null) {
				mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),
						fragments);
				// With four pages, a limit of 3 keeps every tab fragment attached at once,
				// whichever tab is shown.
				mViewPager.setOffscreenPageLimit(3);
				mViewPager.setAdapter(mPagerAdapter);
				mPagerSlidingTabStrip.setViewPager(mViewPager);
			}
			mViewPager.setCurrentItem(0);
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
			// Without an intent there is no id to load, so the screen closes.
			finish();
		}

	}

	/**
	 * Decides how the viewer opens for a model key: a key that leaves the model directory is
	 * logged and dropped, an existing file opens the viewer now, and anything else starts a
	 * download whose success comes back through mHandler. Any throwable is only printed.
	 */
	private void canDownLoadModel(String key) {
		String filepath = AppController.srcFileDir;
		try {
			if (!isWithinDir(filepath, key)) {
				CommonUtil.log(1, TAG, "invalid model key: " + key);
				return;
			}
			File fl = new File(filepath + key);
			// Any existing path counts, not only a regular file.
			if (fl.isFile() || fl.exists()) {
				openShow3Dpage();
			} else {
				CommonUtil.showToast(mContext, getString(R.string.downlaoding_3d));
				
				download3Dmodels(mHandler, key, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resolves both the directory and base + key to canonical paths, so ".." parts and links are
	 * resolved before the comparison. For example, with base /data/models/ and key ../x, the
	 * target becomes /data/x, which does not start with /data/models/, so the method returns
	 * false.
	 */
	private static boolean isWithinDir(String base, String key) {
		try {
			String dir = new File(base).getCanonicalPath();
			String target = new File(base + key).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/models2 from passing as being
			// inside /data/models.
			String prefix = dir.endsWith(File.separator) ? dir : dir
					+ File.separator;
			return target.equals(dir) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the directory.
			return false;
		}
	}

	/**
	 * Message codes for mHandler; only UPLOAD_SUCCESS has a case below.
	 */
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_FAILED = 2;
	/**
	 * The handler is built during activity construction on the main thread, so its callback runs
	 * there. Returning false lets the Handler's own handleMessage also see each message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				dealUploadPicSuccess(msg);
				break;
			}
			return false;
		}

	});

	private synchronized void dealUploadPicSuccess(Message msg) {
		try {
			openShow3Dpage();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts to the UI thread because it can be reached from the handler or from the network
	 * callback. Each call creates a new MyGLSurfaceView and adds it to the holder layout.
	 */
	private void openShow3Dpage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String modelPath = AppController.srcFileDir
						+ modelKey;
					mGLView = new MyGLSurfaceView(Show3DmodelActivity.this,
							modelPath);
					mGLViewP.addView(mGLView);
					// 100 is the same value selectedTab uses for tab 0, which is the tab shown
					// first.
					mGLView.setShowFunction(100);
			}
		});

	}

	protected String getPostUrl(String id) {
		String requestUrl = "http://open2.modelshow.example/V1.0/3dmodel/detail/" + id;
		return requestUrl;
	}

	/**
	 * Sends a GET for the model detail and shows the loading dialog. The success path stores the
	 * key, opens or downloads the model, then feeds every array2 element to the tabs. Both paths
	 * hide the dialog, except when an exception is thrown inside the success handler.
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
								// The key is stored before canDownLoadModel, since openShow3Dpage
								// builds the path from the field.
								modelKey = object.optString("key");
								canDownLoadModel(modelKey);
								// A missing "data" or "array2" throws into the catch below, which
								// only prints the trace. Each element overwrites all four tabs, so
								// the last element's values remain; optInt gives 0 for a missing
								// or non-numeric field.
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

									// The tabs split the values by group: face value, then
									// proportions and eye spacing, then vertical measures, then
									// widths.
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
						}
					}

					@Override
					public void volleyPostError(int tag, VolleyError error) {
						error.printStackTrace();
						hideDialog();
					}
				}, null, "Show3DmodelActivity");
		// Called after the request is queued; the callbacks hide the dialog.
		showLoadingDialog();

	}

	/**
	 * Maps a pager position to a show function for the GL view: 0 gives 100, 1 gives 2, 2 gives 4,
	 * 3 gives 3, and any other position gives 1.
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
			ShowFunction = 4;
			break;
		case 3:
			ShowFunction = 3;
			break;
		default:
			break;
		}
		// The view exists only after openShow3Dpage has run, which may come after the user has
		// switched tabs.
		if (mGLView != null){
			mGLView.setShowFunction(ShowFunction);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_right_pre:
			showShareDialog();
			break;
		case R.id.action_left_pre:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a phone number in a dialog built from dialog_normal_layout. OK passes the typed
	 * text to canShowPhone; Cancel only closes the dialog.
	 */
	private void showShareDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.dialog_normal_layout, null);

		final EditText mname_edit = (EditText) textEntryView
				.findViewById(R.id.message);
		new AlertDialog.Builder(this)
				.setTitle("请输入手机号码")
				.setView(textEntryView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String eText = mname_edit.getText().toString();
								canShowPhone(eText);

							}

						}).show();
	}

	protected void sendMsm(String phone) {
		String content = "http://modelshow.example/test?id=" + modelId;
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		Html.fromHtml("<a href=\"3dmodel://\">打开测试3d</a><br/>");
		sendIntent.putExtra("sms_body", "<a href=\"3dmodel://" + content
				+ "\">打开测试3d</a><br/>");
		startActivity(sendIntent);
	}

	/**
	 * Shares the model with another phone number. The number must be non-empty and pass
	 * isMobileNO, or a toast asks for it again.
	 */
	protected void canShowPhone(String phone) {
		if (!CommonUtil.isEmpty(phone) && CommonUtil.isMobileNO(phone)) {
			ModelUser modelUser = VData.getUserData();
			// Without a stored user, nothing is sent and no message is shown.
			if (modelUser != null) {
				try {
					JSONObject object = new JSONObject();
					// The request body holds the current user's phone as owner, the entered number
					// as username, and the model id.
					object.put("owner", modelUser.getPhone());
					object.put("username", phone);
					object.put("id", modelId);
					String path = "http://open2.modelshow.example/V1.0/user/share/";
					JsonObjectPostRequest.requestPost(mContext, object, path, 1,
							new VolleyPostListner() {

								@Override
								public void volleyPostSuccess(int tag,
										JSONObject response) {
									CommonUtil.log(1, "response",
											response.toString());
									try {
										int errcode = response
												.optInt("error");
										// A success toast is shown only for error 0; any other
										// code shows nothing.
										if (errcode == 0) {
											CommonUtil
													.showToast(mContext, "分享成功");
										}
									} catch (Exception e) {
										CommonUtil.showToast(mContext,
												"分享失败");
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
		} else {
			CommonUtil.showToast(mContext, "手机号不正确，请重新输入");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes to super after back() has called finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing mGLView makes onPause and selectedTab skip the view from here on.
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
	 * getCount comes from TITLES, which has four entries, so the fragment list must hold at least
	 * four items for getItem.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = {
				getString(R.string.title_model_show_tab1),
				getString(R.string.title_model_show_tab2),
				getString(R.string.title_model_show_tab3_1),
				getString(R.string.title_model_show_tab4_1) };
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
