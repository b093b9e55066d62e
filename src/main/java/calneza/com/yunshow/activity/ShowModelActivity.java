/*
 * Shows a page with a title bar whose left button closes it. onCreate sets the layout before
 * initView runs, so the lookups there can find the bar and its children, and then sets the title
 * text from a string resource.
 */
package calneza.com.yunshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;

public class ShowModelActivity extends BasicActivity implements View.OnClickListener {
	ImageButton view_back;
	RelativeLayout titleView;
	TextView main_title_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTiltBar();
		initView();
	}
	/**
	 * Finds the button and title as children of the bar, not the whole window, so their ids are
	 * resolved only inside that container.
	 */
	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.tab4_text7));
		view_back.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:// 退出者者关闭当前页面的
			// The back button only finishes this activity, which returns to whatever screen
			// started it.
			back();
			break;
		}// end switch
	}// end onclik
	private void back() {
		finish();
	}
}
