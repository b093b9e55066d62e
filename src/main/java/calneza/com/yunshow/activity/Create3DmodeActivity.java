/*
 * Lets the user pick one of their own 3D models from a grid and publish it as a "3dmodel" article.
 * initdata loads the user's model list into modelDatas, which the ModelGridAdapter renders; the
 * adapter reports taps on a model back through modelSelectListner, which keeps at most one item
 * selected. The right title-bar button runs sendCreate3Dmodel, which finds the selected model and
 * hands it to sendDataByModel. That method builds the article JSON, wraps it with
 * getRestNameParams and POSTs it, finishing the activity on success.
 */
package calneza.com.yunshow.activity;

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
import calneza.com.yunshow.adapter.ModelGridAdapter;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.ModelSelectListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

public class Create3DmodeActivity extends BasicActivity implements
		View.OnClickListener, ModelSelectListner {
	private static final String TAG = "Create3DmodeActivity";
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	RelativeLayout action_right_pre;
	TextView main_title_name;
	GridView gridview;
	ModelGridAdapter adapter;
	/**
	 * Shared with the adapter by reference; selection state lives in each ModelData's selected
	 * flag, not in the adapter.
	 */
	ArrayList<ModelData> modelDatas = new ArrayList<ModelData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_modellist);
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
							// Cleared before the error code is checked, so every response replaces
							// the list contents.
							modelDatas.clear();
							CommonUtil.log(1, "response", response.toString());
							int errcode = response.optInt("error");
							if (errcode == 0) {
								// parseBannerDatas turns the "data" field into ModelData entries;
								// an empty result leaves the grid empty and shows the no-model
								// toast.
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
		// The loading dialog is shown after the request is queued; both callbacks call hideDialog
		// to dismiss it.
		showLoadingDialog();
	}

	protected String getPostUrl() {
		String phone = VData.getUserData().getPhone();
		// The list is keyed by the user's phone, e.g. phone P gives .../V1.0/3dmodel/list/P.
		String postUrl = "http://open2.service.example/V1.0/3dmodel/list/" + phone;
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
		main_title_name.setText("创建3D模型");
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		action_right_pre.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.my_model_list);

		// The activity itself is passed as the ModelSelectListner, so selection taps in the grid
		// land in modelSelectListner below.
		adapter = new ModelGridAdapter(this, mContext, modelDatas, imageLoader,
				options);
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
		// Takes the first selected model; modelSelectListner keeps at most one selected, so this
		// is normally the only one.
		for (int i = 0; i < modelDatas.size(); i++) {
			ModelData modelData = modelDatas.get(i);
			if (modelData.isSelected()) {
				selectModelData = modelData;
				isselect = true;
				break;
			}
		}
		if (isselect) {
			sendDataByModel(selectModelData);
		} else {
			CommonUtil.showToast(mContext, R.string.err_select_model_frist);
		}
	}

	private void sendDataByModel(final ModelData selectModelData) {
		if (selectModelData != null) {
			// phone stays empty if there is no user object, and the request is then built with an
			// empty owner.
			String phone = "";
			try {
				ModelUser modelUser = VData.getUserData();
				if (modelUser != null) {
					phone = modelUser.getPhone();
					// A user object with an empty phone sends the user to the login screen and
					// stops without posting.
					if (CommonUtil.isEmpty(phone)) {
						Intent intent = new Intent(mContext,
								LogInActivity.class);
						startActivity(intent);
						return;
					}
				}
				// Article body: empty title and content, an images array holding the model's
				// image, and a model_data array describing the stored model.
				JSONObject object = new JSONObject();
				object.put("title", "");
				object.put("content", "");
				JSONArray imagePathArray = new JSONArray();
				// The loop runs once, so images always holds exactly one entry at index 0.
				for (int j = 0; j < 1; j++) {
					imagePathArray.put(j, selectModelData.getImage());
				}
				object.put("images", imagePathArray);

				JSONArray array = new JSONArray();
				// Also a single pass: model_data gets one object with bucket, key, etag, id and
				// name of the selected model.
				for (int i = 0; i < 1; i++) {
					JSONObject bucketObject = new JSONObject();
					bucketObject.put("bucket", selectModelData.getBucket());
					bucketObject.put("key", selectModelData.getKey());
					bucketObject.put("etag", selectModelData.getEtag());
					bucketObject.put("id",selectModelData.getId());
					bucketObject.put("name",selectModelData.getName());
					array.put(i, bucketObject);
				}
				object.put("model_data", array);
				// Without a network connection nothing is sent and only hideDialog is called.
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
											CommonUtil.showToast(mContext, "创建3D模型成功");
											// On error 0 a success toast is shown and the activity
											// closes.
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
	 * Wraps the article body in the envelope the article endpoint receives, e.g.
	 * {"state":"online","owner":P,"tag":[],"meta":{},"data":{...},"type":"3dmodel"}; a
	 * JSONException is only logged and the partly filled object is returned.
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
