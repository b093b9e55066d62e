/*
 * Builds a POST request that creates a text article at a fixed endpoint, sending the owner name
 * and body as form fields beside fixed state, tag, meta and type values, in insertion order.
 */
package calneza.com.yunshow.netrequest;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.tools.PostsManage;

public class CreatePostActionTask extends BaseNetJsonTask {

private String userName;
private String content;
	public CreatePostActionTask(ProjJSONNetTaskListener taskListener,String userName,String data) {
		super(taskListener);
		this.userName=userName;
		this.content=data;
		mUrl = "http://open2.service.example/V2.0/article/";
	}

	@Override
	public HashMap<String, String> getRequestNameParams() {
		LinkedHashMap<String, String> linkPHashMap = new LinkedHashMap<String, String>();
		PostsManage.getInstence(AppController.getInstance());
		// URLEncoder.encode uses the platform default charset, so "[]" is sent as "%5B%5D" and
		// "{}" as "%7B%7D"; a null userName or content throws a NullPointerException here.
		linkPHashMap.put("state", URLEncoder.encode("created"));
		linkPHashMap.put("owner", URLEncoder.encode(userName));
		linkPHashMap.put("tag", URLEncoder.encode("[]"));
		linkPHashMap.put("meta", URLEncoder.encode("{}"));
		linkPHashMap.put("data", URLEncoder.encode(content));
		linkPHashMap.put("type", URLEncoder.encode("text"));
		return linkPHashMap;
	}
	@Override
	public String getRequestMethod() {
		return "POST";
	}

}
