/*
 * Downloads one OSS object on its own thread and reports to the given Handler. The service,
 * directory and bucket are read from AppController's static fields when the object is constructed,
 * so they must be set first. run creates missing parent directories, downloads into a temporary
 * part file and renames it onto the final path before sending the success message. Any failure
 * deletes the part file and sends the failure message.
 */
package calneza.com.yunshow.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;
import java.io.IOException;

import calneza.com.yunshow.AppController;

/*
 * 下载3D模型文件：OSS对象key保存到 AppController.srcFileDir + key
 * 成功 what=1（Bundle "data"=key, "index"），失败 what=2
 * */
public class DownLoadThread extends Thread {

	private final static String TAG = "DownLoadThread";
	private Context context;
	private Handler handler;
	private OSSService ossService = AppController.ossService;
	private String src_file_dir = AppController.srcFileDir;

	private OSSBucket bucketDownLoad = ossService
			.getOssBucket(AppController.bucketNameDownLoad);
	String key = "";
	int index;

	public DownLoadThread(Context context, Handler mHandler, String key,
			int index) {
		this.context = context;
		handler = mHandler;
		this.key = key;
		this.index = index;
	}

	@Override
	public void run() {
		File target = new File(src_file_dir + key);
		// 先写临时文件再改名：文件存在即表示已下载
		File temp = new File(src_file_dir + key + "." + getId() + ".part");
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OSSFile ossFile = ossService.getOssFile(bucketDownLoad, key);
			ossFile.downloadTo(temp.getAbsolutePath());
			if (!temp.renameTo(target)) {
				throw new OSSException(key, new IOException("rename failed: " + target));
			}
			Log.d(TAG, "[onSuccess] - " + key + " download success!");
			handler.sendMessage(getMessageByContent(index, key));
		} catch (Exception e) {
			temp.delete();
			Log.e(TAG, "[onFailure] - download " + key + " failed!\n" + e.toString());
			// The failure message is empty: what=2 with no key or index.
			handler.sendEmptyMessage(2);
		} finally {
			context = null;
		}
	}

	/**
	 * 成功消息：what=1，"data"为对象key，"index"为调用方的序号
	 */
	protected Message getMessageByContent(int index, String key) {
		Bundle bundle = new Bundle();
		bundle.putString("data", key);
		bundle.putInt("index", index);
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = 1;
		return msg;
	}
}
