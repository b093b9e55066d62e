/*
 * Callbacks a gesture detector fires for drags, flings with start point and velocity, and scaling
 * about a focus point.
 */
package calneza.com.yunshow.photoview.gestures;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}
