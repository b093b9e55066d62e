/*
 * Builds a GET request for chat detail over a time range: the caller supplies the URL, and
 * getRequestNameParams emits username, timeStart, timeEnd and a timestampt field, each
 * URL-encoded, in insertion order.
 */
package calneza.com.yunshow.netrequest;

import android.content.Context;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.tools.PostsManage;

public class GetChatDetailActionTask extends BaseNetJsonTask {

	private String userName;
	private String timeEnd;
	private String timeStart;
	private Context context;

	public GetChatDetailActionTask(
			ProjJSONNetTaskListener taskListener, String userName,
			String url,String timeStart,String timeEnd, Context context) {
		super(taskListener);
		this.timeStart=timeStart;
		this.userName = userName;
		this.timeEnd = timeEnd;
		// Unlike the article-creation task, the endpoint is taken from the caller rather than
		// fixed.
		this.mUrl = url;
		this.context = context;

	}

	@Override
	public HashMap<String, String> getRequestNameParams() {

		LinkedHashMap<String, String> linkPHashMap = new LinkedHashMap<String, String>();
		PostsManage.getInstence(AppController.getInstance());
		linkPHashMap.put("username", URLEncoder.encode(userName));
		linkPHashMap.put("timeStart", URLEncoder.encode(timeStart));
		linkPHashMap.put("timeEnd", URLEncoder.encode(timeEnd));
		// The value is read from System.currentTimeMillis() on every call, so each build of the
		// parameters carries a new number; its digits pass through URLEncoder unchanged.
		linkPHashMap.put("timestampt",
				URLEncoder.encode(String.valueOf(System.currentTimeMillis())));
		
		return linkPHashMap;
	}

	@Override
	public String getRequestMethod() {
		return "GET";
	}

}
