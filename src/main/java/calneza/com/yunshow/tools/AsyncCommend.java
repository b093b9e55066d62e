/*
 * Single-method command that the background task manager queues and runs on its command thread.
 */
package calneza.com.yunshow.tools;

public  interface AsyncCommend {
	//异步命令
	public abstract void asyncCommend();
}
