/*
 * Shows and edits the signed-in user's profile: on create it fetches the profile by the stored
 * phone, saves it through ModelUserInfo and fills the form. A new avatar comes from the camera or
 * the gallery, returns through onActivityResult, is cropped square into the cache directory and
 * handed to UpLoadImgThread, whose message to mHandler sets newIcon to the uploaded image's
 * address. Saving sends two independent PUT requests: a nickname update only when the name
 * changed, and a property update that closes the screen on success. The old* fields hold the
 * server's values and the new* fields hold edits, so an untouched gender falls back and an
 * unchanged icon is left out.
 */
package calneza.com.yunshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.ModelUserInfo;
import calneza.com.yunshow.city.City;
import calneza.com.yunshow.city.Province;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.ImageManager;
import calneza.com.yunshow.tools.ImageUtils;
import calneza.com.yunshow.tools.UpLoadImgThread;

@SuppressLint("ResourceAsColor")
public class EditInfoActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * @Fields 照相
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * @Fields 手机相册
	 */
	private static final int IMAGE_REQUEST_CODE = 0;

	/**
	 * @Fields 调用系统裁剪
	 */
	private static final int RESIZE_REQUEST_CODE = 2;

	RelativeLayout action_left_pre, action_right_pre;

	TextView main_title_name;

	LinearLayout citySelect;

	ProgressDialog progressDialog;

	private static final String TAG = "EditInfoActivity";

	/**
	 * mHandler switches on these two message codes; any other code is ignored.
	 */
	public static final int UPLOAD_SUCCESS = 1;

	public static final int UPLOAD_FAILED = 2;

	Province province = null;

	City city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		initTiltBar();
		initView();
		// getUserInfo must run after initView because its callback writes straight into the views
		// initView looks up.
		getUserInfo();
	}
	private void getUserInfo() {
		// Unlike the two save requests, this one passes null instead of getProgressDialog().
		JsonObjectPostRequest.requestGet(mContext, getUserInfoUrl(), 1, new VolleyPostListner() {

			@SuppressWarnings("static-access")
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try {
					CommonUtil.log(1, " response", response.toString());
					// optInt yields 0 when "error" is missing, so a reply without that key is
					// handled as a success.
					int errcode = response.optInt("error");
					if (errcode == 0) {
						JSONObject objectData = response.optJSONObject("data");
						String phone = objectData.optString("phone");
						String id = objectData.optString("id");
						String username = objectData.optString("username");
						String _id = objectData.optString("_id");
						String nickname = objectData.optString("nickname");
						String ctime = objectData.optString("ctime");
						ModelUser basic = VData.getUserData();
						Object array2 = objectData.opt("array2");
						// Extra profile fields are read only when "array2" is a JSONArray; each
						// element overwrites the same setters, so with several entries the last
						// wins and with none the previous age, gender, location, icon and
						// signature stay.
						if(array2 instanceof JSONArray){
							  JSONArray jsonArray = (JSONArray)array2;
							  for (int i = 0; i < jsonArray.length(); i++) {
								  // A non-object element throws here and the outer catch only
								  // prints the stack trace.
								  JSONObject jsonObject = (JSONObject)jsonArray.get(i);
								  String age = jsonObject.optString("age");
								  basic.setAge(age);
								  String gender = jsonObject.optString("gender");
								  basic.setGender(gender);
								  String location = jsonObject.optString("location");
								  basic.setLocation(location);
								  String icon = jsonObject.optString("icon");
								  basic.setIcon(icon);
								  String signature = jsonObject.optString("signature");
								  basic.setSignature(signature);
								
							 }
							
						 }
						
						basic.setPhone(phone);
						basic.setId(id);
						basic.setUsername(username);
						basic.set_id(_id);
						basic.setNickname(nickname);
						basic.setCtime(ctime);
						// The user is stored before the form is filled, so the saved copy holds
						// the merged values.
						ModelUserInfo.savePreferentceUser(mContext, basic);
						initViewDataByModelUser(basic);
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

			}
		}, null, TAG);
	}

	private void initViewDataByModelUser(ModelUser basic) {
		try {
			if (basic != null) {
				// The old* snapshots are the baseline for saving: oldNike lets updataNike skip an
				// unchanged name and oldGender is sent when no gender was tapped.
				oldIcon = basic.getIcon();
				imageLoader.displayImage(oldIcon, img_user_icon, options);
				oldNike = basic.getNickname();
				mNiceName.setText(oldNike);

				edit_phone.setText(basic.getPhone());

				oldGender = basic.getGender();
				// Only the two known gender strings restyle the toggles; any other value leaves
				// both in their layout styling, and a null gender throws into the catch below.
				if (oldGender.equals("男")) {
					isMale.setBackgroundResource(R.drawable.is_male_background);
					isMale.setTextColor(getResources().getColor(R.color.white));
					isFemale.setTextColor(getResources().getColor(
							R.color.text_color_gray));
					isFemale.setBackgroundResource(R.drawable.is_female_background_item);
				} else if (oldGender.equals("女")) {
					isFemale.setBackgroundResource(R.drawable.is_female_background);
					isFemale.setTextColor(getResources().getColor(R.color.white));
					isMale.setTextColor(getResources().getColor(
							R.color.text_color_gray));
					isMale.setBackgroundResource(R.drawable.is_male_background_item);
				}

				oldAge = basic.getAge();
				edit_age.setText(oldAge);

				oldLocation = basic.getLocation();
				edit_city.setText(oldLocation);

				oldSignature = basic.getSignature();
				edit_singtrue.setText(oldSignature);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected String getUserInfoUrl() {
		// The phone number serves as the username, just as both save requests send getPhone()
		// under "username".
		String myUid = VData.getUserData().getPhone();
		return "http://open2.app-host.example/V2.0/user/info?username=" + myUid;
	}
	RelativeLayout titleView;

	private void initView() {
		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
        // The action-bar buttons and title are looked up inside titleView rather than the whole
        // layout.
        action_left_pre=(RelativeLayout)titleView.findViewById(R.id.action_left_pre);
        action_right_pre=(RelativeLayout)titleView.findViewById(R.id.action_right_pre);
        action_right_pre.setVisibility(View.VISIBLE);
        action_right_pre.setOnClickListener(this);
        main_title_name=(TextView)titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.title_profile));

		action_left_pre.setOnClickListener(this);
		img_user_icon = (ImageView) findViewById(R.id.user_icons);
		isMale = (TextView) findViewById(R.id.is_male);
		isFemale = (TextView) findViewById(R.id.is_female);
		takePhoneLi = (LinearLayout) findViewById(R.id.take_phone_li);
		takePhone = (TextView) findViewById(R.id.take_phone);
		selectPhoneSD = (TextView) findViewById(R.id.select_from_sd);
		cancel = (TextView) findViewById(R.id.cancel);
		mNiceName = (EditText) findViewById(R.id.user_name);
		edit_age = (EditText) findViewById(R.id.edit_birthday);
		edit_singtrue = (EditText) findViewById(R.id.edit_singtrue);
		edit_city = (EditText) findViewById(R.id.edit_city);
		edit_phone = (TextView) findViewById(R.id.edit_phone);

		isMale.setOnClickListener(this);
		isFemale.setOnClickListener(this);
		img_user_icon.setOnClickListener(this);
		takePhone.setOnClickListener(this);
		selectPhoneSD.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_icons:
			hideKeyboard();
			// Opens the photo-source panel; each of its three options hides it again.
			takePhoneLi.setVisibility(View.VISIBLE);
			break;
		case R.id.is_male:
			// newGender is set only by these taps, which is why updataProfile falls back to
			// oldGender.
			newGender = "男";
			isMale.setBackgroundResource(R.drawable.is_male_background);
			isMale.setTextColor(getResources().getColor(R.color.white));
			isFemale.setTextColor(getResources().getColor(
					R.color.text_color_gray));
			isFemale.setBackgroundResource(R.drawable.is_female_background_item);
			break;
		case R.id.is_female:
			newGender = "女";
			isFemale.setBackgroundResource(R.drawable.is_female_background);
			isMale.setTextColor(R.color.text_color_gray);
			isFemale.setTextColor(getResources().getColor(R.color.white));
			isMale.setTextColor(getResources().getColor(
					R.color.text_color_gray));
			isMale.setBackgroundResource(R.drawable.is_male_background_item);
			break;
		case R.id.take_phone:// 拍照
			takePhoneLi.setVisibility(View.GONE);
			// The camera writes its picture to ImageManager.getImageUri(), and onActivityResult
			// crops that same URI, because a capture with EXTRA_OUTPUT returns no image in its
			// result intent.
			if (ImageManager.isSdcardExisting()) {

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageManager.getImageUri());

				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

				startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
				} else {
					CommonUtil.showToast(mContext, getString(R.string.insert_sdcard));
					}
			break;
		case R.id.select_from_sd:
			takePhoneLi.setVisibility(View.GONE);
			
			// Starts the gallery picker with Crop.REQUEST_PICK, which onActivityResult recognises.
			Crop.pickImage(this);
			break;
		case R.id.cancel:
			takePhoneLi.setVisibility(View.GONE);
			break;
		case R.id.action_right_pre:
			if (!checkNet()) {
				CommonUtil.showToast(mContext, R.string.err_net);
				return;
			}

			ModelUser modelUser = VData.getUserData();
			if (modelUser != null) {
				// Both requests go out together with no ordering between them; only a successful
				// profile reply closes the screen.
				updataNike(modelUser.getPhone());
				updataProfile(modelUser.getPhone());
			}
			break;
		case R.id.action_left_pre:
			back();
			break;

		default:
			break;
		}
	}
	private String oldNike = "", oldIcon = "", oldAge = "", oldLocation = "",
			oldSignature = "";
	private String oldGender = "";

	private String newNike = "", newIcon = "", newAge = "", newLocation = "",
			newSignature = "";
	private String newGender = "";
	private void updataNike(String user) {
		// The emoji-free text is written back into the field so the user sees exactly what will be
		// sent.
		String mNice = mNiceName.getText().toString();
		String noEmoji = CommonUtil.filterEmoji(mNice);
		mNiceName.setText(noEmoji);
		String newNike = mNiceName.getText().toString();
		// An empty name shows an error but does not stop onClick from sending the profile update.
		if (CommonUtil.isEmpty(newNike)) {
			CommonUtil.showToast(mContext, R.string.err_c_nike);
		} else if (!newNike.equals(oldNike)) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", user);
			params.put("nickname", newNike);
			String PATH = "http://open2.app-host.example/V1.0/user/data/";
			JsonObjectPostRequest.requestPut(mContext, params, PATH, 1,new VolleyPostListner() {

				@Override
				public void volleyPostSuccess(int tag, JSONObject response) {
					try {
						CommonUtil.log(1, " response", response.toString());
						int errcode = response.optInt("error");
						if (errcode == 0) {
							CommonUtil.showToast(mContext, R.string.upload_nike_success);
						} else {
							dealVolleyFailRequest(response);
						}
						hideDialog();
					} catch (Exception e) {
						hideDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void volleyPostError(int tag, VolleyError error) {
					hideDialog();
				}
			}, getProgressDialog(), "createLoginRequest");
			// The dialog is shown after the request is queued; every callback path hides it.
			showLoadingDialog();
		}
	}
	private void updataProfile(String user) {
		HashMap<String, String> params = new HashMap<String, String>();
		// 上传修改信息
		params.put("username", user);
		// The icon is sent only after an upload succeeded on this screen, so otherwise the stored
		// icon is kept.
		if (!CommonUtil.isEmpty(newIcon)) {
			params.put("icon", newIcon);
		}
		// Signature, location and age are always sent from the field text, even when empty.
		newSignature = edit_singtrue.getText().toString();
		params.put("signature", newSignature);
		newLocation = edit_city.getText().toString();
		params.put("location", newLocation);
		params.put("gender", CommonUtil.isEmpty(newGender) ? oldGender : newGender);
		newAge = edit_age.getText().toString();
		params.put("age", newAge);

		String PATH = "http://open2.app-host.example/V2.0/user/property";
		JsonObjectPostRequest.requestPut(mContext, params, PATH, 1,new VolleyPostListner() {
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try {
					CommonUtil.log(1, " response", response.toString());
					int errcode = response.optInt("error");
					if (errcode == 0) {
						CommonUtil.showToast(mContext, R.string.upload_profile_success);
						// The screen closes only on success; on an error reply it stays open so
						// the user can retry.
						finish();
					} else {
						dealVolleyFailRequest(response);
					}
					hideDialog();
				} catch (Exception e) {
					hideDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void volleyPostError(int tag, VolleyError error) {
				hideDialog();
				CommonUtil.showToast(mContext, R.string.err_updata_profile);
			}
		}, getProgressDialog(), "updataProfile");
		showLoadingDialog();
	}

	private void beginCrop(Uri source) {
		// A single file named "cropped" in the cache directory is reused, so each crop overwrites
		// the previous one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// A cancelled crop matches neither branch and is ignored silently.
		if (resultCode == RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			if (uri != null) {
				// The cropped file's path, not the URI, goes to the upload thread.
				showResizeImage(uri.getPath());
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择拍照图片
	 * 
	 * @param data
	 */
	private void showResizeImage(String data) {
		try {
			// Index 0 is passed; dealUploadPicSuccess reads "index" only to log it.
			UpLoadImgThread imgThread = new UpLoadImgThread(this, mHandler,
					data, 0);
			imgThread.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	

	private synchronized void dealUploadPicSuccess(Message msg) {
		try {
			String ossName = msg.getData().getString("data");
			int index = msg.getData().getInt("index");

			CommonUtil.log(1, "path1", index + ",");
			// The returned object name is appended to the resource host; the resulting address
			// both previews the avatar and becomes newIcon for the next save.
			String imageUrl =  "http://resource1.app-host.example/"+ossName;
			imageLoader.displayImage(imageUrl, img_user_icon, options);
			newIcon = imageUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				dealUploadPicSuccess(msg);
				break;
			case UPLOAD_FAILED:
				CommonUtil.showToast(mContext, getString(R.string.upload_icon_exception));
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	/**
	 * Decodes a file at about 320 pixels high and rotates it by its EXIF angle: the first decode
	 * reads only the bounds, then inSampleSize is the integer height divided by 320. For a height
	 * of 1000, 1000 / 320 = 3.125 becomes 3, which BitmapFactory rounds down to the power of two
	 * 2, giving 500 pixels; any height under 320 gives 0, clamped to 1.
	 */
	public static final Bitmap lessenUriImage(String path) {

		File file = new File(path);
		int degree = ImageUtils.readPictureDegree(file.getAbsolutePath());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;

		int h = opts.outHeight;

		final int hh = 320;

		// sample down so the height ends up around 320px
		int size = (int) ((float) h / hh);

		if (size <= 0) {
			size = 1;
		}
		opts.inSampleSize = size;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		// The rotation is applied after decoding, so the returned bitmap's width and height may be
		// swapped.
		bitmap = ImageUtils.rotaingImageView(degree, bitmap);
		return bitmap;
	}

	private void back() {
		finish();
	}
	private LinearLayout takePhoneLi;
	private TextView takePhone, selectPhoneSD, cancel, isMale, isFemale;
	private EditText mNiceName, edit_age, edit_city, edit_singtrue;
	private ImageView img_user_icon;

	private TextView edit_phone;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Gallery and camera results both lead to cropping, and the crop result leads to the
		 // upload.
		 if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {//打开相册
	        	beginCrop(data.getData());
	        }else if(requestCode == 1&& resultCode == RESULT_OK){//打开相机
	        	beginCrop(ImageManager.getImageUri());
	        } else if (requestCode == Crop.REQUEST_CROP) {//裁剪图片
	        	handleCrop(resultCode, data);
	        }
		super.onActivityResult(requestCode, resultCode, data);
	}

}
