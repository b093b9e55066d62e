/*
 * Builds a text post with up to nine images and publishes it as an article. Paths are added from
 * SelectImagesActivity (request 1) or removed from ShowPictureActivity (request 3), kept in
 * mSelectedImagesPaths and shown in the grid. On send, the text is emoji-filtered and checked.
 * With no images it posts at once; otherwise one UpLoadImgThread per path reports back through
 * mHandler. Each success swaps that entry in tempPaths for a resource URL. Once every entry is a
 * URL, sendCreateTopic posts the article. One ProgressDialog is reused for the upload and posting
 * messages, and any single upload failure interrupts every thread.
 */
package calneza.com.yunshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.SelectedGridAdapter;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.UpLoadImgThread;

public class CreatePostActivity extends BasicActivity {


    public static final String ACTION_CREAT_TOPIC = "action_creat_topic";

    /**
     * The two message codes that mHandler switches on.
     */
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_FAILED = 2;

    public static final int CREATE_TOPIC_SUCCESS = 6;
    public static final int CREATE_TOPIC_FAILED = 7;

    EditText mContent;

    View mPost;
    private GridView mSelectedGridView;
    private SelectedGridAdapter mSelectedGridAdapter;
    /**
     * Reassigned in initSelectedGridView before the adapter is built. The adapter keeps this
     * reference, so later code must change the list in place rather than replace it.
     */
    private ArrayList<CharSequence> mSelectedImagesPaths = new ArrayList<CharSequence>();
    RelativeLayout titleView;
    RelativeLayout view_back;
    TextView mActionBarTitle;

    ProgressDialog dialog;
    /**
     * Collects every thread canUploadImage starts, so the cancelAllThread overloads can interrupt
     * them.
     */
    ArrayList<UpLoadImgThread> imgThreads = new ArrayList<UpLoadImgThread>();
    /**
     * Starts as a copy of the non-empty local paths. Upload successes overwrite entries with URLs,
     * and posting waits until every entry starts with "http".
     */
    private ArrayList<CharSequence> tempPaths = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        initTiltBar();
        initSelectedGridView();

        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("data", 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: action 0 returns one camera path, and action 1 returns a list under
        // "images" that is appended.
        if (requestCode == 1) {
            if (data != null) {
                if (0 == data.getIntExtra("action", -1)) {
                    String image_path = data.getStringExtra("camera_path");
                    mSelectedImagesPaths.add(image_path);
                } else if (1 == data.getIntExtra("action", -1)) {
                    mSelectedImagesPaths.addAll(data
                            .getCharSequenceArrayListExtra("images"));
                }
                mSelectedGridAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 3
                && data != null
                && 1 == data.getIntExtra("action", -1)) {
            // getIntExtra returns an int, so this calls ArrayList.remove(int), which removes by
            // index rather than by value.
            mSelectedImagesPaths.remove(data.getIntExtra("position", -1));
            mSelectedGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化已选图片gridview
     */
    private void initSelectedGridView() {
        mSelectedImagesPaths = new ArrayList<CharSequence>();
        mSelectedGridView = (GridView) findViewById(R.id.selected_gridview);
        mSelectedGridAdapter = new SelectedGridAdapter(this,
                mSelectedImagesPaths);
        mSelectedGridView.setAdapter(mSelectedGridAdapter);
        mSelectedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions inside the list preview that image. Any position past the end opens
                // the picker, which gets the current count and a limit of 9.
                if(position<mSelectedImagesPaths.size()){
                    Intent intentPicture = new Intent(CreatePostActivity.this, ShowPictureActivity.class);
                    intentPicture.putExtra("position", position);
                    intentPicture.putExtra("piction_path",
                            mSelectedImagesPaths.get(position));
                    intentPicture.putExtra("type",1);
                    startActivityForResult(intentPicture, 3);
                }else {
                    Intent intentImages = new Intent(CreatePostActivity.this, SelectImagesActivity.class);
                    intentImages.putExtra("image_count",
                            mSelectedImagesPaths.size());
                    intentImages
                            .putExtra("max_count", 9);
                    startActivityForResult(intentImages, 1);
                }
            }
        });
    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (RelativeLayout) titleView
                .findViewById(R.id.action_left_pre);
        mActionBarTitle = (TextView) titleView
                .findViewById(R.id.main_title_name);
        mPost = titleView.findViewById(R.id.action_right_pre);
        mPost.setVisibility(View.VISIBLE);

        view_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        mContent = (EditText) findViewById(R.id.post_content);
        mActionBarTitle.setText(R.string.text_craete_title);
        mContent.setHint(getString(R.string.creat_post_hint));

        mPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: network, double-tap guard, then the text rules. Nothing is
                // sent unless all three pass.
                if (!checkNet()) {
                    CommonUtil.showToast(mContext, R.string.err_net);
                    return;
                }
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }

                String tempString = mContent.getText().toString();
                String content = CommonUtil.filterEmoji(tempString);
                // The filtered text is written back to the field because sendCreateTopic reads the
                // content from mContent again.
                mContent.setText(content);
                String text = mContent.getText().toString().trim();
                // The trimmed text must be non-empty, and CommonUtil.calculateTextLength must give
                // at least 2.
                if (CommonUtil.isEmpty(text)
                        || CommonUtil.calculateTextLength(text) < 2) {
                    CommonUtil.showToast(mContext, R.string.err_c_content);
                    return;
                }

