/*
 * Pairs a RecyclingImageView with a PhotoViewAttacher that handles pinch, pan and tap by rewriting
 * the image matrix. Each image setter refreshes the attacher for the new image; detaching cleans
 * the attacher up, and a later attach builds a fresh one, with the tap and long-press listeners
 * stored here so they carry over.
 */
package calneza.com.yunshow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import calneza.com.yunshow.tools.RecyclingImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable RecyclingImageView: the PhotoView library's attacher does the gestures.
 */
public class PhotoView extends RecyclingImageView {

	private PhotoViewAttacher mAttacher;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;
	/**
	 * Kept beside the attacher only so they can be set again on a new one in onAttachedToWindow.
	 */
	private OnLongClickListener mLongClickListener;

	public PhotoView(Context context) {
		// Both shorter constructors chain to the three-argument one, so every path creates the
		// attacher.
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// the attacher draws through the image matrix
		setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mViewTapListener = listener;
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// The attacher takes the touches, so it is the one that reports long presses.
		mLongClickListener = l;
		mAttacher.setOnLongClickListener(l);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// null while the ImageView constructor sets the src attribute
		if (mAttacher != null) {
			// Has the attacher recompute its base matrix for the new image.
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// A detached view has a cleaned-up attacher; a new one takes over with the same listeners.
		if (mAttacher.getImageView() == null) {
			mAttacher = new PhotoViewAttacher(this);
			mAttacher.setOnViewTapListener(mViewTapListener);
			mAttacher.setOnLongClickListener(mLongClickListener);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// super drops the drawable first, while the attacher can still update
		super.onDetachedFromWindow();
		mAttacher.cleanup();
	}
}
