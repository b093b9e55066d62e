/*
 * Static entry points that callers such as Playcard use to open sessions, programs, posts, user
 * spaces and web pages from an id or link, plus a network check. The class has no fields, so no
 * call depends on an earlier one.
 */
package calneza.com.yunshow.bean;

import android.app.Activity;
import android.content.Context;
import android.service.textservice.SpellCheckerService;

import calneza.com.yunshow.tools.NetManager;

public class Dispatch {
	public static void enterSessionDet(Context context, String sessionId) {

	}

	public static void enterSessionDetail(Context context, SpellCheckerService.Session session) {

	}

	public static void enterSessionDetail(Context context, String id) {

	}

	public static void enterSessionDetailNew(Context context, String id, String pkg, String link) {

	}

	public static void enterSessionDetailNew(Activity context, String id, String pkg, String link,
		int requestCode) {

	}

	public static void enterPragramDet(Context context, String programId) {

	}

	public static void enterPragramDetNew(Context context, String programId, String pkg) {

	}

	public static void enterPostDet(Context context, int position, String postId, int order) {

	}

	/**
	 * Builds a fresh NetManager for each call and returns whether it reports an open network.
	 */
	public static boolean checkNet(Context context) {
		NetManager manager = new NetManager(context);
		return manager.isOpenNetwork();
	}

	public static void enterUserSpace(Context context, String userId) {

	}

	public static void enterWebSpace(Context context, String link) {

	}

	public static void enterCocahWebBrowser(Context context, String link, boolean isNeedLogin) {

	}

}
