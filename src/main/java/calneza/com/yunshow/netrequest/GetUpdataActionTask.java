/*
 * Builds the same GET parameters as the chat-detail task (username, timeStart, timeEnd and a fresh
 * millisecond timestampt) for a caller-given URL. Its constructor, however, takes url and context
 * before the user name and time bounds, so callers must not swap the two argument orders.
 */
package calneza.com.yunshow.netrequest;

import android.content.Context;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.tools.PostsManage;

public class GetUpdataActionTask extends BaseNetJsonTask {

	private String userName;
	private String timeEnd;
	private String timeStart;
	private Context context;

	/**
	 * The parameters below read the userName, timeStart and timeEnd given here.
	 */
	public GetUpdataActionTask(ProjJSONNetTaskListener taskListener, String url,
			Context context, String userName, String timeStart, String timeEnd) {
		super(taskListener);

		this.mUrl = url;
		this.context = context;
		this.userName = userName;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
	}

	@Override
	public HashMap<String, String> getRequestNameParams() {

		LinkedHashMap<String, String> linkPHashMap = new LinkedHashMap<String, String>();
		PostsManage.getInstence(AppController.getInstance());
		linkPHashMap.put("username", URLEncoder.encode(userName));
		linkPHashMap.put("timeStart", URLEncoder.encode(timeStart));
		linkPHashMap.put("timeEnd", URLEncoder.encode(timeEnd));
		// A null userName, timeStart or timeEnd throws a NullPointerException from
		// URLEncoder.encode when the parameters are built, not when the task is constructed.
		linkPHashMap.put("timestampt",
				URLEncoder.encode(String.valueOf(System.currentTimeMillis())));

	
		return linkPHashMap;
	}

	@Override
	public String getRequestMethod() {
		return "GET";
	}

}
