/*
 * Plain ListView subclass; the three standard constructors pass straight through, so it can be
 * inflated from XML and extended.
 */
package calneza.com.yunshow.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Base list of LoadMoreListView.
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context) {
		super(context);
	}
}
