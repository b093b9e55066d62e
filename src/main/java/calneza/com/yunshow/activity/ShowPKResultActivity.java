/*
 * Compares two face models side by side: the intent supplies the user's model and an opponent's
 * model, both avatars are loaded, and each model's detail is fetched and fed into four tab
 * fragments. The opponent's values go through updateData and the user's through updateDataM. Only
 * when the user's values arrive does isLoading clear. After that, the right title-bar button's
 * two-item menu sets pkstate, gets a bitmap from CommonUtil.getCutShot, caches it to a file and
 * starts an upload thread. That thread reports back through mHandler, which builds the image URL
 * and posts a topic whose text comes from the selected tab's template; on success the activity
 * finishes with RESULT_OK. One ProgressDialog field is reused across the upload and topic steps.
 */
package calneza.com.yunshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.MyDialogUtil;
import calneza.com.yunshow.tools.RightDialogListener;
import calneza.com.yunshow.tools.UpLoadImgThread;
import com.astuetz.PagerSlidingTabStrip;

public class ShowPKResultActivity extends BasicActivity implements View.OnClickListener{
	private final String TAG = "Show3DmodelActivity";
	/**
	 * Set to false only when the user's own detail request succeeds with error 0; createPKRequest
	 * does nothing while it is true, so sharing cannot start before the comparison is filled.
	 */
	private boolean isLoading = true;
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_FAILED = 2;
	/**
	 * The opponent's name and the user's nickname, set in initData; selectedTab passes them in
	 * that order as uName then selectName to the tab template.
	 */
	private String selectName = "";
	private String uName = "";
	private PagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	/**
	 * Index of the last selected tab, kept by the page change listener; sendCreateTopic reads it
	 * to choose whose template text is posted.
	 */
	private int currentPos = 0;
	RelativeLayout view_back;
	RelativeLayout action_right_pre;
	TextView main_title_name;
	ImageView y_u_icon,pk_u_icon;
	
	Pk1Fragment tab1Fragment;
	Pk2Fragement tab2Fragment;
	Pk3Fragement tab3Fragment;
	Pk4Fragement tab4Fragment;
	
	RelativeLayout titleView;
	Button addcar_btn_complete;
	EditText edit_info_car_number;
	
	/**
	 * 上传话题的进度框
	 */
	ProgressDialog dialog;
	
