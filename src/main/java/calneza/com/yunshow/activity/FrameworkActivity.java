/*
 * Runs a four-tab main screen. Each bottom-bar button sets mEnterIndex and calls updateEnterView,
 * which restyles the bar and title and then calls one enter method. That method hides the other
 * three tab fragments and shows the chosen one in R.id.content, adding it first if needed. The
 * index survives recreation through the "position" key in saved state, and an intent extra with
 * the same key can override it. onCreate must restore fragments before initFrameWork, because the
 * first transaction is committed at the end of initFrameWork. finish is routed through
 * conformExit, so leaving takes a second call unless ConstServer.ISDEBUG_LOGOUT is set.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.popview.MoreWindow;
import calneza.com.yunshow.tools.ConstServer;

public class FrameworkActivity extends BasicActivity implements View.OnClickListener {
	private ImageView actionbarLeftView;
	private ImageView actionbarRightView;
	private TextView actionbarRightTextView;
	LinearLayout add_meiyan;
	/**
	 * Static, so it is shared by every instance. It becomes true at the end of onCreate and false
	 * only when conformExit actually finishes the activity.
	 */
	private static boolean mIsRun = false;
	private TextView titleName;
	private TextView sessionText;
	private TextView planText;
	private TextView forumText;
	private TextView moreText;
	private ImageView session_img;
	private ImageView plan_img;
	private ImageView forum_img;
	private ImageView more_img;
	private ImageView profile_read_point;
	/**
	 * The four fragments are created up front so every hide call in the enter methods gets a
	 * non-null fragment. After recreation, onCreate swaps in the instances the fragment manager
	 * restored.
	 */
	private Fragment mFragmentTab0 = new Tab1Fragment();
	private Fragment mFragmentTab1 = new Tab2Fragment();
	private Fragment mFragmentTab2 = new Tab3Fragment();
	private Fragment mFragmentTab3 = new Tab4Fragment();
	private int mRightTopViewState = 0;
	/**
	 * 0 is session, 1 is plan, 2 is forum and 3 is more. Any other value falls into the default
	 * branch of updateEnterView and leaves the screen unchanged.
	 */
	private int mEnterIndex;
	Handler mHandler = new Handler();
	/**
	 * -1 marks that there has been no earlier exit attempt. Against the current clock the
	 * difference is far above 3000 ms, so the first call to conformExit always shows the toast.
	 */
	long prevExit = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_layout);
		initTiltBar();
		// The saved tab is read first so the intent lookup below can use it as its default.
		// getIntent returns the launching intent again after recreation, so a "position" extra it
		// carries overrides the saved tab.
		if (savedInstanceState != null) {
			mEnterIndex = savedInstanceState.getInt("position");
			// The tabs that the fragment manager restored take the place of new ones.
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				if (restored instanceof Tab1Fragment) {
					mFragmentTab0 = restored;
				} else if (restored instanceof Tab2Fragment) {
					mFragmentTab1 = restored;
				} else if (restored instanceof Tab3Fragment) {
					mFragmentTab2 = restored;
				} else if (restored instanceof Tab4Fragment) {
					mFragmentTab3 = restored;
				}
			}
		}
		if (getIntent() != null) {
			mEnterIndex = getIntent().getIntExtra("position", mEnterIndex);
		}
		// This runs after restoration, so updateEnterView shows the restored fragments instead of
		// adding second copies of them.
		initFrameWork();
		mIsRun = true;
	}

	private void initFrameWork() {
		// The no-argument overload binds the label, icon and title fields, which updateEnterView
		// dereferences at the end of this method.
		findViewById();
		actionbarLeftView = (ImageView) findViewById(R.id.back);
		actionbarRightView = (ImageView) findViewById(R.id.action_right_image);
		actionbarRightTextView = (TextView) findViewById(R.id.action_right_text);
		findViewById(R.id.session).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the tab that is already selected does nothing. This avoids a
						// redundant transaction, and on the profile tab it avoids replacing the
						// fragment.
						if (mEnterIndex != 0) {
							mEnterIndex = 0;
							updateEnterView();
						}
					}
				});
		findViewById(R.id.plan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mEnterIndex != 1) {
							mEnterIndex = 1;
							updateEnterView();
						}
					}
				});
		findViewById(R.id.forum).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mEnterIndex != 2) {
							mEnterIndex = 2;
							updateEnterView();
						}
					}
				});
		findViewById(R.id.more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mEnterIndex != 3) {
							mEnterIndex = 3;
							updateEnterView();
						}
					}
				});
		// Draws the starting tab. mEnterIndex is 0 unless saved state or the intent set it.
		updateEnterView();
		// The right-hand text launches ContactActivity. Only case 1 of updateEnterView makes it
		// visible, and the other cases hide it.
		actionbarRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FrameworkActivity.this, ContactActivity.class);
				startActivity(intent);
			}
		});
		actionbarRightView.setOnClickListener(this);
	}

	private void findViewById() {
		titleName = (TextView) findViewById(R.id.main_title_name);
		sessionText = (TextView) findViewById(R.id.session_text);
		planText = (TextView) findViewById(R.id.plan_text);
		forumText = (TextView) findViewById(R.id.forum_text);
		moreText = (TextView) findViewById(R.id.more_text);
		session_img = (ImageView) findViewById(R.id.session_img);
		plan_img = (ImageView) findViewById(R.id.plan_img);
		forum_img = (ImageView) findViewById(R.id.forum_img);
		more_img = (ImageView) findViewById(R.id.more_img);
		add_meiyan = (LinearLayout) findViewById(R.id.add_meiyan);
		add_meiyan.setOnClickListener(this);
		profile_read_point = (ImageView) findViewById(R.id.profile_read_point);
	}

	/**
	 * Every case uses the same pattern: red1 and the _p icon for the chosen tab, the grey colour
	 * and the _n icon for the others, setSelected true on one button only, and then the matching
	 * enter method.
	 */
	private void updateEnterView() {
		switch (mEnterIndex) {
		case 0: {
			 titleName.setVisibility(View.VISIBLE);
			 titleName.setText(R.string.inc_session_title);
			sessionText.setTextColor(getResources().getColor(R.color.red1));
			planText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			forumText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			session_img.setImageResource(R.drawable.tab0_p);
			plan_img.setImageResource(R.drawable.tab1_n);
			forum_img.setImageResource(R.drawable.tab2_n);
			more_img.setImageResource(R.drawable.tab3_n);
			findViewById(R.id.session).setSelected(true);
			findViewById(R.id.plan).setSelected(false);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(false);
			actionbarRightTextView.setVisibility(View.GONE);
			enterSessionFragment();
			break;
		}
		case 1: {
			 titleName.setVisibility(View.VISIBLE);
			 titleName.setText(R.string.inc_program_title);
			 actionbarRightTextView.setVisibility(View.VISIBLE);
			 actionbarRightTextView.setText(R.string.v_contact);
			sessionText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			planText.setTextColor(getResources().getColor(R.color.red1));
			forumText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			session_img.setImageResource(R.drawable.tab0_n);
			plan_img.setImageResource(R.drawable.tab1_p);
			forum_img.setImageResource(R.drawable.tab2_n);
			more_img.setImageResource(R.drawable.tab3_n);
			findViewById(R.id.session).setSelected(false);
			findViewById(R.id.plan).setSelected(true);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(false);
			enterPlanFragment();
			break;
		}
		case 2: {
			 // The forum tab has no title string of its own, so the title copies the bottom
			 // label's current text.
			 titleName.setText(forumText.getText().toString());
			 titleName.setVisibility(View.VISIBLE);
			sessionText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			planText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			forumText.setTextColor(getResources().getColor(R.color.red1));
			moreText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			session_img.setImageResource(R.drawable.tab0_n);
			plan_img.setImageResource(R.drawable.tab1_n);
			forum_img.setImageResource(R.drawable.tab2_p);
			more_img.setImageResource(R.drawable.tab3_n);
			findViewById(R.id.session).setSelected(false);
			findViewById(R.id.plan).setSelected(false);
			findViewById(R.id.forum).setSelected(true);
			findViewById(R.id.more).setSelected(false);
			enterNotifiFragment();
			actionbarRightTextView.setVisibility(View.GONE);
			break;
		}
		case 3: {
			 titleName.setVisibility(View.VISIBLE);
			 titleName.setText(R.string.inc_profile_title);
			sessionText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			planText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			forumText.setTextColor(getResources().getColor(
					R.color.inc_frame_title_gry));
			moreText.setTextColor(getResources().getColor(R.color.red1));
			session_img.setImageResource(R.drawable.tab0_n);
			plan_img.setImageResource(R.drawable.tab1_n);
			forum_img.setImageResource(R.drawable.tab2_n);
			more_img.setImageResource(R.drawable.tab3_p);
			findViewById(R.id.session).setSelected(false);
			findViewById(R.id.plan).setSelected(false);
			findViewById(R.id.forum).setSelected(false);
			findViewById(R.id.more).setSelected(true);
			enterPersonalFragement();
			// Only the profile case sets the right-hand image.
			actionbarRightView.setImageResource(R.drawable.inc_edit);
			actionbarRightTextView.setVisibility(View.GONE);
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A single transaction hides the other three tabs and shows this one. The fragment is added
	 * only on its first visit and is then kept alive while hidden. commitAllowingStateLoss does
	 * not throw when a click arrives after state was saved, but that change may then be missing
	 * after restore.
	 */
	private void enterSessionFragment() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		if (mFragmentTab0 == null) {
			mFragmentTab0 = new Tab1Fragment();
		}
		if (!mFragmentTab0.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2)
					.hide(mFragmentTab3).add(R.id.content, mFragmentTab0)
					.show(mFragmentTab0).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab1).hide(mFragmentTab2)
					.hide(mFragmentTab3).show(mFragmentTab0)
					.commitAllowingStateLoss();
		}
	}

	private void enterPlanFragment() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		if (mFragmentTab1 == null) {
			mFragmentTab1 = new Tab2Fragment();
		}
		if (!mFragmentTab1.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2)
					.hide(mFragmentTab3).add(R.id.content, mFragmentTab1)
					.show(mFragmentTab1).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab2)
					.hide(mFragmentTab3).show(mFragmentTab1)
					.commitAllowingStateLoss();
		}
	}

	private void enterNotifiFragment() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		if (mFragmentTab2 == null) {
			mFragmentTab2 = new Tab3Fragment();
		}
		if (!mFragmentTab2.isAdded()) {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1)
					.hide(mFragmentTab3).add(R.id.content, mFragmentTab2)
					.show(mFragmentTab2).commitAllowingStateLoss();
		} else {
			mFragmentTransaction.hide(mFragmentTab0).hide(mFragmentTab1)
					.hide(mFragmentTab3).show(mFragmentTab2)
					.commitAllowingStateLoss();
		}
	}

	private void enterPersonalFragement() {
		if (mFragmentTab3 == null) {
			mFragmentTab3 = new Tab4Fragment();
		}

		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// a fresh profile fragment is created on every visit, in place of the last one
		if (mFragmentTab3.isAdded()) {
			ft.remove(mFragmentTab3);
		}
		mFragmentTab3 = new Tab4Fragment();
		if (!mFragmentTab3.isAdded()) {

			ft.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab2)
					.add(R.id.content, mFragmentTab3).show(mFragmentTab3)
					.commitAllowingStateLoss();
		} else {
			ft.remove(mFragmentTab3);
			ft.hide(mFragmentTab0).hide(mFragmentTab1).hide(mFragmentTab2)
					.add(R.id.content, mFragmentTab3).show(mFragmentTab3)
					.commitAllowingStateLoss();
		}

	}

	/**
	 * Writes the key that both onCreate and onRestoreInstanceState read.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", mEnterIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This runs after onStart, so it only resets the field. The visible tab was already chosen in
	 * onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mEnterIndex = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Every call to finish comes here, including the back key's default behaviour.
	 */
	@Override
	public void finish() {
		if (ConstServer.ISDEBUG_LOGOUT) {
			super.finish();
		} else {
			conformExit();
		}
	}

	// exits only when back is pressed twice within three seconds
	public void conformExit() {
		// Example: the first call has prevExit -1, so the toast shows and prevExit becomes t. A
		// call at t+2000 gives 2000 < 3000 and finishes. A call at t+4000 shows the toast again
		// and restarts the window.
		if (System.currentTimeMillis() - prevExit < 3 * 1000) {
			// super.finish skips the overridden finish, so it does not loop back into conformExit.
			super.finish();
			mIsRun = false;
		} else {
			Toast.makeText(this, R.string.finish_massege, Toast.LENGTH_LONG)
					.show();
			prevExit = System.currentTimeMillis();
		}
	}

	/**
	 * Built on first use and then reused for every later tap.
	 */
	MoreWindow mMoreWindow;

	private void showMoreWindow(View view) {
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			break;
		}
		case R.id.action_right_image: {
			break;
		}
		case R.id.add_meiyan: {
			showMoreWindow(v);
			break;
		}
		}
	}
}
