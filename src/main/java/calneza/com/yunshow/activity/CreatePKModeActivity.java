/*
 * Lets the user pick an opponent model from a grid of PK models and then passes it on to
 * CreatePKModeMyActivity. initdata loads the list into modelDatas, which the ModelPkGridAdapter
 * renders; taps come back through modelSelectListner, which keeps at most one item selected. The
 * right title-bar button opens CreatePKModeMyActivity with the selected model for a result, and an
 * OK result there closes this screen with OK as well. The class also holds a request builder that
 * posts a model as a "3dmodel" article through getRestNameParams.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.ModelPkGridAdapter;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.ModelSelectListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

public class CreatePKModeActivity extends BasicActivity implements
		View.OnClickListener, ModelSelectListner {
	private static final String TAG = "Create3DmodeActivity";
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	RelativeLayout action_right_pre;
	TextView main_title_name;
	GridView gridview;
	ModelPkGridAdapter adapter;
	/**
	 * Shared by reference with the adapter; each entry's selected flag is the only record of the
	 * user's choice.
	 */
	ArrayList<ModelData> modelDatas = new ArrayList<ModelData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createpkmode);
		initTiltBar();
		initView();
		initdata();
	}

	private void initdata() {
		JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
				new VolleyPostListner() {

					@Override
					public void volleyPostSuccess(int tag, JSONObject response) {
						try {
							// Cleared before the error code is checked, so each response replaces
							// what was there.
							modelDatas.clear();
							CommonUtil.log(1, "response", response.toString());
							int errcode = response.optInt("error");
							if (errcode == 0) {
								// parseBannerDatas converts the "data" field; when it yields
								// nothing the grid is refreshed empty and the no-model toast is
								// shown.
								Object object = response.opt("data");
								ArrayList<ModelData> myModelDatas = ModelData
										.parseBannerDatas(object);

								if (myModelDatas.size() > 0) {
									modelDatas.addAll(myModelDatas);
								} else {
									CommonUtil
											.showToast(mContext,
													R.string.err_no_model);
								}
								adapter.notifyDataSetChanged();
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
				}, null, TAG);
		// Shown after the request is queued and dismissed by hideDialog in either callback.
		showLoadingDialog();
	}

	protected String getPostUrl() {
		// The PK model list is fetched from a fixed URL with no user id, unlike the personal model
		// list.
		String postUrl = "http://open2.service.example/V2.0/3dmodel/pkmodellist/";
		return postUrl;
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		action_right_pre = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_right_pre);
		action_right_pre.setVisibility(View.VISIBLE);

		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		main_title_name.setText("选择PK对象模型");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		action_right_pre.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.my_model_list);

		// The activity is passed as the ModelSelectListner, so selection taps in the grid reach
		// modelSelectListner.
		adapter = new ModelPkGridAdapter(this, mContext, modelDatas,
				imageLoader, options);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModelData modelData = (ModelData) adapter.getItem(position);
				if (modelData != null) {
					String key = modelData.getKey();
					String pathPreher = AppController.srcFileDir;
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
		case R.id.action_right_pre:
			sendCreate3Dmodel();
			break;
		case R.id.action_left_pre:
			back();
			break;
		default:
			break;
		}
	}

	private void sendCreate3Dmodel() {
		boolean isselect = false;
		ModelData selectModelData = null;
		for (int i = 0; i < modelDatas.size(); i++) {
			ModelData modelData = modelDatas.get(i);
			// Null entries are skipped; the first selected model wins, and the single-choice
			// toggle normally leaves only one.
			if (modelData != null && modelData.isSelected()) {
				selectModelData = modelData;
				isselect = true;
				break;
			}
		}
		if (isselect) {
			Intent intent = new Intent(mContext, CreatePKModeMyActivity.class);
			// The chosen model travels to CreatePKModeMyActivity as the "data" extra, with request
			// code 1.
			intent.putExtra("data", selectModelData);
			startActivityForResult(intent, 1);
		} else {
			CommonUtil.showToast(mContext, R.string.err_select_model_frist);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, is passed up to this activity's caller and
		// this screen closes; other results keep it open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private void sendDataByModel(final ModelData selectModelData) {
		if (selectModelData != null) {
			// If there is no user object, phone stays empty and the post goes ahead with an empty
			// owner.
			String phone = "";
			try {
				ModelUser modelUser = VData.getUserData();
				if (modelUser != null) {
					phone = modelUser.getPhone();
					// A user with an empty phone is sent to the login screen instead of posting.
					if (CommonUtil.isEmpty(phone)) {
						Intent intent = new Intent(mContext,
								LogInActivity.class);
						startActivity(intent);
						return;
					}
				}
				// Body holds an empty title and content, a one-entry images array with the model
				// image, and a one-entry model_data array.
				JSONObject object = new JSONObject();
				object.put("title", "");
				object.put("content", "");
				JSONArray imagePathArray = new JSONArray();
				for (int j = 0; j < 1; j++) {
					imagePathArray.put(j, selectModelData.getImage());
				}
				object.put("images", imagePathArray);

				JSONArray array = new JSONArray();
				// The single model_data entry carries only bucket, key and etag of the model.
				for (int i = 0; i < 1; i++) {
					JSONObject bucketObject = new JSONObject();
					bucketObject.put("bucket", selectModelData.getBucket());
					bucketObject.put("key", selectModelData.getKey());
					bucketObject.put("etag", selectModelData.getEtag());
					array.put(i, bucketObject);
				}
				object.put("model_data", array);
				// With no network nothing is sent and hideDialog is called.
				if (checkNet()) {
					String path = "http://open2.service.example/V2.0/article/";
					JsonObjectPostRequest.requestPost(mContext,
							getRestNameParams(phone, object), path, 1,
							new VolleyPostListner() {
								@Override
								public void volleyPostSuccess(int tag,
										JSONObject response) {
									CommonUtil.log(1, "response",
											response.toString());
									try {
										int errcode = response.optInt("error");
										if (errcode == 0) {
											// Error 0 shows the success toast and closes the
											// activity; other codes go to dealVolleyFailRequest.
											CommonUtil.showToast(mContext, "创建3D模型成功");
											finish();
										} else {
											dealVolleyFailRequest(response);
										}
									} catch (Exception e) {
										hideDialog();
										e.printStackTrace();
									}
								}

								@Override
								public void volleyPostError(int tag,
										VolleyError error) {
									hideDialog();
								}
							}, null, "");
					showLoadingDialog();
				} else {
					hideDialog();
				}
			} catch (Throwable throwable) {
				hideDialog();
				throwable.printStackTrace();
			}
		}
	}

	/**
	 * Builds the envelope
	 * {"state":"online","owner":user,"tag":[],"meta":{},"data":object,"type":"3dmodel"}; a
	 * JSONException is only printed and the partial object is returned.
	 */
	public JSONObject getRestNameParams(String user, JSONObject object) {
		JSONObject dataJson = new JSONObject();

		try {
			dataJson.put("state", "online");
			dataJson.put("owner", user);
			dataJson.put("tag", new JSONArray());
			dataJson.put("meta", new JSONObject());
			dataJson.put("data", object);
			dataJson.put("type", "3dmodel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataJson;
	}

	private void back() {
		this.finish();
	}

	@Override
	public void modelSelectListner(int postion, ModelData hotTopic) {
		if (hotTopic != null) {
			for (int i = 0; i < modelDatas.size(); i++) {
				ModelData modelData = modelDatas.get(i);
				if (i == postion) {
					if (modelData.isSelected()) {
						modelData.setSelected(false);
					} else {
						modelData.setSelected(true);
					}
				} else {
					modelData.setSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
