/*
 * Registration screen that collects a nickname, an 11-digit mobile number and a password, checks
 * them locally and posts them to the server. The right action-bar button runs commitEmailRequest,
 * which validates the input and sends the request tagged commitEmailRequest. On a zero error code
 * it saves the user locally and moves to FrameworkActivity, and the left button closes the screen.
 * onDestroy cancels pending requests under the same tag. When a launched screen returns RESULT_OK
 * for request code RESULT_1, that result is passed back to this screen's caller.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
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

public class RegiestIncActivity extends BasicActivity implements View.OnClickListener{
	/**
	 * Request code checked in onActivityResult.
	 */
	public static final int RESULT_1 = 1;
	/**
	 * Shares the value 1 with REQUEST_LOGIN_EMAIL_SUCCESS, so a message with what equal to 1,
	 * under either name, reaches the GETREQUESDATA case in requestHandler.
	 */
	private static final int GETREQUESDATA = 1;
	public static final int REQUEST_LOGIN_EMAIL_SUCCESS = 1;
	public static final int REQUEST_LOGIN_EMAIL_FAILED = 2;
	
	RelativeLayout e_action_bar,back,action_right_pre;
	EditText edit_login_pass, edit_reg_nikel,edit_reg_phone;
	TextView main_title_name,err_desc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inc_act_regiest);	
		initTiltBar();
		initView();
		initHintText();
	}
	
	private void initHintText() {

	}
	
	/**
	 * The title and both action-bar buttons are found inside e_action_bar, so the layout must nest
	 * action_left_pre, main_title_name and action_right_pre in that container.
	 */
	private void initView() 
	{
		e_action_bar         = (RelativeLayout) findViewById(R.id.e_action_bar);
		back                 = (RelativeLayout) e_action_bar.findViewById(R.id.action_left_pre);
		main_title_name      = (TextView) e_action_bar.findViewById(R.id.main_title_name);
		main_title_name.setText("注册");
		back.setVisibility(View.VISIBLE);
		action_right_pre     = (RelativeLayout) e_action_bar.findViewById(R.id.action_right_pre);
		action_right_pre.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		action_right_pre.setOnClickListener(this);
		
		edit_reg_nikel 	     = (EditText) findViewById(R.id.edit_reg_nikel);
		edit_reg_phone          = (EditText) findViewById(R.id.edit_reg_phone);
		edit_login_pass      = (EditText) findViewById(R.id.edit_login_pass);
		
		err_desc             = (TextView) findViewById(R.id.err_desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_right_pre:
			// Network is checked here with one toast and again inside commitEmailRequest with
			// another, so only this toast shows when the button is used.
			if (!checkNet()) {
				CommonUtil.showToast(mContext, R.string.inc_err_net_toast);
				return;
			}
			commitEmailRequest();
			break;
		case R.id.action_left_pre:
			finish();
			break;
		default:
			break;
		}
	}
	private void commitEmailRequest() {
		if(!checkNet()){
			CommonUtil.showToast(mContext, R.string.err_net);
			return ;
		}
		// Repeated quick taps return here, so one burst of taps sends a single request.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		final String nike = edit_reg_nikel.getText().toString().trim();
		if (CommonUtil.isEmpty(nike)) {
			CommonUtil.showToast(mContext, getString(R.string.inc_err_nike_null));
			return;
		}
		final String mobile = edit_reg_phone.getText().toString().trim();
		if (CommonUtil.isEmpty(mobile)) {
			CommonUtil.showToast(mContext, getString(R.string.inc_err_login_email_null));
			return;
		}
		// The number must start with 1 and be exactly 11 characters after trimming. For example,
		// 13800000000 passes, while a 10-character number or one starting with 2 is rejected.
		if(!mobile.startsWith("1")||(mobile.length()!=11)){
			CommonUtil.showToast(mContext, getString(R.string.inc_err_login_email_null_format));
			return;
		}
		
		final String pass = edit_login_pass.getText().toString().trim();
		// Length is checked after trimming and must be 6 to 16 characters, so a 5-character
		// password such as abc12 is refused before the character check.
		if (CommonUtil.isEmpty(pass)||pass.length()<6||pass.length()>16) {
			CommonUtil.showToast(mContext, R.string.inc_regiest_pass_num_err_format);
			return;
		}
		if (!CommonUtil.isLetterDigitOrWord(pass)) {
			CommonUtil.showToast(mContext, R.string.inc_regiest_pass_nomath);
			return;
		}
		
		HashMap<String, String> params = new HashMap<String,String>();
		// The mobile number is sent both as username and as phone.
		params.put("username", mobile);
		params.put("phone", mobile);
		params.put("password", pass);
		params.put("nickname", nike);
		VData.getUserData().setPhone(mobile);

		// The password is stored before the server answers, so it stays in preferences whatever
		// the outcome.
		PreferenceUitl.setSharedPre(this, "password", pass);
		String PATH = "https://api.example/V2.0/user/create/";
		// The tag 1 and the name commitEmailRequest identify the request, and the name must match
		// the one cancelled in onDestroy. The progress dialog is passed along and closed by
		// hideDialog in both callbacks.
		JsonObjectPostRequest.requestPost(mContext,params, PATH, 1, new VolleyPostListner() {
			@Override
			public void volleyPostSuccess(int tag, JSONObject response) {
				try {
					CommonUtil.log(1," response",response.toString());
					// optInt gives 0 when error is absent, so a reply without that key is treated
					// as success.
					int errcode = response.optInt("error");
					if(errcode ==0){
						ModelUser basic = VData.getUserData();
						basic.setMobile(mobile);
						basic.setPhone(mobile);
						basic.setUser(mobile);
						basic.setName(nike);
						basic.setNickname(nike);
						// The first-start flag and the saved user are written before
						// FrameworkActivity is started, so both are stored by the time it opens.
						setIsFirstStart(false);
						ModelUserInfo.savePreferentceUser(mContext, basic);
						exitApp();
						startActivity(new Intent(RegiestIncActivity.this, FrameworkActivity.class));
						finish();
					}else
					{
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
		}, getProgressDialog(), "commitEmailRequest");
	}

	@Override
	protected void onDestroy() {
		// Cancels by the same tag string used in commitEmailRequest, so the two must be changed
		// together.
		AppController.getInstance().cancelPendingRequests("commitEmailRequest");
		super.onDestroy();
	}
	  
	/**
	 * Builds an insertion-ordered map with type 1, the email, the current time in whole seconds
	 * and the timezone text. LinkedHashMap keeps that order when iterated.
	 */
	protected LinkedHashMap<String,String> addParams(String email)
	{
		long timeDate = System.currentTimeMillis()/1000;
		String timeZone = CommonUtil.getTimeZoneText();
		
		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
		map.put("type","1");
		map.put("email",email);
		map.put("time",timeDate+"");
		map.put("timezone",timeZone);
		return map;
	}
	/**
	 * Reads the JSON string stored under data in the message bundle and takes its error_desc.
	 * Parse errors are caught and printed.
	 */
	public void dealRequestFild(Message msg) {
		try {
			String string = msg.getData().getString("data");
			JSONObject obj = new JSONObject(string);
			String desc = obj.optString("error_desc");
			ColorStateList red = mContext.getResources().getColorStateList(R.color.inc_orange);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Parses the data string from the message and steps into its result object. A malformed string
	 * is caught as a JSONException.
	 */
	private void delRequestSuccess(Message msg) {
		try {
			String string = msg.getData().getString("data");
			JSONObject obj = new JSONObject(string);
			obj = obj.optJSONObject("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes messages by what: 1 goes to delRequestSuccess and REQUEST_LOGIN_EMAIL_FAILED goes to
	 * dealRequestFild. Returning false lets the Handler's own handleMessage run after this
	 * callback.
	 */
	private Handler requestHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GETREQUESDATA:
				delRequestSuccess(msg);
				break;
			case REQUEST_LOGIN_EMAIL_FAILED:
				dealRequestFild(msg);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonUtil.log(1, "re onActivityResult","onActivityResult");
		// Only RESULT_OK with request code RESULT_1 is handled: this screen reports RESULT_OK to
		// its caller and closes. Other codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			CommonUtil.log(1, "re onActivityResult","RESULT_OK");
			switch (requestCode) {
			case RESULT_1:
				CommonUtil.log(1, "re onActivityResult","RESULT_1");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
