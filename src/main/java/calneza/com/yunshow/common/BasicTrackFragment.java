/*
 * Base fragment that gives subclasses the image loader, two display option sets, a network check,
 * a cached wide-screen flag and one reusable loading dialog. onAttach records the host activity as
 * context and sets up the loader before the framework attach runs. onDestroy dismisses any dialog
 * still showing.
 */
package calneza.com.yunshow.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import calneza.com.yunshow.R;
import calneza.com.yunshow.tools.NetManager;

public class BasicTrackFragment extends Fragment {

	ProgressDialog mProgressDialog;
	/**
	 * Static cache for is600dp: -1 means not yet read, then 1 or 0. It is read once per process
	 * and is not refreshed on later configuration changes.
	 */
	private static int mDeviceSate = -1;
	public ImageLoader imageLoader;
	public DisplayImageOptions roudOptions;
	public DisplayImageOptions options;// 图片

	public Context context;

	
	public void onAttach(Activity activity) {
		// Runs on each attach; the guards in initImageLoader skip the setup when the same fragment
		// instance attaches again.
		context = getActivity();
		initImageLoader(getActivity());
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		hideDialog();
		super.onDestroy();
	   	Runtime.getRuntime().freeMemory();  

	}
	
	private void initImageLoader(Context context) {
		if(imageLoader ==  null ){
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		if(roudOptions == null){
			roudOptions = new DisplayImageOptions.Builder()//加载图片的配置
		        	.showStubImage(R.drawable.inc_personal_defult)
		        	.showImageForEmptyUri(R.drawable.inc_personal_defult)
		        	.showImageOnFail(R.drawable.inc_personal_defult)
		        	.cacheInMemory(true)//缓存
		        	.cacheOnDisc(true)
		        	.displayer(new RoundedBitmapDisplayer(120))
		        	.build();
		}			
		if(options== null){
			
			options = new DisplayImageOptions.Builder()//加载图片的配置
		        	.showStubImage(R.drawable.inc_default_fang_icon)
		        	.showImageForEmptyUri(R.drawable.inc_default_fang_icon)
		        	.showImageOnFail(R.drawable.inc_default_fang_icon)
		        	.cacheInMemory(true)//缓存
		        	.cacheOnDisc(true)
		        	.displayer(new RoundedBitmapDisplayer(0))
		        	.build();		
		}
	}
	public boolean is600dp() {
		if (mDeviceSate == -1)
			mDeviceSate = getResources().getBoolean(R.bool.isSw600) ? 1 : 0;
		return mDeviceSate == 1;
	}
	
	public boolean checkNet() {
		NetManager manager = new NetManager(getActivity());
		return manager.isOpenNetwork();
	}
	
	/**************************************************/
	/*
	 * 	获取主界面等待对话框
	 */
	public void showLoadingDialog() {
		// The dialog is built once against the host activity with the ys_loading text and then
		// reused. Show is skipped while it is visible, and errors are swallowed.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = getProgressDialog();
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		} catch (Exception e) {
		}
	}
	
	public ProgressDialog getProgressDialog() {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(getString(R.string.ys_loading));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgressDialog;
	}

	public void hideDialog() {
		// Called from onDestroy so that a visible dialog does not stay open after the fragment is
		// gone.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
