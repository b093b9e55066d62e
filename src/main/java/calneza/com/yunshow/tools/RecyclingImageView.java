/*
 * Every drawable change, including the null set on detach, passes through setImageDrawable, which
 * raises the new drawable's display count and lowers the old one's; those counts let
 * RecyclingBitmapDrawable recycle a bitmap only after no view shows it.
 */
package calneza.com.yunshow.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells a RecyclingBitmapDrawable when it starts and stops showing it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 移除时放开当前图片
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		final Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		// The new drawable is counted first, so setting the same drawable again never lets its
		// count reach zero in between.
		notifyDrawable(drawable, true);
		notifyDrawable(previousDrawable, false);
	}

	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		// Other drawable types are ignored. Layered drawables are walked recursively, so for a
		// TransitionDrawable fading from a placeholder to a loaded image both layers are counted,
		// and both are released together when it is replaced.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
}
