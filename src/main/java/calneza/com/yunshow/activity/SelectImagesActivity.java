/*
 * Lets the user pick local photos. initData works out how many more may be chosen and scans the
 * picture folders into mImagePaths, then initView builds the three-column grid over that list.
 * ImagesAdapter draws each path as a square thumbnail with a tick, and the item click listener
 * toggles the path in mSelectedPaths, which both the adapter and the result button read. The scan
 * runs synchronously on the main thread during onCreate, before the grid exists.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.adapter.ViewHolder;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.RecyclingImageView;
import calneza.com.yunshow.tools.SdcardImageLoader;

/**
 * 选择图片: the jpg/png files of the picture folders in a grid. Up to "max_count" minus
 * "image_count" can be ticked; the right button returns them as "images" with "action" = 1.
 */
public class SelectImagesActivity extends BasicActivity implements
		View.OnClickListener {
	RelativeLayout e_action_bar;
	RelativeLayout view_back;
	TextView main_title_name;
	View action_right_pre;
	GridView mGridView;
	ImagesAdapter mAdapter;

	/** the paths found, newest first */
	ArrayList<String> mImagePaths = new ArrayList<String>();
	/** the ticked paths, in the order ticked */
	ArrayList<CharSequence> mSelectedPaths = new ArrayList<CharSequence>();
	/**
	 * Slots left, max_count minus image_count: 9 and 3 give 6. It is zero or negative when
	 * image_count reaches max_count, and then every new tick is refused.
	 */
	int mCanSelectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_images);
		initTiltBar();
		// Runs before initView so mImagePaths is already full when the adapter is attached.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		int maxCount = intent.getIntExtra("max_count", 9);
		int imageCount = intent.getIntExtra("image_count", 0);
		mCanSelectCount = maxCount - imageCount;
		findImages();
	}

	private void initView() {
		e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (RelativeLayout) e_action_bar
				.findViewById(R.id.action_left_pre);
		main_title_name = (TextView) e_action_bar
				.findViewById(R.id.main_title_name);
		action_right_pre = e_action_bar.findViewById(R.id.action_right_pre);
		main_title_name.setText(R.string.select_images_title);
		view_back.setVisibility(View.VISIBLE);
		view_back.setOnClickListener(this);
		action_right_pre.setVisibility(View.VISIBLE);
		action_right_pre.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.select_images_gridview);
		// Shown instead of the grid when the scan finds no image.
		mGridView.setEmptyView(findViewById(R.id.select_images_empty));
		mAdapter = new ImagesAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = mImagePaths.get(position);
				if (mSelectedPaths.contains(path)) {
					mSelectedPaths.remove(path);
				} else if (mSelectedPaths.size() >= mCanSelectCount) {
					CommonUtil.showToast(mContext, getString(
							R.string.select_images_max, Math.max(mCanSelectCount, 0)));
				} else {
					mSelectedPaths.add(path);
				}
				// only this cell's tick changes; a full refresh would reload every thumbnail
				CheckBox check = ViewHolder.get(view, R.id.select_images_item_check);
				check.setChecked(mSelectedPaths.contains(path));
			}
		});
	}

	/**
	 * Collects the image files under the public Pictures and DCIM folders and the app's own folder,
	 * newest first.
	 */
	private void findImages() {
		ArrayList<File> dirs = new ArrayList<File>();
		dirs.add(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		dirs.add(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		// The app's own folder is added only when AppController.srcFileDir is set.
		if (AppController.srcFileDir != null) {
			dirs.add(new File(AppController.srcFileDir));
		}
		ArrayList<File> files = new ArrayList<File>();
		for (File dir : dirs) {
			collectImages(dir, files);
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				// Descending by modification time: for times 100 and 200 it returns 1 for (100,
				// 200), so the file changed at 200 comes first; equal times keep their scan order,
				// since Collections.sort is stable.
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		});
		mImagePaths.clear();
		for (File file : files) {
			mImagePaths.add(file.getAbsolutePath());
		}
	}

	private void collectImages(File dir, ArrayList<File> found) {
		// A null folder, or one that does not exist or that listFiles cannot read, contributes
		// nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				// hidden folders hold thumbnails and caches
				if (!name.startsWith(".")) {
					collectImages(file, found);
				}
			} else if (isImage(name)) {
				found.add(file);
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".png");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_pre:
			finish();
			break;
		case R.id.action_right_pre:
			Intent data = new Intent();
			data.putExtra("action", 1);
			// Paths come back in tick order; with nothing ticked the list is empty but RESULT_OK
			// is still returned.
			data.putCharSequenceArrayListExtra("images", mSelectedPaths);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	class ImagesAdapter extends BaseAdapter {
		private int mCellSize;
		private SdcardImageLoader mSdcardImageLoader;

		ImagesAdapter() {
			// three columns, 4dp padding on each side and 4dp between the columns
			float density = getResources().getDisplayMetrics().density;
			// 16dp converted to pixels and rounded: at density 2 that is 32, so a 1080-pixel
			// screen gives (1080 - 32) / 3 = 349 pixels per cell.
			int gaps = (int) (16 * density + 0.5f);
			mCellSize = (getResources().getDisplayMetrics().widthPixels - gaps) / 3;
			// The loader receives the cell size as both target dimensions.
			mSdcardImageLoader = new SdcardImageLoader(mContext, mCellSize,
					mCellSize);
		}

		@Override
		public int getCount() {
			return mImagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mImagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Height is set only when a cell is inflated; a recycled cell already has it.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.select_images_item, parent, false);
				View img = ViewHolder.get(convertView, R.id.select_images_item_img);
				ViewGroup.LayoutParams params = img.getLayoutParams();
				params.height = mCellSize;
				img.setLayoutParams(params);
			}
			RecyclingImageView img = ViewHolder.get(convertView,
					R.id.select_images_item_img);
			CheckBox check = ViewHolder.get(convertView,
					R.id.select_images_item_check);
			String path = mImagePaths.get(position);
			mSdcardImageLoader.downLoad(path, img, R.drawable.tmp);
			// Recycled cells carry the previous path's tick, so it is always reset from
			// mSelectedPaths.
			check.setChecked(mSelectedPaths.contains(path));
			return convertView;
		}
	}
}
