package com.fensario.net.ordinal;

/**
 * 网络任务回调
 */
public interface ProjJSONNetTaskListener {

	/**
	 * 请求成功，body 为返回的内容
	 */
	public void onConnectionRecieveData(ProjProtocolTask task, String body, long l);

	/**
	 * 请求失败
	 */
	public void onConnectionError(ProjProtocolTask task, Exception e);
}
