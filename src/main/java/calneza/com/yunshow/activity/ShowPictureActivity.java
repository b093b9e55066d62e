/*
 * Shows one image full screen in a PhotoView, loaded through YogaImageLoader from the
 * "piction_path" extra. A "type" extra below 1 (or no type extra) hides the title bar and makes a
 * tap on the photo or its layout close the screen; otherwise the title bar shows. A "position"
 * extra other than -1 forces the title bar visible and keeps its right button, which returns
 * result code 3 with "action" set to 1. Without that extra the right button is hidden. After a
 * load, the bitmap is looked up in the loader's caches for the long-press handler.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.tools.YogaImageLoader;
import calneza.com.yunshow.view.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPictureActivity extends BasicActivity implements
		PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

	private Intent mIntent;
	private String mUrl;
	private YogaImageLoader mYogaImageLoader;
	private Bitmap mCacheBitmap;
	RelativeLayout mLayout;
	RelativeLayout action_right_pre,action_left_pre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		initTiltBar();
		init();
	}

	private void init() {
		mIntent = getIntent();
		mYogaImageLoader = new YogaImageLoader(this);
		PhotoView showPicture = (PhotoView) this
				.findViewById(R.id.show_picture);
		mUrl = mIntent.getStringExtra("piction_path");
		showPicture.setOnLongClickListener(this);
		showPicture.setOnViewTapListener(this);
		mYogaImageLoader.downLoad(mUrl, showPicture,
				R.drawable.defult__fang_icon,
				new YogaImageLoader.ImageLoaderListener() {

					@Override
					public void updateProgress(int process, int sum) {

					}

					@Override
					public void complate(int type) {
						// A type of 0 skips the cache lookup; any other type stores the cached
						// bitmap in mCacheBitmap.
						if (type != 0) {
							mCacheBitmap = getPhotoViewBitmap(mUrl);
						}

					}

				});
		mLayout = (RelativeLayout)findViewById(R.id.show_picture_title);
		action_right_pre = (RelativeLayout) mLayout
				.findViewById(R.id.action_right_pre);
		action_left_pre = (RelativeLayout) mLayout
				.findViewById(R.id.action_left_pre);
		LinearLayout showpiture_ll = (LinearLayout) findViewById(R.id.showpiture_ll);
		
		// getIntExtra defaults to 0, so an intent without "type" takes this branch.
		if (mIntent.getIntExtra("type", 0) < 1) {
			mLayout.setVisibility(View.GONE);
			showpiture_ll.setClickable(true);
			showPicture.setClickable(true);
			showpiture_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			showPicture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			showpiture_ll.setClickable(false);
			showPicture.setClickable(false);
			mLayout.setVisibility(View.VISIBLE);
		}
		action_left_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		action_right_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the incoming intent itself, so the caller gets back its original extras,
				// such as "position", plus action 1.
				mIntent.putExtra("action", 1);
				setResult(3, mIntent);
				finish();
			}
		});
		// -1 is also the default, so a missing "position" hides the right button; any other value
		// shows the title bar even when type hid it above.
		if (mIntent.getIntExtra("position",-1) == - 1){
			action_right_pre.setVisibility(View.GONE);
		}else{
			mLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checks the memory cache first and then the file cache, and returns null if neither holds the
	 * URL.
	 */
	private Bitmap getPhotoViewBitmap(String url) {
		Bitmap bitmap = null;
		if (mYogaImageLoader.getBitmapFromCache(url) != null) {
			bitmap = mYogaImageLoader.getBitmapFromCache(url).getBitmap();
		} else if (mYogaImageLoader.getBitmapFromFile(url) != null) {
			bitmap = mYogaImageLoader.getBitmapFromFile(url).getBitmap();
		}
		return bitmap;
	}

	@Override
	public boolean onLongClick(View v) {
		// Does something only once a bitmap has been cached; returning false leaves the long press
		// unconsumed.
		if (mCacheBitmap != null){
			initDialog();
		}
		return false;
	}

	private void initDialog() {
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

}
