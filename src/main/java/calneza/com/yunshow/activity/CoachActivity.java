/*
 * Opens a product page inside the app: onCreate inflates the layout, initView wires the bar's back
 * button and the HTML5WebView, and initData reads the Intent extras "data" and "instructor_url"
 * into the title and the web view. The only state shared between the steps is those view fields,
 * which initView fills and initData then uses.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.HospitalData;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.view.HTML5WebView;

/**
 * 产品页: the product's name as title and its page (extra "instructor_url") in a web view.
 */
public class CoachActivity extends BasicActivity implements View.OnClickListener {
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	HTML5WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach);
		initTiltBar();
		initView();
		// Must follow initView, since it writes into main_title_name and mWebView; called earlier,
		// both would still be null.
		initData();
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		mWebView = (HTML5WebView) findViewById(R.id.coach_webview);
		// links open in this view, not in a browser
		mWebView.setWebViewClient(new WebViewClient());
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		HospitalData data = (HospitalData) intent.getSerializableExtra("data");
		// Without a HospitalData extra the title is left as inflated.
		if (data != null) {
			main_title_name.setText(data.gethName());
		}
		String url = intent.getStringExtra("instructor_url");
		// When CommonUtil.isEmpty reports the URL empty, nothing is loaded and the web view stays
		// blank.
		if (!CommonUtil.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_pre:
			finish();
			break;
		default:
			break;
		}
	}
}