                if (mSelectedImagesPaths == null
                        || mSelectedImagesPaths.size() <= 0) {
                    // Cleared so sendCreateTopic sees no paths and sends "[]" as images.
                    tempPaths.clear();
                    sendCreateTopic(false, "");
                } else {
                    canUploadImage();
                }

            }

        });
    }

    /**
     * Starts one upload thread per non-empty path, passing the path's index in
     * mSelectedImagesPaths. initDialog is called on each pass, but it only shows the dialog when
     * it is not already showing.
     */
    private void canUploadImage() {

        CommonUtil.log(1, "start", "" + System.currentTimeMillis());
        tempPaths.clear();
        for (int i = 0; i < mSelectedImagesPaths.size(); i++) {
            CharSequence postion = mSelectedImagesPaths.get(i);
            if (!CommonUtil.isEmpty(postion.toString())) {
                tempPaths.add(postion);
                UpLoadImgThread imgThread = new UpLoadImgThread(this, mHandler,
                        postion.toString(), i);
                imgThread.start();
                initDialog();
                imgThreads.add(imgThread);
            }
        }
    }

    /**
     * Hides the dialog and interrupts every tracked thread except the one at index.
     */
    public void cancelAllThread(int index) {
        hideUploadDialog();
        for (int i = 0; i < imgThreads.size(); i++) {
            if (index != i) {
                UpLoadImgThread imgThread = imgThreads.get(i);
                imgThread.interrupt();
            }
        }
    }

    public void cancelAllThread() {
        hideUploadDialog();
        for (int i = 0; i < imgThreads.size(); i++) {
            UpLoadImgThread imgThread = imgThreads.get(i);
            imgThread.interrupt();
        }
    }

    /**
     * Creates the shared dialog lazily; getCreateTopicDialog reuses the same instance with a
     * different message.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {

            String message = getString(R.string.upload_img);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Switches the shared dialog to the posting message and shows it if needed, so the upload
     * dialog carries straight on into the post step.
     */
    private ProgressDialog getCreateTopicDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        String message = getString(R.string.upload_img_by_topic);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    private void hideUploadDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Synchronized so that results from several threads update tempPaths one at a time. Each
     * success stores its URL and then scans all entries, returning while any entry is still a
     * local path. Example with three images: after two successes the third entry lacks "http" and
     * the method returns; the third success completes the scan and triggers the post.
     * sendCreateTopic builds its own array from tempPaths.
     */
    private synchronized void dealUploadPicSuccess(Message msg) {
        try {
            String key = msg.getData().getString("data");
            int index = msg.getData().getInt("index");
            CommonUtil.log(1, "path1", index+",");
            String picutreUrl = "http://resource1.api-host.example/" + key;
            tempPaths.set(index, picutreUrl);
            JSONArray array = new JSONArray();
            for (int i = 0; i < tempPaths.size(); i++) {
                String imagepath = tempPaths.get(i).toString();
                System.out.println("imagepath = " + imagepath);
                if (!imagepath.startsWith("http")) {
                    return;
                }
                array.put(i,imagepath);
                System.out.println("imagepath array = " + array.toString());
            }
            sendCreateTopic(true,array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the article for the stored user. An empty phone sends the user to login instead, and a
     * missing user leaves the owner as "".
     */
    private void sendCreateTopic(boolean hasImage, String imaegs) {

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
            String content = mContent.getText().toString();

            JSONObject object = new JSONObject();
            object.put("title", "");
            object.put("content", content);
            if (tempPaths.size()>0){
                JSONArray array = new JSONArray();
                for (int i = 0; i < tempPaths.size(); i++) {
                    String imagepath = tempPaths.get(i).toString();
                    System.out.println("imagepath = " + imagepath);
                    // Any entry that is not yet a URL stops the post without a message.
                    if (!imagepath.startsWith("http")) {
                        return;
                    }
                    array.put(i,imagepath);
                    System.out.println("imagepath array = " + array.toString());
                }
                object.put("images", array);
            }else{
                // With no images, the field is the string "[]" rather than a JSONArray.
                object.put("images", "[]");
            }

            if (checkNet()) {
                String path = "http://open2.api-host.example/V2.0/article/";
                // The shared dialog is passed to the request, and getCreateTopicDialog shows it
                // with the posting message once the request is queued.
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
                                                "创建文章成功");

                                        // Closes the screen after a successful post and then
                                        // dismisses the dialog so it does not outlive the activity
                                        // window.
                                        finish();
                                        hideUploadDialog();
                                    } else {
                                        dealVolleyFailRequest(response);
                                    }
                                } catch (Exception e) {
                                    hideUploadDialog();
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void volleyPostError(int tag,
                                                        VolleyError error) {
                                hideUploadDialog();

                            }
                        }, dialog, "");
                getCreateTopicDialog();
            } else {
                hideUploadDialog();
            }
        } catch (Throwable e) {
            hideUploadDialog();
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same envelope as the 3D model post, but with type "text".
     */
    public JSONObject getRestNameParams(String userName, JSONObject content) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("state", "online");
            dataJson.put("owner", userName);
            dataJson.put("tag", new JSONArray());
            dataJson.put("meta", new JSONObject());
            dataJson.put("data", content);
            dataJson.put("type", "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    /**
     * Created during construction on the main thread, so upload results are handled on the UI
     * thread and may touch views and dialogs. Returning false lets Handler's own handleMessage run
     * afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                case UPLOAD_FAILED:
                    // One failed upload hides the dialog and interrupts all threads, so the post
                    // is abandoned as a whole.
                    cancelAllThread();
                    CommonUtil.showToast(mContext, getString(R.string.upload_img_exception_hint1));
                    break;
                case UPLOAD_SUCCESS:
                    dealUploadPicSuccess(message);
                    break;
            }
            return false;
        }
    });

}
