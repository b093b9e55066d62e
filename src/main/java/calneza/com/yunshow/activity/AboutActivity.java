/*
 * Shows the about screen, with a title-bar back control that closes the screen and a row that
 * opens AboutMeActivity; both views send their clicks to this activity's onClick.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;

public class AboutActivity extends BasicActivity implements View.OnClickListener {


    RelativeLayout about_home;
    RelativeLayout titleView;
    TextView about_version_v;
    TextView main_title_name;
    RelativeLayout action_left_pre;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTiltBar();
        // initView must run after setContentView, since findViewById only searches the inflated
        // layout.
        initView();
    }

    private void initView() {
        about_version_v=(TextView) findViewById(R.id.about_version_v);
        about_home=(RelativeLayout) findViewById(R.id.about_home);

        // The back control and title text are looked up inside the included title bar view rather
        // than across the whole layout.
        titleView =(RelativeLayout)findViewById(R.id.e_action_bar);
        action_left_pre =(RelativeLayout) titleView.findViewById(R.id.action_left_pre);
        main_title_name=(TextView) titleView.findViewById(R.id.main_title_name);
        main_title_name.setText(getString(R.string.tab4_text7));

        action_left_pre.setOnClickListener(this);
        about_home.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Clicks from any id other than the two registered views fall through the switch and are
        // ignored.
        switch (v.getId()){
            case R.id.about_home:
                openHome();
                break;
            case R.id.action_left_pre:
                back();
                break;
        }
    }

    private void openHome() {
        Intent intent=new Intent(this,AboutMeActivity.class);
        startActivity(intent);

    }

    private void back() {
        finish();
    }

}
