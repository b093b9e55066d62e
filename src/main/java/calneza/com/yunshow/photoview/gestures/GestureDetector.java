/*
 * Contract for a detector that consumes MotionEvents, reports whether scaling is in progress and
 * forwards gestures to a listener.
 */
package calneza.com.yunshow.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}
