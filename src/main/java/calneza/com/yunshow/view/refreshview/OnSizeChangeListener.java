/*
 * Callback reporting a target and previous width and height, plus a refresh-begun flag and a
 * refresh status code.
 */
package calneza.com.yunshow.view.refreshview;

public interface OnSizeChangeListener {
	public void onSizeChanged(int targetW, int targetH, int oldW, int oldH, boolean isBeginRefresh , int refreshStatus);
}
