/*
 * Two counters, one per kind of holder, change under the drawable's lock and are rechecked after
 * every change; the bitmap is recycled the first time both are at or below zero after it has been
 * shown once.
 */
package calneza.com.yunshow.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts how often it is held by the memory cache and how often it is shown
 * by a RecyclingImageView. Its bitmap is recycled once it has been shown and is neither cached nor
 * shown any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;

	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * 由RecyclingImageView在显示/移除时调用
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		// Called after the lock is released but itself synchronized, so it reads both counts as
		// one consistent pair. Example: cached then shown gives 1/1; leaving the cache gives 0/1,
		// kept; leaving the view gives 0/0, recycled.
		checkState();
	}

	/**
	 * 由内存缓存在加入/移除时调用
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		// A drawable that was never shown is kept, so one just decoded is not lost before it
		// reaches a view.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed
				&& hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		// Keeps a bitmap that is already gone from being recycled again when the counts reach zero
		// a second time.
		return bitmap != null && !bitmap.isRecycled();
	}
}
