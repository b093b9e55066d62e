/*
 * Loads local image files into RecyclingImageView items at a fixed decode size, building on the
 * cache and task members of YogaImageLoader. downLoad looks in the cache under the path plus a
 * size suffix; on a hit it shows the cached drawable, on a miss it shows a placeholder and, if
 * cancleFile returns true, starts an ImageFileTask for the path. getBitmapFromFile accepts either
 * a plain path or one with that suffix, strips the suffix and decodes at mW by mH.
 */
package calneza.com.yunshow.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class SdcardImageLoader extends YogaImageLoader {

	public SdcardImageLoader(Context context, int w, int h) {
		super(context);
		mW = w;
		mH = h;
	}
	/**
	 * Decode width and height; both stay 0 when the one-argument constructor is used.
	 */
	int mW;
	int mH;
	@Override
	public void downLoad(String url, RecyclingImageView viewFromListItem,int defuleIcon) {
		Log.d("SdcardImageLoader", "url="+url);
		// For url "/a.jpg" with mW 100 and mH 80 the cache key is "/a.jpgmW_100mH_80".
		RecyclingBitmapDrawable d = getBitmapFromCache(url+"mW_"+mW+"mH_"+mH);
		if (d != null) {
			viewFromListItem.setImageDrawable(d);
			cancleFile(url, viewFromListItem);
		} else {
			mBuffBitmap = getDefaultBitmap(defuleIcon);
			// Paths containing these file names only ever get the default bitmap; no file task is
			// started for them.
			if(url.contains("tou.jpg")||url.contains("tou2.jpg")||url.contains("tou1.jpg")){
				viewFromListItem.setImageBitmap(mBuffBitmap);
			}else{
				if (cancleFile(url, viewFromListItem)) {
					Log.d("SdcardImageLoader", "ImageFileTask="+url);
					ImageFileTask ifTask = new ImageFileTask(viewFromListItem);
					FileImage zhanwei_image = new FileImage(ifTask, mBuffBitmap);// 占位图片
					viewFromListItem.setImageDrawable(zhanwei_image);
					ifTask.execute(url);
				}
			}
		}
	}

	public SdcardImageLoader(Context context) {
		super(context);
	}

	@Override
	public RecyclingBitmapDrawable getBitmapFromFile(String url) {
		RecyclingBitmapDrawable d = null;
		try {
			// For "/a.jpgmW_100mH_80", "mW_" is at index 6, so the decoded path is "/a.jpg"; a
			// string with no suffix is decoded whole.
			int d_index=url.indexOf("mW_");
			int end_index = url.length();
			if(d_index>0){
				end_index=d_index;
			}
			Bitmap bm = getThumbIcon(url.substring(0, end_index));
			d = new RecyclingBitmapDrawable(mContext.getResources(), bm);
			d.setIsCached(true);
		} catch (Exception e) {
			Log.d("getBitmapFromFile", "path="+url+" e="+e.getLocalizedMessage());
			e.printStackTrace();
		}
		return d;
	}

	private Bitmap getThumbIcon(String mP) {
		BitmapUtile mUtile =  BitmapUtile.getBitmapUtile();
		Bitmap bitmap =mUtile.decodeBitmap(mP, mW, mH);
		return bitmap;
	}

}
