/*
 * Checks a mobile number and password on the device, then sends them with
 * JsonObjectPostRequest.requestPut under the tag "createLoginRequest". onDestroy cancels requests
 * with that tag. When the reply's "error" is 0, the "data" fields are copied into the shared
 * ModelUser from VData and saved with ModelUserInfo. The activity then calls exitApp, starts
 * FrameworkActivity and finishes. Any other code goes to dealVolleyFailRequest. The back and
 * sign-up buttons leave this screen, and onActivityResult passes RESULT_OK on to the caller for
 * request codes RESULT_1 and RESULT_4.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.ModelUserInfo;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.PreferenceUitl;

public class LogInActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Passed to requestPut and handed back as tag in both callbacks.
	 */
	private static final int GETREQUESDATA = 1;
	Button inc_btn_login;
	TextView btn_find_pass, btn_sign_up;
	EditText edit_login_email, edit_login_pass;
	/**
	 * Used as request codes. RESULT_1 starts the sign-up screen, and onActivityResult checks both
	 * RESULT_1 and RESULT_4.
	 */
	public final static int RESULT_1 = 1;
	public final static int RESULT_2 = 2;
	public final static int RESULT_4 = 4;
	RelativeLayout titleView;
	RelativeLayout back;
	TextView main_title_name;
	LinearLayout wait_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inc_act_loginapp);
		initTiltBar();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		getIntent();
	}

	private void initView() {
		wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
		inc_btn_login = (Button) findViewById(R.id.inc_btn_login);
		btn_find_pass = (TextView) findViewById(R.id.btn_find_pass);
		btn_sign_up = (TextView) findViewById(R.id.btn_sign_up);
		edit_login_email = (EditText) findViewById(R.id.edit_login_email);
		edit_login_pass = (EditText) findViewById(R.id.edit_login_pass);
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		back = (RelativeLayout) titleView.findViewById(R.id.action_left_pre);
		back.setOnClickListener(this);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText("\u767b\u5f55");
		back.setVisibility(View.VISIBLE);

		btn_find_pass.setOnClickListener(this);
		btn_sign_up.setOnClickListener(this);
		inc_btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inc_btn_login:
			 createLoginRequest();
			break;
		case R.id.btn_sign_up: {
			startActivityForResult(new Intent(this, RegiestIncActivity.class), RESULT_1);
			finish();
			break;
		}
		case R.id.action_left_pre: {
			finish();
			break;
		}
		}
	}
	private void createLoginRequest() {
		// Order of checks: network, then double-tap, then the fields. A quick second tap returns
		// without any message.
		if (!checkNet()) {
			CommonUtil.showToast(mContext, R.string.inc_err_net_toast);
			return;
		}
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}

		final String mobile = edit_login_email.getText().toString().trim();

		// the login name must be an 11-digit mobile number starting with 1
		if (CommonUtil.isEmpty(mobile)) {
			CommonUtil.showToast(mContext, R.string.inc_err_login_email_null);
			return;
		} else if (!(mobile.startsWith("1") && mobile.length() == 11)) {
			CommonUtil.showToast(mContext, getString(R.string.inc_err_login_email_null_format));
			return;
		}


		final String pass = edit_login_pass.getText().toString().trim();
		// Length is counted after trimming and must be 6 to 16, so 5 or 17 characters are
		// rejected. isLetterDigitOrWord then checks which characters are allowed.
		if (CommonUtil.isEmpty(pass) || pass.length() < 6 || pass.length() > 16) {
			CommonUtil.showToast(mContext, R.string.inc_regiest_pass_num_err_format);
			return;
		} else if (!CommonUtil.isLetterDigitOrWord(pass)) {
			CommonUtil.showToast(mContext, R.string.inc_regiest_pass_nomath);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mobile);
		params.put("password", pass);
		// The phone is stored before the request is sent, so it is kept even if the login fails.
		VData.getUserData().setPhone(mobile);
		PreferenceUitl.setSharedPre(this, "password", pass);
		String PATH = "https://open2.service.example/V2.0/user/authentication/";
		JsonObjectPostRequest.requestPut(mContext, params, PATH, GETREQUESDATA, new VolleyPostListner() {
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try {
					CommonUtil.log(1, " response", response.toString());
					// optInt returns 0 when "error" is missing or not a number, so such a reply
					// follows the success branch. If "data" is missing, optJSONObject returns
					// null, and the exception that follows is caught below.
					int errcode = response.optInt("error");
					if (errcode==0) {
						JSONObject objectData = response.optJSONObject("data");
						String phone = objectData.optString("phone");
						String id = objectData.optString("id");
						String username = objectData.optString("username");
						String _id = objectData.optString("_id");
						String nickname = objectData.optString("nickname");
						String ctime = objectData.optString("ctime");

						ModelUser basic = VData.getUserData();
						basic.setPhone(phone);
						basic.setId(id);
						basic.setUsername(username);
						basic.set_id(_id);
						basic.setNickname(nickname);
						basic.setCtime(ctime);
						setIsFirstStart(false);
						ModelUserInfo.savePreferentceUser(mContext, basic);
						exitApp();
						startActivity(new Intent(LogInActivity.this, FrameworkActivity.class));
						finish();
						
					}else {
						dealVolleyFailRequest(response);
					}
					hideDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void volleyPostError(int tag, VolleyError error) {
				hideDialog();
			}
		}, getProgressDialog(), "createLoginRequest");
		
	}

	/**
	 * Reads a JSON string stored under "data" in the message bundle and shows its error_desc if it
	 * is not empty. A missing or unparsable string shows the generic login-failure toast instead.
	 */
	public void dealLoginRequestFild(Message msg) {
		try {
			String string = msg.getData().getString("data");
			JSONObject data = new JSONObject(string);
			String error_desc = data.optString("error_desc");
			if (!CommonUtil.isEmpty(error_desc)) {
				CommonUtil.showToast(mContext, error_desc);
			}

		} catch (Exception e) {
			CommonUtil.showToast(mContext, getString(R.string.inc_login_fail));
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The keyboard is hidden for both fields on every return, whatever the result.
		hideSoft(edit_login_email);
		hideSoft(edit_login_pass);
		// Only RESULT_OK is handled. Both known request codes pass RESULT_OK back and close this
		// screen.
		if (resultCode == RESULT_OK) {
			CommonUtil.log(1, "re onActivityResult", "onActivityResult");
			switch (requestCode) {
			case RESULT_1:
				CommonUtil.log(1, "login onActivityResult", "onActivityResult");
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_4: {
				setResult(RESULT_OK);
				finish();
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Uses the same tag that createLoginRequest passes to requestPut, so its pending requests
		// are cancelled before the activity goes away.
		AppController.getInstance().cancelPendingRequests("createLoginRequest");
		super.onDestroy();
	}

}
