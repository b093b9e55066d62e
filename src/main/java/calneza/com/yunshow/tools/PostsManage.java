/*
 * Lazy, synchronized singleton: the first getInstence call's context is kept, reduced to its
 * application context when there is one, and the contexts of later calls are ignored, so a
 * passed-in Activity is not held.
 */
package calneza.com.yunshow.tools;

import android.content.Context;

/**
 * App-wide singleton touched by the netrequest tasks before they run; it holds the application
 * context.
 */
public class PostsManage {

	private static PostsManage mInstance;
	private Context mContext;

	private PostsManage(Context context) {
		if (context != null && context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		this.mContext = context;
	}

	public static synchronized PostsManage getInstence(Context context) {
		if (mInstance == null) {
			mInstance = new PostsManage(context);
		}
		return mInstance;
	}

}
