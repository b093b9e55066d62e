/*
 * Watches each gesture in dispatchTouchEvent before the ViewPager sees it: on down it stops the
 * parent from intercepting, on the first move past the touch slop it gives a mostly vertical
 * gesture back to the parent, and on an up with no such move it reports a tap with the current
 * page. Every event is still passed on to the ViewPager, so paging works as usual.
 */
package calneza.com.yunshow.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A ViewPager that sits inside a scrolling list: it keeps horizontal drags for itself and reports
 * a tap on the current page through OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	/**
	 * Called with getCurrentItem() when the pager is tapped.
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch(int position);
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float mDownX;
	private float mDownY;
	/**
	 * True from a down until the finger moves past the slop or the gesture ends; an up counts as a
	 * tap only while it is set.
	 */
	private boolean mIsTap;
	private int mTouchSlop;

	public ChildViewPager(Context context) {
		super(context);
		init(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * Tap detection sits here, not in an OnTouchListener, because AutoSkipViewPager uses that one.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsTap = true;
			// 按下时先不让父控件(列表)拦截
			requestParentDisallowIntercept(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (mIsTap && (dx > mTouchSlop || dy > mTouchSlop)) {
				mIsTap = false;
				// Decided once per gesture: a mostly vertical drag goes back to the list, a
				// horizontal one stays here.
				requestParentDisallowIntercept(dx >= dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsTap && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch(getCurrentItem());
			}
			mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsTap = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
