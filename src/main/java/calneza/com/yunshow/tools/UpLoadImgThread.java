/*
 * Uploads one local image to an OSS bucket and reports the outcome to a Handler. run builds an
 * object key from the current time and the file name, starts a resumable upload that runs in the
 * background, and returns; the SaveCallback later sends what=1 with the key and index on success,
 * or an empty what=2 on failure. A FileNotFoundException while setting up the upload is also
 * reported as what=2.
 */
package calneza.com.yunshow.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.FileNotFoundException;

import calneza.com.yunshow.AppController;

/*
 * 上传图片
 * */
public class UpLoadImgThread extends Thread {

	private final static String TAG = "UpLoadImgThread";
	private Activity context;
	private Handler handler;
	/**
	 * These initializers read AppController's static values when the thread object is built, and
	 * bucketUpload needs ossService already set because initializers run in declaration order.
	 */
	private OSSService ossService = AppController.ossService;
	private String src_file_dir = AppController.srcFileDir;

	private OSSBucket bucketUpload = ossService
			.getOssBucket(AppController.bucketNameUpload);
	String imagePath = "";
	int index;

	public UpLoadImgThread(Activity context, Handler mHandler,
			String imagePath, int index) {
		handler = mHandler;
		this.imagePath = imagePath;
		if (this.context == null) {
			this.context = context;
		}
		this.index = index;
	}

	@Override
	public void run() {
		try {
			// For path "/sdcard/a.jpg" at time 12345 this gives "12345_a.jpg"; a path with no "/"
			// keeps the whole path because lastIndexOf returns -1.
			final String fileName = System.currentTimeMillis()+"_"+imagePath.substring(
					imagePath.lastIndexOf("/")+1, imagePath.length());
			System.out.println(fileName);
			final String ossName = "img1/" +fileName;
			OSSFile bigfFile = ossService.getOssFile(bucketUpload, ossName);
			bigfFile.setUploadFilePath(imagePath, "application/octet-stream");
			// The upload runs in the background, so run returns and the finally block clears
			// context before any callback fires.
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					handler.sendMessage(getMessageByContent(
							index, ossName));
					Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					Log.d(TAG, "[onProgress] - current upload " + objectKey
							+ " bytes: " + byteCount + " in total: "
							+ totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					// The failure message carries no index or key, so the receiver cannot tell
					// which upload failed.
					handler.sendEmptyMessage(2);
					Log.e(TAG, "[onFailure] - upload " + objectKey
							+ " failed!\n" + ossException.toString());
					ossException.printStackTrace();
					ossException.getException().printStackTrace();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} finally {
			context = null;
		}
	}

	/**
	 * Success message: what=1, with the object key under "data" and the caller's index under
	 * "index" in its Bundle.
	 */
	protected Message getMessageByContent(int index, String ossName) {
		Bundle bundle = new Bundle();
		bundle.putString("data", ossName);
		bundle.putInt("index", index);
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = 1;
		return msg;
	}
}
