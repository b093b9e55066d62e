/*
 * Shows followers or follows with exactly the rows, holder and binding of ContactAdapter, adding
 * nothing of its own.
 */
package calneza.com.yunshow.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import calneza.com.yunshow.bean.ModelUser;

/**
 * 粉丝/关注列表: the same rows as the contact list.
 */
public class MyFllowedAdapter extends ContactAdapter {

	public MyFllowedAdapter(Context context, ArrayList<ModelUser> task,
			ImageLoader imageLoader, DisplayImageOptions roudOptions) {
		// All arguments go straight to ContactAdapter.
		super(context, task, imageLoader, roudOptions);
	}
}
