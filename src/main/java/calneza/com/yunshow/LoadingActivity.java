/*
 * Serves as the launch screen and branches on the "isFirstStart" preference, which defaults to
 * true. On a first start it shows a three-page guide with indicator dots; the login and register
 * row appears only on the last page. Those buttons open their screens for a result, and a
 * RESULT_OK clears the flag and opens FrameworkActivity. On a later start it shows a splash layout
 * and, after three seconds, opens FrameworkActivity and then any deep-linked model. mIsfinish
 * stops the delayed jump once the activity is finishing.
 */
package calneza.com.yunshow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import calneza.com.yunshow.activity.FrameworkActivity;
import calneza.com.yunshow.activity.LogInActivity;
import calneza.com.yunshow.activity.RegiestIncActivity;
import calneza.com.yunshow.activity.Show3DmodelActivity;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.PreferenceUitl;

public class LoadingActivity extends BasicActivity implements VolleyPostListner, View.OnClickListener {
    LinearLayout login_li;
    Button splash_login, splash_regist;
    Handler mStartHandler = new Handler();
    /**
     * Set in finish() and checked in jump(), so the delayed jump does nothing once the activity is
     * finishing.
     */
    boolean mIsfinish = false;
    FragmentPagerAdapter mAdapter;
    ViewPager mPager;
    TextView start_yoga;
    private LinearLayout indicatorLayout;
    /**
     * Holds one dot per pager page; it is sized from the adapter count in initGuide.
     */
    private ImageView[] indicators = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is true until one of the guide exits stores false, so the guide keeps showing
        // until the user gets past it.
        if (isFirstStart()) {
            setContentView(R.layout.guide_layout);
            creatAdapter();
            initGuide();
        } else {
            setContentView(R.layout.loadingactivity);
            jumpLater();
        }

    }

    /**
     * For a launch from a URI with a scheme, reads the "id" query parameter and passes it as extra
     * "data"; e.g. a URI with query id=42 opens Show3DmodelActivity with data "42". A URI without
     * id still starts that activity, with a null extra.
     */
    private void initScheme() {
        Intent intent = getIntent();
        if (intent != null) {
            String scheme = intent.getScheme();
            if (!CommonUtil.isEmpty(scheme)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String id = uri.getQueryParameter("id");
                    Intent intents = new Intent(mContext, Show3DmodelActivity.class);
                    intents.putExtra("data", id);
                    startActivity(intents);
                }
            }
        }
    }

    private void jumpLater() {
        // The Handler is created on the main thread during onCreate, so jump runs on the UI thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                jump();
            }
        }, 3000);
    }

    @Override
    public void finish() {
        // The Activity's back handling calls finish(), so pressing back during the splash also
        // sets this flag and stops the pending jump.
        mIsfinish = true;
        super.finish();

    }

    private void jump() {
        if (!mIsfinish) {
            // FrameworkActivity is started before the deep-linked activity, so the model screen
            // ends up on top of it.
            startActivity(new Intent(LoadingActivity.this, FrameworkActivity.class));
            initScheme();
            finish();
        }
    }

    private void creatAdapter() {
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Binds the guide views and pager. The extra "isshowlastgui" makes the pager open on its last
     * page with the login row visible.
     */
    private void initGuide() {
        mPager = (ViewPager) findViewById(R.id.pager);
        login_li = (LinearLayout) findViewById(R.id.login_li);
        splash_login = (Button) findViewById(R.id.splash_login);
        splash_regist = (Button) findViewById(R.id.splash_regist);
        start_yoga = (TextView) findViewById(R.id.start_yoga);
        splash_login.setOnClickListener(this);
        splash_regist.setOnClickListener(this);
        start_yoga.setOnClickListener(this);
        mPager.setAdapter(mAdapter);
        boolean isShowLast = false;
        try {
            isShowLast = getIntent().getBooleanExtra("isshowlastgui", false);
        } catch (Exception e) {
        }
        if (isShowLast) {
            // With three pages this selects index 2; the adapter must be set first, as it is
            // above.
            mPager.setCurrentItem(mAdapter.getCount() - 1);
        }
        final int size = mAdapter.getCount();
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
        start_yoga.setVisibility(View.GONE);
        // Example with size 3: normally dot 0 gets the "now" image and dots 1 and 2 the default
        // one; with isShowLast, dot 2 gets "now".
        indicators = new ImageView[size];
        for (int i = 0; i < size; i++) {
            indicators[i] = new ImageView(getApplicationContext());
            // These layout params take raw pixels, so each dot is 15 by 15 pixels with 8 pixels on
            // each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(8, 0, 8, 0);
            indicators[i].setLayoutParams(params);
            indicators[i].setImageResource(R.drawable.inc_indicators_default);
            if (isShowLast) {
                if (i == mAdapter.getCount() - 1) {
                    indicators[i].setImageResource(R.drawable.inc_indicators_now);
                }
            } else if (i == 0) {
                indicators[i].setImageResource(R.drawable.inc_indicators_now);
            }
            indicatorLayout.addView(indicators[i]);
        }
        // The listener is registered after setCurrentItem, so the initial jump to the last page
        // does not call onPageSelected; that is why the row is shown by hand below.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // 最后一页显示登录/注册入口
                if (position == size - 1) {
                    login_li.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the row's space in the layout, so the pages do not shift
                    // while swiping.
                    login_li.setVisibility(View.INVISIBLE);
                    start_yoga.setVisibility(View.GONE);
                }
                // Marks the selected dot and resets all the others; e.g. position 1 leaves dot 1
                // "now" and dots 0 and 2 default.
                for (int i = 0; i < size; i++) {
                    indicators[position].setImageResource(R.drawable.inc_indicators_now);
                    if (position != i) {
                        indicators[i].setImageResource(R.drawable.inc_indicators_default);
                    }
                }
            }
        });
        if (isShowLast) {
            login_li.setVisibility(View.VISIBLE);
            start_yoga.setVisibility(View.GONE);
        }
    }

    /**
     * Request codes for the login and register screens; onActivityResult treats both the same.
     */
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;

    /**
     * Only the array's length is used, giving three pages. getItem builds a fresh PagerF that
     * carries its page index in the arguments.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        Fragment[] fragments = new Fragment[3];

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("Index", position);
            // Fragment.instantiate needs a public no-argument constructor, which is why PagerF is
            // a static nested class.
            return Fragment.instantiate(LoadingActivity.this, PagerF.class.getName(), bundle);
        }

    }

    /**
     * Each row of mData describes one page: a background colour followed by four drawables, and
     * the column order matches the views filled in onCreateView.
     */
    public static class PagerF extends Fragment {
        int[][] mData = {
                {R.color.tab0_bg,
                        R.drawable.tab0_pic, R.drawable.tab0_zi, R.drawable.tab0_yun,
                        R.drawable.tab0_dian},
                {R.color.tab1_bg,
                        R.drawable.tab1_pic, R.drawable.tab1_zi, R.drawable.tab1_yun,
                        R.drawable.tab1_dian},
                {R.color.tab2_bg,
                        R.drawable.tab2_pic, R.drawable.tab2_zi, R.drawable.tab2_yun,
                        R.drawable.tab2_dian}
        };


        @SuppressLint("NewApi")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The index must be 0 to 2 to match the rows of mData, or the lookups below throw
            // ArrayIndexOutOfBoundsException.
            int index = getArguments().getInt("Index");
            View view = inflater.inflate(R.layout.guide, null, false);
            RelativeLayout gui_bg = (RelativeLayout) view.findViewById(R.id.gui_f_bg);
            gui_bg.setBackgroundColor(getActivity().getResources().getColor(mData[index][0]));
            ImageView guid_icon = (ImageView) view.findViewById(R.id.guid_icon);
            guid_icon.setImageResource(mData[index][1]);
            ImageView guid_top = (ImageView) view.findViewById(R.id.guid_top);
            guid_top.setImageResource(mData[index][2]);
            ImageView guid_buttom = (ImageView) view.findViewById(R.id.guid_buttom);
            guid_buttom.setImageResource(mData[index][3]);
            ImageView guid_dian = (ImageView) view.findViewById(R.id.guid_dian);
            guid_dian.setImageResource(mData[index][4]);
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }

    }

    @Override
    public void volleyPostSuccess(int tag, JSONObject response) {

    }

    @Override
    public void volleyPostError(int tag, VolleyError error) {

    }

    /**
     * Reads the stored flag, which defaults to true when nothing has been saved yet.
     */
    private boolean isFirstStart() {
        return PreferenceUitl.getSharedPreBoolean(getApplicationContext(),
                "isFirstStart", true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_login:
                Intent intent = new Intent(LoadingActivity.this, LogInActivity.class);
                intent.putExtra("isshowback", true);
                // The "isshowback" extra is passed to both screens opened from the guide.
                startActivityForResult(intent, RESULT_1);
                break;
            case R.id.splash_regist:
                Intent intents = new Intent(LoadingActivity.this, RegiestIncActivity.class);
                intents.putExtra("isshowback", true);
                startActivityForResult(intents, RESULT_2);
                break;

            case R.id.start_yoga:
                // Clears the flag so that later launches take the splash path.
                setIsFirstStart(false);
                startActivity(new Intent(LoadingActivity.this, FrameworkActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK leaves the guide; a cancelled login or registration keeps the user here
        // with the flag unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_1:
                    setIsFirstStart(false);
                    startActivity(new Intent(LoadingActivity.this, FrameworkActivity.class));
                    finish();
                    break;
                case RESULT_2:
                    setIsFirstStart(false);
                    startActivity(new Intent(LoadingActivity.this, FrameworkActivity.class));
                    finish();
                    break;
            }
        }
    }

}