	/**
	 * The only message code mHandler acts on; messages with any other what value are ignored.
	 */
	private  final  int UPLOAD_IMG_SUCCESS = 1; // 上传图片返回
	/**
	 * Created while the activity is constructed, so it uses that thread's looper and
	 * dealUploadPicSuccess runs there; returning false also lets Handler.handleMessage run
	 * afterwards.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMG_SUCCESS:
				dealUploadPicSuccess(msg);
				break;

			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_frame_layout);
		initTiltBar();
		initView();
		initData();
	}
	
	
	/**
	 * Requires both the "data" extra (the user's model, shown in y_u_icon) and the "info" extra
	 * (the opponent's, shown in pk_u_icon); if the intent or either extra is missing the activity
	 * finishes at once.
	 */
	private void initData() {
		Intent intent =  getIntent();
		if(intent !=  null){
			final ModelData data = (ModelData) intent.getSerializableExtra("data");
			final ModelData data2 = (ModelData) intent.getSerializableExtra("info");
			if(data  !=  null  && data2!=null){
				selectName  = data2.getName();
				uName = VData.getUserData().getNickname();
				imageLoader.displayImage(data.getImage(), y_u_icon, options);
				imageLoader.displayImage(data2.getImage(), pk_u_icon, options);
				// Both requests are queued at once, after the first layout, so that the tabs exist when
				// the values come. The opponent's values go to updateData and the user's go to updateDataM.
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						getObjDataInfo(data2.getId());
						getMyDataInfo(data.getId());
					}
				});
			}else{
				finish();
			}
		}else{
			finish();
		}
	}


	/**
	 * Fragments are added in the same order as the adapter's TITLES, so tab i shows title i; the
	 * adapter and tab strip are attached only if the pager has no adapter yet.
	 */
	private void initView() {
		//title
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		//title 
		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout)titleView.findViewById(R.id.action_left_pre);
		action_right_pre = (RelativeLayout)titleView.findViewById(R.id.action_right_pre);
		action_right_pre.setVisibility(View.VISIBLE);
		main_title_name = (TextView)titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.title_model_pk));
		
		view_back.setOnClickListener(this);
		action_right_pre.setOnClickListener(this);
		
		//头像
		y_u_icon = (ImageView) findViewById(R.id.y_u_icon);
		pk_u_icon = (ImageView) findViewById(R.id.pk_u_icon);
		
		//切换
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		tab1Fragment = new Pk1Fragment();
		tab2Fragment = new Pk2Fragement();
		tab3Fragment = new Pk3Fragement();
		tab4Fragment = new Pk4Fragement();
		
		
		fragments.add(tab1Fragment);
		fragments.add(tab2Fragment);
		fragments.add(tab3Fragment);
		fragments.add(tab4Fragment);
		if(mViewPager.getAdapter() == null){
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),fragments);
			// With four pages, a limit of 3 keeps every fragment alive whichever tab is showing,
			// so none is destroyed while the requests update it.
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.setAdapter(mPagerAdapter);
			mPagerSlidingTabStrip.setViewPager(mViewPager);
		}
		
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentPos = position;
			}
		});
		
		
	}
	
	 /**
	  * The page count comes from TITLES, so the fragment list must hold at least four entries;
	  * getItem hands back the instances created in initView, the same ones the requests and
	  * selectedTab use.
	  */
	 public class PagerAdapter extends FragmentPagerAdapter {

		    private final String[] TITLES = { getString(R.string.title_model_show_tab1), getString(R.string.title_model_show_tab2), getString(R.string.title_model_show_tab3),
		    		getString(R.string.title_model_show_tab4)};
		    ArrayList<Fragment> fragments;
		    public PagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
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

	/**
	 * Appends the model id to the detail endpoint path; for example id "42" makes the URL end in
	 * "detail/42".
	 */
	protected String getPostUrl(String id) {
		String url = "http://open2.service.example/V1.0/3dmodel/detail/";
		return url + id;
	}
	
	/**
	 * Fetches the opponent's detail. On error 0 it reads data.array2 and, for each element, sends
	 * the fifteen integer fields to the tabs: 1 to tab1, 5 to tab2, 5 to tab3 and 4 to tab4.
	 * optInt turns a missing key into 0.
	 */
	private void getObjDataInfo(String id){
		String url = getPostUrl(id);
		JsonObjectPostRequest.requestGet(mContext, url, 1, new VolleyPostListner() {
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try{
					CommonUtil.log(1, "response", response.toString());
					int errcode = response.optInt("error");
					if (errcode == 0) {
						// If "data" or "array2" is absent the opt call gives null; the resulting
						// exception is caught below and only printed, so the tabs get no update.
						JSONObject object = response.optJSONObject("data");
						JSONArray jsonArray = object.optJSONArray("array2");
						for(int i = 0 ; i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							int intra_eye   = jsonObject.optInt("intra_eye");
							int vertical_amount    = jsonObject.optInt("vertical_amount");
							int vertical_above   = jsonObject.optInt("vertical_above");
							int up_proportion    = jsonObject.optInt("up_proportion");
							int extra_eye    = jsonObject.optInt("extra_eye");
							int width_amount    = jsonObject.optInt("width_amount");
							int width_zygomatic    = jsonObject.optInt("width_zygomatic");
							int face_value    = jsonObject.optInt("face_value");
							int bottom_proportion    = jsonObject.optInt("bottom_proportion");
							int width_zygoamount    = jsonObject.optInt("width_zygoamount");
							int vertical_aboveface    = jsonObject.optInt("vertical_aboveface");
							int vertical_face    = jsonObject.optInt("vertical_face");
							int width_head    = jsonObject.optInt("width_head");
							int middle_proportion    = jsonObject.optInt("middle_proportion");
							int vertical_form    = jsonObject.optInt("vertical_form");
							
							tab1Fragment.updateData(face_value);
							tab2Fragment.updateData(bottom_proportion, extra_eye, intra_eye, middle_proportion, up_proportion);
							tab3Fragment.updateData(vertical_amount, vertical_face, vertical_above, vertical_form, vertical_aboveface);
							tab4Fragment.updateData(width_amount, width_zygomatic, width_zygoamount, width_head);
						}
					}else{
						dealVolleyFailRequest(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void volleyPostError(int tag, VolleyError error) {
				error.printStackTrace();
				hideDialog();
			}
		}, null, TAG);
		// This request's success path does not close the dialog; it is closed by getMyDataInfo's
		// response or by either request's error callback.
		showLoadingDialog();
	}
	/**
	 * Same parsing as getObjDataInfo, but the values go to updateDataM; this is the only place
	 * isLoading becomes false.
	 */
	private void getMyDataInfo(String id){
		String url = getPostUrl(id);
		JsonObjectPostRequest.requestGet(mContext, url, 1, new VolleyPostListner() {
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try{
					CommonUtil.log(1, "response", response.toString());
					int errcode = response.optInt("error");
					if (errcode == 0) {
						JSONObject object = response.optJSONObject("data");
						JSONArray jsonArray = object.optJSONArray("array2");
						for(int i = 0 ; i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							int intra_eye   = jsonObject.optInt("intra_eye");
							int vertical_amount    = jsonObject.optInt("vertical_amount");
							int vertical_above   = jsonObject.optInt("vertical_above");
							int up_proportion    = jsonObject.optInt("up_proportion");
							int extra_eye    = jsonObject.optInt("extra_eye");
							int width_amount    = jsonObject.optInt("width_amount");
							int width_zygomatic    = jsonObject.optInt("width_zygomatic");
							int face_value    = jsonObject.optInt("face_value");
							int bottom_proportion    = jsonObject.optInt("bottom_proportion");
							int width_zygoamount    = jsonObject.optInt("width_zygoamount");
							int vertical_aboveface    = jsonObject.optInt("vertical_aboveface");
							int vertical_face    = jsonObject.optInt("vertical_face");
							int width_head    = jsonObject.optInt("width_head");
							int middle_proportion    = jsonObject.optInt("middle_proportion");
							int vertical_form    = jsonObject.optInt("vertical_form");
							tab1Fragment.updateDataM(face_value);
							tab2Fragment.updateDataM(bottom_proportion, extra_eye, intra_eye, middle_proportion, up_proportion);
							tab3Fragment.updateDataM(vertical_amount, vertical_face, vertical_above, vertical_form, vertical_aboveface);
							tab4Fragment.updateDataM(width_amount, width_zygomatic, width_zygoamount, width_head);
							
						}
						isLoading = false;
					}else{
						dealVolleyFailRequest(response);
					}
					// Runs for both error 0 and server error codes, but is skipped if parsing
					// throws before reaching it.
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
		}, null, TAG);
		showLoadingDialog(getString(R.string.pk_loading));
	}

	
	/**
	 * Fills the chosen tab's pkcontent template with uName then selectName; for example "%s vs %s"
	 * with "A" and "B" gives "A vs B". A position outside 0 to 3 leaves postContent as it was.
	 */
	protected void selectedTab(int position) {
		switch (position) {
		case 0:
			postContent = tab1Fragment.pkcontent;
			postContent = String.format(postContent, uName,selectName);
			break;
		case 1:
			postContent = tab2Fragment.pkcontent;
			postContent = String.format(postContent, uName,selectName);
			break;
		case 2:
			postContent = tab3Fragment.pkcontent;
			postContent = String.format(postContent, uName,selectName);
			break;
		case 3:
			postContent = tab4Fragment.pkcontent;
			postContent = String.format(postContent, uName,selectName);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.action_right_pre:
			showPopSelect();
			break;
		case R.id.action_left_pre:
			back();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Menu entries come from the share_title array; index 0 calls createPKRequest(0) and index 1
	 * calls createPKRequest(1), and any other index does nothing.
	 */
	private void showPopSelect() {
		String[] orders3 = getResources().getStringArray(R.array.share_title);
		new MyDialogUtil(this).ShowDialogPopRight(orders3,
				new RightDialogListener() {
					@Override
					public void onItem(AdapterView<?> parent, View view, int index,
							long id) {
						switch (index) {
						case 0:
							createPKRequest(0);
							break;
						case 1:
							createPKRequest(1);
							break;
						}
					}
				});
	}
	
	/**
	 * pkstate is stored even while still loading. If no bitmap or no cached file results, it stops
	 * without a message, and exceptions are only printed.
	 */
	private void createPKRequest(int state){
		pkstate = state;
		if(!isLoading){
			try {
				Bitmap bitmap = CommonUtil.getCutShot(this);
				if(bitmap != null){
					File saveFile = CommonUtil.saveBitmapToCache(bitmap);
					if(saveFile !=  null){
						String path = saveFile.getAbsolutePath();
						uploadPkResult(path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, then the key still goes to the superclass, which returns
		// its usual result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/* =============================================  创建话题相关 ===============================================*/
	
	String postContent  = "pk 结果";
	
	/**
	 * The thread gets mHandler and index 0; the progress dialog is shown right after the thread
	 * starts.
	 */
	private void uploadPkResult(String  path){
		UpLoadImgThread imgThread = new UpLoadImgThread(this, mHandler, path, 0);
		imgThread.start();
		initDialog();
	}
	
	/**
	 * Reads the stored object name ("data") and "index" from the message bundle. It prefixes the
	 * resource host to that name and wraps the URL in a one-element array for the topic.
	 */
	private synchronized  void dealUploadPicSuccess(Message msg) {
		try {
			
			String ossName = msg.getData().getString("data");
			int index = msg.getData().getInt("index");
			
			CommonUtil.log(1, "path1", index+ ",");
			
			String imageUrl  = "http://resource1.service.example/" + ossName;
			JSONArray array = new JSONArray();
			array.put(0, imageUrl);
			
			sendCreateTopic(true, array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Posts the selected tab's filled text with the image array. If a user is stored but has no
	 * phone, LogInActivity opens and nothing is posted; if no user is stored, phone stays "" and
	 * is sent as the owner.
	 */
	private void sendCreateTopic(boolean hasImage,JSONArray array){
		String phone = "";
		try {
			//获取点击tab的内容
			selectedTab(currentPos);
			ModelUser user = VData.getUserData();
			if(user!=         null){
				phone = user.getPhone();
				if(CommonUtil.isEmpty(phone)){
					Intent intent = new Intent(mContext, LogInActivity.class);
					startActivity(intent);
					return;
				}
			}
			JSONObject object = new JSONObject();
			object.put("title", "");
			object.put("content", postContent);
			object.put("images", array);
			// Without a network connection the upload dialog is closed and nothing is sent.
			if(checkNet()){
				String path = "http://open2.service.example/V2.0/article/";
				JsonObjectPostRequest.requestPost(mContext, getRestNameParams(phone,object), path, 1, new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						CommonUtil.log(1, "response", response.toString());
						try {
							int errcode = response.optInt("error");
							if (errcode == 0) {
								CommonUtil.showToast(mContext, "创建PK成功");
								// The result is set before finish so the caller receives
								// RESULT_OK.
								setResult(RESULT_OK);
								finish();
								hideUploadDialog();
							}else{
								dealVolleyFailRequest(response);
							}
						} catch (Exception e) {
							hideUploadDialog();
							e.printStackTrace();
						}
					}
					@Override
					public void volleyPostError(int tag, VolleyError error) {
						hideUploadDialog();
					}
				}, dialog, "");
				// Reuses the upload dialog, switching its message to the topic step instead of
				// opening a second dialog.
				getCreateTopicDialog();
			}else{
				hideUploadDialog();
			}
		} catch (Throwable e) {
			hideUploadDialog();
			e.printStackTrace();
		}
	}
	
    /**
     * Defaults to 1. createPKRequest overwrites it with the menu index, and getRestNameParams maps
     * any value above 0 to "online" and 0 or less to "private".
     */
    private int  pkstate = 1;
	/**
	 * Builds the post envelope: state, owner set to the phone, empty tag array, empty meta object,
	 * the content object under "data" and a fixed type. If a put throws, the partly filled object
	 * is still returned.
	 */
	public JSONObject  getRestNameParams(String userName,JSONObject content){
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("state", pkstate>0? "online":"private");
			dataJson.put("owner", userName);
			dataJson.put("tag", new JSONArray());
			JSONObject  metaJson = new JSONObject();
			dataJson.put("meta", metaJson);
			dataJson.put("data", content);
			dataJson.put("type",  "3dmodel_pk");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataJson;
	}
	
	/**
	 * Creates the shared dialog only once and shows it with the upload message; a dialog already
	 * showing is left as is.
	 */
	private void initDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			String str=getString(R.string.upload_img);
			dialog.setMessage(str);
			dialog.show();
		}
	}
	private ProgressDialog getCreateTopicDialog(){
		if(dialog == null){
			dialog = new ProgressDialog(mContext);
		}
		
		String str=getString(R.string.upload_img_by_topic);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(str);
		if(!dialog.isShowing())
		 	dialog.show();
		return dialog;
	
	}
	/**
	 * Does nothing if the dialog was never created or is not showing.
	 */
	private void hideUploadDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
