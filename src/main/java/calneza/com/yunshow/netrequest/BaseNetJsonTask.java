/*
 * Base for the app's JSON network tasks: each instance starts with a new header map and adds a
 * calneza-version header set to the app's version name.
 */
package calneza.com.yunshow.netrequest;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolJSONTask;

import java.util.HashMap;

import calneza.com.yunshow.tools.CommonUtil;

public class BaseNetJsonTask  extends ProjProtocolJSONTask {

	public BaseNetJsonTask(ProjJSONNetTaskListener taskListener) {
		super(taskListener);
		mHeaders = new HashMap<String, String>();
		addHeader("calneza-version",CommonUtil.getVersionName());
	}

}
