/*
 * Context-holding wrapper that asks JsonObjectPostRequest.isOpenNetwork whether the device is
 * connected; a null context gives false.
 */
package calneza.com.yunshow.tools;

import android.content.Context;

import calneza.com.yunshow.net.JsonObjectPostRequest;

/**
 * Network state of the device.
 */
public class NetManager {

	private Context mContext;

	public NetManager(Context context) {
		this.mContext = context;
	}

	/** True when any network is connected. */
	public boolean isOpenNetwork() {
		if (mContext == null) {
			return false;
		}
		return JsonObjectPostRequest.isOpenNetwork(mContext);
	}

}
