/*
 * Supplies a shared base for the app's activities. It provides a process-wide registry of live
 * instances, one lazily built loading dialog, image-loader display options, keyboard helpers, a
 * saved list position, and small utility calls. onCreate adds each instance to the static registry
 * under its simple class name, finish() and onDestroy() take it out again, and exitApp ends every
 * listed activity. The loading dialog is created on first use, dismissed by hideDialog, and
 * dismissed again from onDestroy. mIndex and mTop survive recreation through the saved-state
 * bundle under "index" and "top".
 */
package calneza.com.yunshow.common;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.ModelData;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.DownLoadThread;
import calneza.com.yunshow.tools.NetManager;
import calneza.com.yunshow.tools.PreferenceUitl;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BasicActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
	public Context mContext;

	/**
	 * This map is shared by every subclass for the whole process. It is keyed by simple class
	 * name, so several open instances of one class share a list. Entries are removed in finish(),
	 * onDestroy() and exitApp().
	 */
	private static HashMap<String, ArrayList<BasicActivity>> mActivityBuffer;
	/**
	 * Built once and reused; its message is fixed when it is created.
	 */
	ProgressDialog mProgressDialog;
	int mIndex;
	int mTop;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;// 图片
	public DisplayImageOptions roudOptions;//圆角图片
	
	public int getIndex() {
		return mIndex;
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * An instance destroyed without finish(), as on a configuration change, leaves the registry
	 * here; its loading dialog goes with it.
	 */
	@Override
	protected void onDestroy() {
		// remove() returns false when finish() has already taken this instance out, so the map is
		// touched only once per instance. The entry is dropped only when its list becomes empty.
		hideDialog();
		ArrayList<BasicActivity> activities = mActivityBuffer.get(getClass().getSimpleName());
		if (activities != null && activities.remove(this) && activities.size() < 1) {
			mActivityBuffer.remove(getClass().getSimpleName());
		}
		super.onDestroy();
	}


	public int getTop() {
		return mTop;
	}
	
	/**
	 * These values live only in the fields; they reach a recreated instance through
	 * onSaveInstanceState and onCreate.
	 */
	public void setBufferArgs(int index, int top) {
		mIndex = index;
		mTop = top;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
		outState.putInt("top", mTop);
		super.onSaveInstanceState(outState);
	}

	public boolean is600dp(){
		// Read from resources on each call, so it reflects the current configuration's isSw600
		// value.
		return getResources().getBoolean(R.bool.isSw600);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		mContext = this;
		
		// The guards inside check this new instance's fields, which start as null, so every
		// activity creation calls init on the shared loader and builds fresh option sets.
		initImageLoader(mContext);
		if (mActivityBuffer == null)
			mActivityBuffer = new HashMap<String, ArrayList<BasicActivity>>();
		
		// Instances of one class share a list, so a second copy of an activity is appended instead
		// of replacing the first. put() stores the same list again when it already existed.
		ArrayList<BasicActivity> activities = mActivityBuffer.get(getClass().getSimpleName());
		if (activities == null){
			activities = new ArrayList<BasicActivity>();
			Log.d("mActivityBuffer", "onCreate=" + getClass().getSimpleName());
		}
		activities.add(this);
		mActivityBuffer.put(getClass().getSimpleName(), activities);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止侵入后台
		// On recreation both values come back from the bundle; on a first start they stay 0.
		if (savedInstanceState != null) {
			mIndex = savedInstanceState.getInt("index");
			mTop = savedInstanceState.getInt("top");
		}
	}
	private void initImageLoader(Context context) {
		if(imageLoader ==  null ){
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		if(roudOptions == null){
			// Round images use a corner radius of 120 and the personal placeholder for the stub,
			// empty-URI and failure cases.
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
			
			// Plain images use radius 0, so corners stay square, with the other placeholder for
			// all three cases.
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
	
	public boolean checkNet() {
		NetManager manager = new NetManager(mContext);
		return manager.isOpenNetwork();
	}
	
	public void showSoft(EditText edittext) {
		if (edittext != null) {
			// Focus is taken first, so the show request targets this field.
			edittext.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
	public void hideSoft(EditText edittext) {
		if (edittext != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}
	
	public void hideKeyboard() {
		// getCurrentFocus() can be null when nothing has focus; the exception is swallowed, so the
		// call then does nothing.
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		// Unregistering happens before the framework finish, so lookups and exitApp stop seeing
		// this instance even though onDestroy runs later.
		ArrayList<BasicActivity> activities = mActivityBuffer.get(getClass().getSimpleName());
		if (activities != null){
			activities.remove(this);
			if (activities.size() < 1){
				mActivityBuffer.remove(getClass().getSimpleName());
			}
		}
		super.finish();
	}
	
	public List<BasicActivity> getBufferedActivity(String className){
		// Returns the live list from the map, or null when no instance with that simple class name
		// is registered.
		return mActivityBuffer.get(className);
	}
	
	public boolean isBuffered(String className){
		return mActivityBuffer.get(className) != null;
	}

	public void homeFinish() {
		// Ends the activity without touching the registry; onDestroy removes the entry later.
		super.finish();
	}

	public boolean isAppOnForeground() {
		// True only if this app's process is listed with foreground importance; a null process
		// list counts as not in the foreground.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void exit() {
		super.finish();
	}

	public void exitApp() {
		// exit() skips the registry update that finish() does, so no list or map changes while
		// this loop iterates it. The map is then cleared in one step.
		for (Map.Entry<String, ArrayList<BasicActivity>> key : mActivityBuffer.entrySet()) {
			ArrayList<BasicActivity> activities = key.getValue();
			if (activities != null) {
				for (BasicActivity activity : activities) {
					if (activity != null) {
						activity.exit();
					}
				}
			}
		}
		mActivityBuffer.clear();
	}
	/**************************************************/
	/*
	 * 	获取主界面等待对话框
	 */
	public void showLoadingDialog() {
		// Touching outside does not close the dialog, and show is skipped while it is already
		// visible. Any exception is swallowed.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = getProgressDialog("");
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		} catch (Exception e) {
		}
	}
	
	public void showLoadingDialog(String content) {
		// The content text applies only when the dialog is first built. For example, calling
		// showLoadingDialog() and then showLoadingDialog("Saving") still shows the default loading
		// text.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = getProgressDialog(content);
			}
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		} catch (Exception e) {
		}
	}
	
	public ProgressDialog getProgressDialog(String content) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				// TextUtils.isEmpty treats null and "" alike, so both fall back to the ys_loading
				// string.
				if (TextUtils.isEmpty(content)) {
					mProgressDialog.setMessage(getString(R.string.ys_loading));
				}else {
					mProgressDialog.setMessage(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgressDialog;
	}
	
	public ProgressDialog getProgressDialog() {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(getString(R.string.ys_loading));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProgressDialog;
	}
	
	public void hideDialog() {
		try {
			// Dismisses only a visible dialog and keeps the instance for reuse.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	public void initTiltBar(){
		// On API 19 and above the status bar is made translucent first; SystemBarTintManager then
		// paints the red1 color behind it.
		try {
			
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
			}
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * 处理错误接口错误
	 * 
	 * @param response
	 */
	public void dealVolleyFailRequest(JSONObject response) {
		try {
			// optString yields empty text instead of throwing when "desc" is missing, so a toast
			// is still shown.
			String errmsg = response.optString("desc");
			CommonUtil.showToast(mContext, errmsg);
		} catch (Exception e) {
		}
	}
	
	public void setIsFirstStart(boolean isFirst) {
		// Stored under the isFirstStart key in the app's shared preferences.
		PreferenceUitl.setSharedPreBoolean(getApplicationContext(), "isFirstStart", isFirst);
	}
	
	public void download3Dmodels(ModelData modelData, Handler mHandler,
			String filename, int index){
		// Each call starts a new DownLoadThread with the caller's handler, file name and index,
		// and returns at once.
		DownLoadThread loadThread = new DownLoadThread(mContext, mHandler,
				filename, index);
		loadThread.start();
	}
	
	public void download3Dmodels(Handler mHandler,String filename, int index){
		DownLoadThread loadThread = new DownLoadThread(mContext, mHandler,
				filename, index);
		loadThread.start();
	} 
}
