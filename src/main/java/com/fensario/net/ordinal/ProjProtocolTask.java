/*
 * A Runnable HTTP request: a subclass sets mUrl and may override the method and parameter hooks,
 * then run() calls request() and hands exactly one of the body or the exception to the listener.
 * When Debug.isReciviceOnUiTHread is set, the callback is posted to the main looper; otherwise it
 * runs on the thread that ran the task.
 */
package com.fensario.net.ordinal;

import android.os.Handler;
import android.os.Looper;

import com.fensario.net.utils.Debug;
import com.fensario.net.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络任务基类：用 HttpURLConnection 发出请求，把返回内容交给监听者
 */
public abstract class ProjProtocolTask implements Runnable {

	/**
	 * Milliseconds, applied to the connect and to each read; going past either ends in
	 * onConnectionError.
	 */
	private static final int TIMEOUT = 15000;

	protected String mUrl;
	/**
	 * Sent with every request; adding a key twice keeps the last value.
	 */
	protected HashMap<String, String> mHeaders = new HashMap<String, String>();
	protected ProjJSONNetTaskListener mListener;

	public ProjProtocolTask(ProjJSONNetTaskListener listener) {
		this.mListener = listener;
	}

	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	/**
	 * 请求参数，值已经编码过，按 map 的顺序发出
	 */
	public HashMap<String, String> getRequestNameParams() {
		// null means no parameters, which buildParams turns into an empty string.
		return null;
	}

	/**
	 * "GET" 或 "POST"
	 */
	public String getRequestMethod() {
		return "GET";
	}

	@Override
	public void run() {
		String body;
		try {
			// Any exception, checked or not, takes the error path and skips the data callback.
			body = request();
		} catch (Exception e) {
			Logger.e(Logger.LOGGER_TASK, "error: " + e);
			notifyError(e);
			return;
		}
		Logger.d(Logger.LOGGER_TASK, "recieve: " + body);
		notifyData(body);
	}

	/**
	 * 执行请求，返回内容字符串
	 */
	protected String request() throws Exception {
		String method = getRequestMethod();
		// Any method but POST, in any case, is sent as GET; "put", for example, goes out as GET.
		boolean isPost = "POST".equalsIgnoreCase(method);
		String params = buildParams(getRequestNameParams());

		String url = mUrl;
		if (!isPost && params.length() > 0) {
			// Appends to an existing query: a URL ending in a?x=1 with params k=v ends in
			// a?x=1&k=v, and without a '?' the params start one.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + params;
		}
		Logger.d(Logger.LOGGER_TASK, method + " " + url);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(isPost ? "POST" : "GET");
			if (mHeaders != null) {
				for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (isPost) {
				byte[] data = params.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the UTF-8 byte count, not the character count: "n=中" is 5 bytes.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
					out.flush();
				} finally {
					out.close();
				}
			}
			// For an HTTP status of 400 or more this throws, so such responses reach
			// onConnectionError without their body.
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				// Decoded as UTF-8 whatever charset the response declares.
				return new String(bos.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * k=v&k=v，值不再编码
	 */
	private static String buildParams(Map<String, String> params) {
		// Pairs follow the map's iteration order and are joined by '&'; a null value leaves a bare
		// key, giving e.g. a=1&b=.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=');
				if (entry.getValue() != null) {
					sb.append(entry.getValue());
				}
			}
		}
		return sb.toString();
	}

	private void notifyData(final String body) {
		if (mListener == null) {
			return;
		}
		// The Handler posts to the main looper, so the listener runs on the main thread after
		// run() has returned; the third argument is always 0.
		if (Debug.isReciviceOnUiTHread) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onConnectionRecieveData(ProjProtocolTask.this, body, 0);
				}
			});
		} else {
			mListener.onConnectionRecieveData(this, body, 0);
		}
	}

	private void notifyError(final Exception e) {
		if (mListener == null) {
			return;
		}
		if (Debug.isReciviceOnUiTHread) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onConnectionError(ProjProtocolTask.this, e);
				}
			});
		} else {
			mListener.onConnectionError(this, e);
		}
	}
}
