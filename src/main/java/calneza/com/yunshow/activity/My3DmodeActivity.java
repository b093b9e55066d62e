/*
 * Shows the signed-in user's 3D models in a grid. onCreate builds the title bar and grid, then
 * initdata fetches the model list for the user's phone and refills modelDatas, the list the
 * adapter was given, before calling notifyDataSetChanged to redraw. Tapping a cell opens
 * Show3DmodelActivity for that model. downloadAll3Dmodels starts a download for each model file
 * not yet on disk. Results come back as messages on mHandler: a success is routed to
 * dealUploadPicSuccess by list index, and a failure shows a toast.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.My3DmodelAdapter;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

/**
 * 我的3d模型
 */
public class My3DmodeActivity extends BasicActivity implements View.OnClickListener {
	private static final String TAG = "My3DmodeActivity";
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	RelativeLayout action_right_pre;
	/**
	 * Passed to the adapter in initView; the response handler clears and refills this same list,
	 * then notifies the adapter.
	 */
	ArrayList<ModelData> modelDatas = new ArrayList<ModelData>();
	GridView gridview;
	My3DmodelAdapter adapter;
	/**
	 * Message "what" codes read by mHandler; they only tell the two download outcomes apart.
	 */
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_FAILED = 2;
	/**
	 * Created while the activity is being constructed, so it binds to that thread's looper, the
	 * main thread, and the toast and list access below run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 接收消息后的处理
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				dealUploadPicSuccess(msg);
				break;
			case UPLOAD_FAILED:
				CommonUtil.showToast(mContext,
						getString(R.string.downlaod_3d_exception_hint));
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run next; this Handler does not
			// override it, so nothing more happens.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_modellist);
		initTiltBar();
		initView();
		initdata();
	}

	private void initdata() {
		// The request is queued before the loading dialog appears. The success and error callbacks
		// each hide it again.
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {
					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							// Cleared before the error code is checked, so any response, including
							// one with a non-zero error, empties the backing list.
							modelDatas.clear();
							CommonUtil.log(1, "response", response.toString());
							// optInt gives 0 when "error" is absent, so a response without that
							// key is treated as success.
							int errcode = response.optInt("error");
							if (errcode == 0) {
								Object object = response.opt("data");
								ArrayList<ModelData> myModelDatas = ModelData.parseBannerDatas(object);
								// An empty parse result shows the no-model toast, and the adapter
								// is still notified so the grid shows no cells.
								if (myModelDatas.size() > 0) {
									modelDatas.addAll(myModelDatas);
								}else{
									CommonUtil.showToast(mContext, R.string.err_no_model);
								}
								adapter.notifyDataSetChanged();
							} else {
								dealVolleyFailRequest(response);
							}

							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
							hideDialog();
						}
					}


					@Override
					public void volleyPostError(int tag, VolleyError error) {
						error.printStackTrace();
						hideDialog();
					}
				}, null, TAG);
		showLoadingDialog();
	}

	/**
	 * 检查下载3D模型
	 * @param myModelDatas 3D模型的数据列表
	 */
	protected void downloadAll3Dmodels(ArrayList<ModelData> myModelDatas) {
		// Index i points into the list passed in. dealUploadPicSuccess looks the same index up in
		// modelDatas, so both lists must be in the same order.
		for(int i = 0; i < myModelDatas.size();i++){//遍历每一个3D模型元素
			ModelData modelData = myModelDatas.get(i);
			if(modelData != null){
				//得到每一个模型元素的下载key
				String key = modelData.getKey();
				//得到模型元素存储路径
				String filepath = AppController.srcFileDir;
				try {
					//判断此路径下是否有此文件，如是则不下载否则下载
					File fl = new File(filepath + key);
					// exists() is true for files and directories alike, so a download starts only
					// when nothing at all is at the path. The key is appended to srcFileDir with
					// no separator added: key "a.obj" checks srcFileDir + "a.obj".
					if (!fl.isFile() && !fl.exists()) {
						download3Dmodels(modelData, mHandler,key,i);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
	}


	/**
	 * 模型上传完成后的消息队列处理
	 */
	private synchronized void dealUploadPicSuccess(Message msg) {

		try {
			// Reads the "index" int from the message's Bundle; Bundle.getInt returns 0 when the
			// key is absent.
			int index = msg.getData().getInt("index");
			// An index outside modelDatas throws here and ends up in the catch below.
			ModelData modelData = modelDatas.get(index);
			if(modelData != null){
				String modelID = modelData.getName();
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	protected String getPostUrl() {
		String phone = VData.getUserData().getPhone();
		// The user's phone number is the last path segment, so VData.getUserData() must return a
		// user before this runs.
		return "http://api.example/V1.0/3dmodel/list/" + phone;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("我的3D");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.my_model_list);
		adapter = new My3DmodelAdapter(mContext, modelDatas,imageLoader,options);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModelData modelData = (ModelData) adapter.getItem(position);
				if (modelData != null) {
					Intent intent = new Intent(mContext,
							Show3DmodelActivity.class);
					// Only the model id is passed to the next screen, as the "data" extra.
					intent.putExtra("data", modelData.getId());
					startActivity(intent);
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
		// The title-bar back button is the only view registered with this listener.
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
}
