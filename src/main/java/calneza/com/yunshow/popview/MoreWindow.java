/*
 * Builds a bottom popup whose three entries each open a creation screen in the owning activity.
 * The constructor only stores the activity: init must run once before the first showMoreWindow to
 * inflate the layout, wire the clicks and set size and touch behaviour. onClick then starts the
 * chosen screen from that activity and dismisses the popup.
 */
package calneza.com.yunshow.popview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import calneza.com.yunshow.R;
import calneza.com.yunshow.activity.Create3DmodeActivity;
import calneza.com.yunshow.activity.CreatePKModeActivity;
import calneza.com.yunshow.activity.CreatePostActivity;

/**
 * The "+" menu of the main frame: create a post, a 3D-model post or a PK. A full-width popup at the
 * bottom; an entry starts its screen and closes the menu.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Used both to inflate the layout and to start the chosen screen.
	 */
	private Activity mActivity;

	public MoreWindow(Activity activity) {
		mActivity = activity;
	}

	public void init() {
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.more_window, null);
		contentView.findViewById(R.id.more_create_post).setOnClickListener(this);
		contentView.findViewById(R.id.more_create_3dmodel).setOnClickListener(this);
		contentView.findViewById(R.id.more_create_pk).setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as Back. Together with the
		// outside-touchable flag below, this lets a touch outside the popup close it.
		setFocusable(true);
		// a background is needed for a touch outside to close the menu
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/**
	 * @param anchor any view of the activity's window
	 * @param offset distance in pixels between the menu and the bottom of the window
	 */
	public void showMoreWindow(View anchor, int offset) {
		// Calls made while the popup is already showing are ignored.
		if (!isShowing()) {
			showAtLocation(anchor, Gravity.BOTTOM, 0, offset);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.more_create_post:
			screen = CreatePostActivity.class;
			break;
		case R.id.more_create_3dmodel:
			screen = Create3DmodeActivity.class;
			break;
		case R.id.more_create_pk:
			screen = CreatePKModeActivity.class;
			break;
		// An unknown id starts nothing, but the menu is still dismissed below.
		default:
			break;
		}
		if (screen != null) {
			mActivity.startActivity(new Intent(mActivity, screen));
		}
		dismiss();
	}
}
