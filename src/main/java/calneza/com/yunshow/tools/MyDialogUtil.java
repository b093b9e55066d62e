/*
 * Wraps an Activity to show a plain AlertDialog item list whose taps are forwarded to a
 * RightDialogListener.
 */
package calneza.com.yunshow.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

/**
 * Small choice dialogs.
 */
public class MyDialogUtil {

	private Activity mActivity;

	public MyDialogUtil(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Shows the items as a list. A tap calls listener.onItem(list, row, index, index) and then
	 * closes the dialog; Back or a tap outside closes it without a call.
	 */
	public void ShowDialogPopRight(String[] items, final RightDialogListener listener) {
		// Nothing is shown for a null or finishing activity or for null items, and the listener is
		// then never called.
		if (mActivity == null || mActivity.isFinishing() || items == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes itself after this call.
				if (listener != null) {
					ListView listView = ((AlertDialog) dialog).getListView();
					View row = null;
					if (listView != null) {
						// getChildAt takes an index among the rows on screen, so the adapter
						// position is offset by the first visible one: tapping item 7 with item 5
						// at the top reads child 2, and a row outside that range gives null.
						row = listView.getChildAt(which - listView.getFirstVisiblePosition());
					}
					listener.onItem(listView, row, which, which);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
