/*
 * Runs background work on two threads started by the singleton's constructor: one takes post tasks
 * first in first out, and only when none wait takes download tasks newest first; the other runs
 * queued AsyncCommend objects such as cancellations. Each task's gbkDo runs on a worker, while
 * gbkPrevUI and gbkPostUI go through the Handler. Queuing a post task during a download puts that
 * download back in its queue and sends it a cancel command.
 */
package calneza.com.yunshow.tools;

import android.os.Handler;
import android.util.Log;

import java.util.Vector;

public class BgkTaskMange {
	private static BgkTaskMange mBgkTaskMange;
	boolean mAlive = true;
	Vector<PostTask> mBufferPostTasks = new Vector<PostTask>();
	Vector<DownLoadTask> mBufferLoadTasks = new Vector<DownLoadTask>();
	ExecutePostTasks mExecutePostTasks ;
	ExecuteCommandTask mExecuteCommandTask;
	Vector<AsyncCommend> mBufferAsyncCommends=new Vector<AsyncCommend>();
	
	PostTask mCurrentTask;
	private BgkTaskMange(){
		  mExecutePostTasks = new ExecutePostTasks();
		  mExecuteCommandTask=new ExecuteCommandTask();
		  new Thread(mExecutePostTasks).start();
		  new Thread(mExecuteCommandTask).start();
	}
	public static BgkTaskMange getInstance() {
		if (mBgkTaskMange == null) {
			mBgkTaskMange = new BgkTaskMange();
		}
		return mBgkTaskMange;
	}

	private Handler mHandler = new Handler(); 
	/**
	 * gbkDo runs on the calling worker and gbkPostUI is posted only after it returns, so the UI
	 * callback follows the work.
	 */
	private void runningPost(final PostTask postTask) {
		postTask.gbkDo();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				postTask.gbkPostUI();
			}
		});

	}

	/**
	 * indexOf uses equals, so a task already waiting or still running is not queued again and gets
	 * no second gbkPrevUI; null is ignored.
	 */
	public void executePostTask(final PostTask postTask) {
		synchronized (BgkTaskMange.class) {
			if (postTask != null) {
				if (mBufferPostTasks.indexOf(postTask) == -1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							postTask.gbkPrevUI();
						}
					});
					Log.d("post","添加到网络任务");
					mBufferPostTasks.addElement(postTask);
				}
				if (mCurrentTask != null && mCurrentTask instanceof DownLoadTask) {// 停止下载任务
					DownLoadTask downLoadTask = (DownLoadTask) mCurrentTask;
					if (mBufferLoadTasks.indexOf(downLoadTask) == -1) {
						mBufferLoadTasks.addElement(downLoadTask);
					}
					Log.d("post","取消下载任务，执行post 任务");
					cancalExecute(downLoadTask);
				}
				// The cancel is sent to the command thread because the post worker itself is still
				// inside the download's gbkDo.
				mExecutePostTasks.execute();
			}
			
		}
	
	}

	public void executeDownloadTask(DownLoadTask downLoadTask) {
		mBufferLoadTasks.addElement(downLoadTask);
		mExecutePostTasks.execute();

	}
	
	public void cancalExecute(AsyncCommend cancalCommend){
		mBufferAsyncCommends.addElement( cancalCommend);
		mExecuteCommandTask.execute();
	}
	
	class ExecutePostTasks implements Runnable {
		String mLock = "ExecutePostTasks";
		public ExecutePostTasks() {
		}
		
		/**
		 * Notifies when the worker has marked itself waiting; otherwise marks the work pending, so
		 * that a worker between its empty check and its wait looks again.
		 */
		public  void execute() {
			synchronized (mLock) {
				mPending = true;
				if (mIsLock) {
					mLock.notify();
					mIsLock = false;
				}
			}
		}

		boolean mIsLock = false;
		boolean mPending = false;

		protected boolean gbkRun() {
			if (mBufferPostTasks.size() > 0) {
				PostTask postTask = mBufferPostTasks.firstElement();
				if (postTask != null) {
					synchronized (BgkTaskMange.class) {
						mCurrentTask = postTask;
					}
					
					runningPost(postTask);
				
					// Removed only after running, so the task still counts as queued while it
					// executes.
					mBufferPostTasks.removeElement(postTask);
					synchronized (BgkTaskMange.class) {
						mCurrentTask = null;
					}
					
				} else {
					mBufferPostTasks.removeElementAt(0);
				}
			} else if (mBufferLoadTasks.size() > 0) {
				// Newest first, so a download put back by a cancel is the next one run.
				DownLoadTask downLoadTask = mBufferLoadTasks.lastElement();
				if (downLoadTask != null) {
					synchronized (BgkTaskMange.class) {
						mCurrentTask = downLoadTask;
					}
					
					// Removed before it runs, so that a post task can put it back when it cancels it.
					mBufferLoadTasks.removeElement(downLoadTask);
					runningPost(downLoadTask);
					synchronized (BgkTaskMange.class) {
						mCurrentTask = null;
					}
					
				} else {
					mBufferLoadTasks.removeElementAt(0);
				}
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void run() {
			// Example: the queues empty and execute() lands before this block, so mPending is
			// true, the wait is skipped, mPending resets and the queues are checked again; an
			// execute() during the wait notifies instead.
			while (mAlive) {
				if (!gbkRun()) {
					synchronized (mLock) {
						try {
							if (!mPending) {
								mIsLock = true;
								mLock.wait();
							}
							mPending = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
	}
	
	class ExecuteCommandTask extends ExecutePostTasks{
		{
			// Runs after the superclass constructor, so this worker waits on its own lock string
			// rather than sharing the post worker's.
			mLock="ExecuteCommandTask";
		}
		public ExecuteCommandTask() {
			super();
		}
		@Override
		protected boolean gbkRun() {
			Log.d("post","post开始停止调度");
			// Commands run first in first out, each removed only after asyncCommend() returns; a
			// null entry is dropped.
			if (mBufferAsyncCommends.size() > 0) {
				AsyncCommend asyncCommend = mBufferAsyncCommends.firstElement();
				if (asyncCommend != null) {
					Log.d("post",asyncCommend.getClass().getSimpleName()+"post= 开始停止");
					asyncCommend.asyncCommend();
					mBufferAsyncCommends.removeElement(asyncCommend);
					Log.d("post","post= 停止成功");
				} else {
					mBufferAsyncCommends.removeElementAt(0);
					Log.d("post","需要停止的任务为空");
				}
			} else {
				Log.d("post","没有需要停止的任务");
				return false;
			}
			return true;
		}
		
	}
	
	
}
