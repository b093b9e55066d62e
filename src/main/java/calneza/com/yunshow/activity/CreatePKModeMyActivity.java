/*
 * Lets the user pick one of their own 3D models to set against a model passed in through the
 * launching Intent, then opens the PK result screen with both. onCreate builds the title bar and
 * grid, reads the "data" extra into modelPkData and then fetches the user's model list; the
 * response refills modelDatas, which the grid adapter reads by reference. The adapter reports taps
 * through modelSelectListner, which keeps at most one model selected. The right action button
 * finds that model and starts ShowPKResultActivity, and an OK result from there closes this screen
 * with OK as well.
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
import calneza.com.yunshow.adapter.ModelPkGridAdapter;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.ModelSelectListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;

public class CreatePKModeMyActivity extends BasicActivity implements
        View.OnClickListener, ModelSelectListner {
    private static final String TAG = "Create3DmodeActivity";
    RelativeLayout e_action_bar;
    RelativeLayout view_back;
    RelativeLayout action_right_pre;
    TextView main_title_name;
    GridView gridview;
    /**
     * Shared by reference with ModelPkGridAdapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<ModelData> modelDatas = new ArrayList<ModelData>();
    ModelPkGridAdapter adapter;
    /**
     * The model received as the "data" extra; sendCreate3Dmodel forwards it as "info" next to the
     * chosen model.
     */
    ModelData modelPkData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpkmode);
        // initView must run before initdata, because the response callback calls
        // adapter.notifyDataSetChanged() and would fail on a null adapter.
        initTiltBar();
        initView();
        // finish() here only marks the activity to close; onCreate goes on, so initdata still
        // sends its request.
        initModeldata();
        initdata();
    }
    private void initModeldata(){
        Intent intent = getIntent();
        if (intent!=null){
            ModelData modelData = (ModelData) intent.getSerializableExtra("data");
            if (modelData!=null){
                modelPkData = modelData;
            }else {
                finish();
            }
        }else{
            finish();
        }
    }
    private void initdata() {

        // The loading dialog is shown right after the request is queued, and every callback path
        // below hides it again.
        JsonObjectPostRequest.requestGet(mContext, getPostUrl(), 1,
                new VolleyPostListner() {

                    @Override
                    public void volleyPostSuccess(int tag, JSONObject response) {

                        try {
                            // Cleared before parsing so a repeated response replaces the list
                            // instead of adding duplicates.
                            modelDatas.clear();
                            CommonUtil.log(1, "response", response.toString());
                            // optInt gives 0 when "error" is absent, so a response without that
                            // key is treated as success.
                            int errcode = response.optInt("error");
                            if (errcode == 0) {
                                    Object object = response
                                            .opt("data");
                                    ArrayList<ModelData> myModelDatas = ModelData
                                            .parseBannerDatas(object);
                                    // An empty list still falls through to notifyDataSetChanged,
                                    // so the grid shows empty and the toast explains why.
                                    if (myModelDatas.size() > 0) {
                                        modelDatas.addAll(myModelDatas);
                                    }else {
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

    protected String getPostUrl() {
        String phone = VData.getUserData().getPhone();
        // The user's phone number is the last path segment, so the list is per user.
        String url = "http://open2.api-host.example/V1.0/3dmodel/list/" + phone;

        return url;
    }

    private void initView() {
        e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (RelativeLayout)e_action_bar.findViewById(R.id.action_left_pre);
        action_right_pre = (RelativeLayout)e_action_bar.findViewById(R.id.action_right_pre);
        // The right action button acts as the confirm button and is hidden by default in the
        // shared title bar.
        action_right_pre.setVisibility(View.VISIBLE);
        main_title_name = (TextView)e_action_bar.findViewById(R.id.main_title_name);
        main_title_name.setText("选择我的3D模型");
        view_back.setVisibility(View.VISIBLE);
        view_back.setOnClickListener(this);
        action_right_pre.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.my_model_list);
        // The activity is passed as the first argument; it implements ModelSelectListner, which
        // handles the selection toggling.
        adapter = new ModelPkGridAdapter(this, mContext, modelDatas,
                imageLoader, options);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ModelData modelData = (ModelData) adapter
                        .getItem(position);
                if (modelData != null) {
                    modelData.getKey();
                    String srcFileDir = AppController.srcFileDir;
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
        }
    }

    /**
     * Takes the first selected model in list order. Because modelSelectListner clears all other
     * items, at most one can be selected.
     */
    private void sendCreate3Dmodel(){
        ModelData selectModelData = null;
        boolean isselect = false;
        for (int i = 0; i < modelDatas.size(); i++) {
            ModelData modelData = modelDatas.get(i);
            if (modelData!=null) {
                if (modelData.isSelected()){
                    selectModelData = modelData;
                    isselect = true;
                    break;
                }
            }
        }
        if (isselect){
            Intent intent = new Intent(mContext, ShowPKResultActivity.class);
            intent.putExtra("info", modelPkData);
            intent.putExtra("data", selectModelData);
            // onActivityResult does not check this request code; any RESULT_OK closes this screen.
            startActivityForResult(intent,1);
        }else {
            CommonUtil.showToast(mContext, R.string.err_select_model_frist);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes success back to whoever started this screen, so the whole PK flow closes in
            // one step.
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * Posts one model as a "3dmodel" article. The images array holds the model image, and
     * model_data holds its bucket, key and etag. Both loops run once, so each array has exactly
     * one entry. With no stored user, phone stays "" and the post goes out with an empty owner. A
     * user with an empty phone is sent to the login screen instead.
     */
    private void sendDataByModel(ModelData selectModelData) {

        if (selectModelData != null) {
            try {
                String phone = "";

                ModelUser modelUser = VData.getUserData();
                if (modelUser != null) {
                    phone = modelUser.getPhone();
                    if (CommonUtil.isEmpty(phone)) {
                        Intent intent = new Intent(mContext, LogInActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                JSONObject object = new JSONObject();
                object.put("title", "");
                object.put("content", "");
                JSONArray imagePathArray = new JSONArray();
                for (int j = 0; j < 1; j++) {
                    imagePathArray.put(j, selectModelData.getImage());
                }
                object.put("images", imagePathArray);
                JSONArray array = new JSONArray();
                for (int i = 0; i < 1; i++) {
                    JSONObject bucketObject = new JSONObject();
                    bucketObject.put("bucket", selectModelData.getBucket());
                    bucketObject.put("key", selectModelData.getKey());
                    bucketObject.put("etag", selectModelData.getEtag());
                    array.put(i, bucketObject);
                }
                object.put("model_data", array);
                // Without a network connection nothing is sent and the user gets no toast; only
                // the dialog is hidden.
                if (checkNet()) {
                    String path = "http://open2.api-host.example/V2.0/article/";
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
                                            CommonUtil.showToast(mContext,
                                                    "创建3D模型成功");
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
            } catch (Throwable e) {
                hideDialog();
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Wraps the article body in the post envelope: state "online", the phone as owner, empty tag
     * and meta, and type "3dmodel".
     */
    public JSONObject getRestNameParams(String userName, JSONObject content) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("state", "online");
            dataJson.put("owner", userName);
            dataJson.put("tag", new JSONArray());
            dataJson.put("meta", new JSONObject());
            dataJson.put("data", content);
            dataJson.put("type", "3dmodel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    private void back() {
        finish();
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
