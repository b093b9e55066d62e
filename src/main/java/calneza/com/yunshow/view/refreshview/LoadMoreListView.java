/*
 * Adds a load-more footer and callback to a list. The view installs its own scroll listener on the
 * superclass and keeps any listener the caller sets as a delegate that gets the forwarded events.
 * When scrolling changes state while the last item is visible, it marks itself LOADING, shows the
 * footer and calls onLoadMore. While the state is LOADING, no other load can start until
 * finishLoadMore records a new status. Touch events can also be mirrored to an optional listener
 * before normal dispatch.
 */
package calneza.com.yunshow.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class LoadMoreListView extends XListView {
	private LoadMoreListener moreListener;
	private static final String TAG ="moreload";
	private OnDispatchTouchEvent mDispatchTouchEventListener;
	/**
	 * 用户设置的OnScrollListener, 由内部的监听器转发滑动事件
	 */
	private OnScrollListener mScrollListener = null;
	/**
	 * 记录当前加载的状态
	 */
	private LoadStatus state = LoadStatus.IDEL; 
	
	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit();
	}
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit();
	}
	public  LoadMoreListView(Context context) {
		super(context);
		onInit();
	}
	private void onInit(){
		//代理自己的OnScrollListseter来作为这个list的onSrollListener,因为可能有用户想设置和获取滑动事件
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mScrollListener != null){
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Forwarding of state changes to the caller's listener happens only when both view
				// and adapter are non-null, whereas onScroll is always forwarded.
				if(view != null &&getAdapter() != null){	
				    if (
			 	     (getLastVisiblePosition() == (getAdapter().getCount()-1))&&(state !=LoadStatus.LOADING)&&(moreListener !=null)) {
					        Log.d(TAG, "BeginLoadMore  ");
					        beginLoad();
				    }
					if(mScrollListener != null){
						mScrollListener.onScrollStateChanged(view, scrollState);
					}
				}
			}
		});
	}
	private void beginLoad(){
		 // Setting LOADING first blocks further triggers from later scroll-state changes until
		 // finishLoadMore runs.
		 state = LoadStatus.LOADING;  //开始就是正在加载
		if(mLoadMoreView!= null){
			mLoadMoreView.setVisibility(View.VISIBLE);
		}
		if(moreListener != null){
			//需要用回调来控制   做不同界面view   这个我们控件这个控件设计者不知道用户是要怎么样
			moreListener.onLoadMore(mLoadMoreView);
		}
	}
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		//don't let exter use the Scroll Listener, we use this later we give out the user setted listener 
		mScrollListener = l;
	}
	private View mLoadMoreView;
	private ViewGroup mLoadMoreViewParent;
	/**
	 * 
	 * 设置加载更多的View
	 * @param view
	 */
	public void setLoadMoreView(View view){
		if(view == null){
			// A null view raises IllegalAccessError, an Error rather than an exception.
			throw new  IllegalAccessError("can't add an null loadView");
		}
		// Removing the earlier wrapper keeps at most one load-more footer on the list.
		if(this.mLoadMoreViewParent != null){
			removeFooterView(mLoadMoreViewParent);
		}
		
		//把view放入FrameLayout中
		mLoadMoreView = view;
		// The FrameLayout wrapper is the actual footer; INVISIBLE on the inner view hides it while
		// still reserving its space.
		mLoadMoreViewParent = new FrameLayout(getContext());
		mLoadMoreViewParent.addView(mLoadMoreView);
      		
		//先设置成隐藏, 等到滑动到最下面时变为显示
		view.setVisibility(View.INVISIBLE);
		this.addFooterView(mLoadMoreViewParent);
	}
	/**
	 * remove the loading view;
	 */
	public void removeLoadMoreView(){
		// Only the footer is removed; mLoadMoreView is kept, so a later load still makes it
		// visible and passes it to the callback.
		if(mLoadMoreViewParent != null){
			removeFooterView(mLoadMoreViewParent);
		}
	}
	
	
	/**
	 * 获取加载更多的View
	 * @return view
	 */
	public View getLoadMoreView(){
		return mLoadMoreView;
	}
	/**
	 * 加载结束
	 */
	public void finishLoadMore(LoadStatus status){
		//通知外部
		this.state = status;
		// The stored state stays whatever status was passed; only LOADING blocks a load, so ERROR,
		// LOADEND or NONERESULT all let the next scroll to the end trigger again.
		if(moreListener != null){
				moreListener.onLoadMoreEnd(mLoadMoreView,state);
		}
		status = LoadStatus.IDEL;
	}
	/**
	 * Get the OnScroll listener
	 * @return the current attached onScrollListener;
	 */
	public OnScrollListener getScrollListener(){
		return mScrollListener;
	}
	
	/**
	 * 设置加载更多的监听器
	 * @param l the listener to notify
	 */
	public void setOnloadMoreListenser(LoadMoreListener l){
	          moreListener = l; 
	
	}
	/**
	 * 加载状态
	 **/
	public static enum LoadStatus {
		IDEL, // 空闲状态
		LOADING, // 正在加载中
		LOADEND, // 加载完成
		
		NONERESULT, // 刷新完成，但是没有内容了
		ERROR// 加载时出现错误
	}
	//控制加载更多View的显示  文字和加载的图片
   	public interface LoadMoreListener {
		/**
		 * Receives the load-more view, which is null if setLoadMoreView was never called.
		 */
		public void onLoadMore(View view);
        //当完成时
		public void onLoadMoreEnd(View view, LoadStatus status);
	}
	
	/**
	 * dispatch the event to let activity to know the event
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener only observes the event; its handling does not change what the list does
		// with it.
		if(mDispatchTouchEventListener != null){
			mDispatchTouchEventListener.onDispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	public void setDispatchTouchListener(OnDispatchTouchEvent listener){
		mDispatchTouchEventListener = listener;
	}
	
	public interface OnDispatchTouchEvent{
		public void onDispatchTouchEvent(MotionEvent event);
	}
}
