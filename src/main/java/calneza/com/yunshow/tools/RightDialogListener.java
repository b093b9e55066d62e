/*
 * Declares one callback that takes the same arguments as an AdapterView item click.
 */
package calneza.com.yunshow.tools;

import android.view.View;
import android.widget.AdapterView;

public interface RightDialogListener {
	public void onItem(AdapterView<?> parent, View view, int position, long id);

}
