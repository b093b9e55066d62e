/*
 * Fetches one image for YogaImageLoader as a BgkTaskMange task. gbkDo runs downloadBitMap on the
 * worker thread, and postProgress forwards the running byte count to the listener through a
 * main-looper Handler. gbkPostUI then reports the final mIsSuccess. Bytes go to a temporary file
 * that is renamed only after a complete, uncancelled copy, and the open connection is published in
 * mConnection so asyncCommend can abort it.
 */
package calneza.com.yunshow.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image into the file cache of YogaImageLoader, /sdcard/calneza/usericon/<md5(url)>,
 * where YogaImageLoader.getBitmapFromFile reads it back. An http(s) URL is fetched with a GET; a
 * local path (or file:// URL), as CreatePostActivity hands to the picture viewer, is copied.
 */
public class DownloadIconTask extends DownLoadTask {

	/** The cache directory of YogaImageLoader.getBitmapFromFile. */
	public static final String ICON_DIR = "/sdcard/calneza/usericon/";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	protected String mUrl;
	protected YogaImageLoader.ImageLoaderListener mListener;
	/** True once the file of mUrl is in the cache. */
	protected boolean mIsSuccess = false;
	/**
	 * Bound to the main looper, so the task can be built on any thread and progress still reaches
	 * the UI thread.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	public DownloadIconTask(String url) {
		this.mUrl = url;
	}

	public void setImageLoaderListener(YogaImageLoader.ImageLoaderListener listener) {
		this.mListener = listener;
	}

	@Override
	public void gbkDo() {
		// Clearing the flag at the start lets a task that was cancelled and put back on the queue
		// run its transfer again.
		mIsCancel = false;
		try {
			download(mUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void download(String url) throws IOException {
		mIsSuccess = downloadBitMap(url);
	}

	/** Tells the listener whether the file arrived: 1 = ok, 0 = failed. */
	@Override
	public void gbkPostUI() {
		if (mListener != null) {
			mListener.complate(mIsSuccess ? YogaImageLoader.ImageLoaderListener.COMPLATE_SUCCESS
					: YogaImageLoader.ImageLoaderListener.COMPLATE_FAILED);
		}
	}

	/**
	 * Stores the image of url as ICON_DIR + md5(url). The bytes go to a ".tmp" file first and are
	 * renamed when complete, so a broken transfer never leaves a half file in the cache. Returns
	 * false when the task was cancelled; throws IOException on a network or file error or an HTTP
	 * status other than 200.
	 */
	public boolean downloadBitMap(String url) throws IOException {
		if (url == null || url.length() == 0) {
			throw new IOException("empty url");
		}
		// The cache name is the MD5 of the full URL string, so two URLs for the same image are
		// stored as two files.
		String name = YogaImageLoader.getMD5Str(url);
		if (name == null) {
			throw new IOException("no md5 for " + url);
		}
		File dir = new File(ICON_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can't create " + ICON_DIR);
		}
		File target = new File(dir, name);
		File temp = new File(dir, name + ".tmp");

		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			int total;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Published before connecting, so asyncCommend can disconnect even while
				// getResponseCode is blocking.
				mConnection = connection;
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("GET");
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				// getContentLength is -1 when the server sends no length, and that value is passed
				// on as total.
				total = connection.getContentLength();
				in = connection.getInputStream();
			} else {
				File source = new File(url.startsWith("file://") ? url.substring(7) : url);
				total = (int) source.length();
				in = new FileInputStream(source);
			}
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int current = 0;
			int len;
			// The flag is checked before each 8 KB read, so a cancel stops at the next chunk even
			// if no read fails.
			while (!mIsCancel && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				postProgress(current, total);
			}
			// Closed and cleared before the rename, so the data is written out and finally does
			// not close it again.
			out.close();
			out = null;
			if (mIsCancel) {
				return false;
			}
			// renameTo is not guaranteed to replace an existing file, so an older copy is removed
			// first.
			if (target.exists()) {
				target.delete();
			}
			if (!temp.renameTo(target)) {
				throw new IOException("can't rename " + temp);
			}
			done = true;
			return true;
		} catch (IOException e) {
			if (mIsCancel) {
				// The abort closed the connection under the read.
				return false;
			}
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Clearing mConnection before disconnecting keeps a later asyncCommend from acting on
			// a finished transfer.
			HttpURLConnection connection = mConnection;
			mConnection = null;
			if (connection != null) {
				connection.disconnect();
			}
			// done is set only after a successful rename, so a cancel or an error always removes
			// the temporary file.
			if (!done) {
				temp.delete();
			}
		}
	}

	/** Reports progress to the listener on the UI thread. */
	private void postProgress(final int current, final int total) {
		// The listener is read once, so a later setImageLoaderListener call does not redirect an
		// update already posted.
		final YogaImageLoader.ImageLoaderListener listener = mListener;
		if (listener == null) {
			return;
		}
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.updateProgress(current, total);
			}
		});
	}

}
