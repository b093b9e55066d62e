/*
 * Drives a top banner carousel: it turns a list of Banner objects into an auto-skipping pager with
 * a page indicator and routes taps by each banner's sourceType. The constructor stores its
 * arguments and immediately calls updateBanner. updateBanner builds the adapter from the banners'
 * image strings, starts skipping, installs the touch listener and finally attaches the indicator.
 */
package calneza.com.yunshow.bean;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.dailyyoga.widget.PageIndicator;

import java.util.List;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.view.AutoSkipViewPager;
import calneza.com.yunshow.view.ChildViewPager;
import calneza.com.yunshow.view.FakeCirculatePagerAdapter;

/**
 * 顶部banner
 * 
 */
public class Playcard {
	BasicActivity mActivity;
	AutoSkipViewPager mViewPager;
	PageIndicator mIndicator;
	String mKey;
	int mType;
	List<Banner> bannersList;

	/**
	 * The pager, indicator and activity must be ready before construction, because updateBanner
	 * runs inside the constructor.
	 */
	public Playcard(String placardKey, BasicActivity activity, int type, AutoSkipViewPager autoSkipViewPager,
		PageIndicator indicator, List<Banner> bannersList) {

		this.mKey = placardKey;
		this.mActivity = activity;
		this.mViewPager = autoSkipViewPager;
		this.mType = type;
		this.bannersList = bannersList;
		this.mIndicator = indicator;
		updateBanner();
	}

	/**
	 * Any exception while copying, such as a null bannersList, is printed and replaced by an empty
	 * array, so the adapter still gets built.
	 */
	private String[] getImages() {
		String[] images = null;
		try {
			images = new String[bannersList.size()];
			for (int i = 0; i < bannersList.size(); i++) {
				Banner banner = bannersList.get(i);
				images[i] = banner.getImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			images = new String[0];
		}

		return images;
	}

	private void updateBanner() {
		mViewPager.setAdapter(createAdapter());
		mViewPager.startSkip();
		// The offscreen limit uses the pager's child count read right after the adapter is set.
		mViewPager.setOffscreenPageLimit(mViewPager.getChildCount());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			// position indexes bannersList directly, and each branch swallows its own exception so
			// a bad link or id never escapes the listener.
			@Override
			public void onSingleTouch(int position) {
				Banner banner = bannersList.get(position);
				if (banner == null)
					return;

				switch (banner.getSourceType()) {
				// Type 1, also the Banner default, sends an ACTION_VIEW intent for the link; types
				// 2, 3, 4 and 6 pass the id to Dispatch, 8 and 100 pass the link, and any other
				// value does nothing.
				case 1: // 普通网页
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(banner.getLink());
						intent.setData(content_url);
						mActivity.startActivity(intent);
					} catch (Exception e) {
					}
					break;
				case 2:
					try {
						Dispatch.enterSessionDetailNew(mActivity, banner.getId(), "", "");
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						Dispatch.enterPragramDet(mActivity, banner.getId());
					} catch (Exception e) {
					}
					break;
				case 4:
					try {
						Dispatch.enterPostDet(mActivity, 0, banner.getId(), 1);
					} catch (Exception e) {
					}
					break;
				case 6:
					try {
						Dispatch.enterUserSpace(mActivity, banner.getId());
					} catch (Exception e) {
					}
					break;
				case 8:
					try {
						Dispatch.enterWebSpace(mActivity, banner.getLink());
					} catch (Exception e) {
					}
					break;
				case 100:
					try {
						// need_login becomes a boolean here: 1 gives true, 0 gives false.
						Dispatch.enterCocahWebBrowser(mActivity, banner.getLink(),
							banner.getNeed_login() > 0);
					} catch (Exception e) {
					}
					break;

				default:
					break;
				}
			}
		});
		setIndicator();
	}

	private FakeCirculatePagerAdapter createAdapter() {
		// Images come from getImages, with R.drawable.program_defult passed alongside them.
		return new FakeCirculatePagerAdapter(mActivity, getImages(), R.drawable.program_defult);

	}

	private void setIndicator() {
		mIndicator.setViewPager(mViewPager, 0);
	}

}
