/*
 * Loads images into RecyclingImageViews through three tiers: a shared in-memory LRU cache, files
 * named by the MD5 of the URL under a fixed sdcard folder, and a network download run by a
 * background task manager. downLoad checks the memory cache first, then a fixed set of default
 * avatar URLs, then shows a placeholder drawable that holds a weak reference to an ImageFileTask;
 * if that task finds no file it hands the URL to an ImageDownloadTask. The view's tag and the
 * placeholder's task link let late results be dropped for reused views. The caches, the listener
 * map and the pause flag are static, so every loader instance shares them.
 */
package calneza.com.yunshow.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;

public class YogaImageLoader {
	/**
	 * Keys are the URL with the view width and height appended, so one URL may hold several
	 * entries of different sizes.
	 */
	private static LruCache<String, RecyclingBitmapDrawable> mMemoryCache;
	/**
	 * One listener per URL; a later downLoad for the same URL replaces the earlier listener, and
	 * entries are removed when a load finishes.
	 */
	static Map<String,ImageLoaderListener> mListenerMap;//加载监听listener;
	/**
	 * Only the presence of a key is checked; the value is never read.
	 */
	static HashMap<String, String> mHashMap;//默认头像地址，直接显示默认图标;
	/**
	 * Default drawables keyed by resource id as a string, decoded once and kept for the process.
	 */
	static Map<String, Bitmap> mBufferBitmaps = null;
	static Bitmap mUserIcon;
	Bitmap mBuffBitmap;
	Context mContext;
	protected boolean mIsAp = false;/*当前是否是在ap热点模式下*/
	/**
	 * Lock and flag used by setPauseWork to hold ImageFileTask work before it reads the file.
	 */
	private static Object mPauseWorkLock = null;
	private static boolean mPauseWork = false;
	/**
	 * Target decode size; also part of every memory-cache key.
	 */
	int mW,mH;
	
	static{//静态初始化;
		if (mMemoryCache == null) {
		int cacheSize;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            cacheSize = 1024 * 1024; // 1MB
        } else {
            // maxMemory is in bytes, so a 64 MB heap gives an 8 MB cache.
            final int memClass = (int) Runtime.getRuntime().maxMemory();
            cacheSize = memClass / 8;
        }
			mMemoryCache = new LruCache<String, RecyclingBitmapDrawable>(cacheSize) {
	            @Override
	            protected void entryRemoved(boolean evicted, String key,
	                    RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
	                // Runs on eviction and on replacement, so the drawable knows the cache no
	                // longer holds it.
	                oldValue.setIsCached(false);
	            }
	            
	            @Override
	            protected int sizeOf(String key, RecyclingBitmapDrawable value) {
	                // Size is in bytes: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving
	                // 40000. Missing or empty bitmaps count as 1 so every entry adds to the total.
	                int bitmapSize = 1;
	                Bitmap bitmap = value.getBitmap();
	                if (bitmap != null) {
	                    bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
	                }
	                if (bitmapSize == 0) {
	                    bitmapSize = 1;
	                }
	                return bitmapSize;
	            }
	        };
		}
		if(mListenerMap==null){
			mListenerMap = new HashMap<String,ImageLoaderListener>();
		}
		if(mHashMap==null){
			mHashMap = new HashMap<String,String>();
			// Requests for any of these URLs show the bundled user icon and never reach disk or
			// network.
			mHashMap.put("http://115.29.187.128/members/images/tou2.jpg","1");
			mHashMap.put("http://dailyyoga.com/members/images/tou.jpg","1");
			mHashMap.put("http://115.29.187.128/members/images/tou.jpg","1");
			mHashMap.put("http://dailyyoga.com/members/images/tou2.jpg","1");
			mHashMap.put("http://dailyyoga.com/members/images/tou_new.png","1");
			mHashMap.put("http://115.29.187.128/upload/images/avatar/default/tou2.jpg","1");
		}
		if(mBufferBitmaps==null){
			mBufferBitmaps = new HashMap<String,Bitmap>();
		}
		
		mPauseWorkLock = new Object();
		mPauseWork = false;
	}
	
	public YogaImageLoader(Context context){
		if(context==null){
			// A null context falls back to the application context; width and height default to
			// the screen size.
			mContext = AppController.getInstance().getApplicationContext();
		}else{
			mContext = context;
		}
		mW = mContext.getResources().getDisplayMetrics().widthPixels;
		mH = mContext.getResources().getDisplayMetrics().heightPixels;
	}
	
	public void setIsAph(boolean isAph){
		mIsAp = isAph;
	}
	
	public void downLoad(final String url, final RecyclingImageView imageView,int defres){
		// The tag is set first so a finished download can tell whether the view still wants this
		// URL.
		imageView.setTag(url);
		// The key must match the one addBitmap builds, e.g. width 720 and height 1280 append
		// "7201280" to the URL.
		RecyclingBitmapDrawable bitmap = getBitmapFromCache((url+mW+mH));
		if(bitmap!=null){
			imageView.setImageDrawable(bitmap);
			// Putting the hit again refreshes its LRU order and marks the drawable cached.
			addBitmap(url,bitmap);
			// Cancels any pending file task this view holds for another URL so it cannot overwrite
			// the cached image.
			cancleFile(url,imageView);
		}else{
			if(mUserIcon==null){
				mUserIcon = BitmapFactory.decodeResource(imageView.getResources(),R.drawable.user_defult_icon);
			}
			mBuffBitmap = getDefaultBitmap(defres);
			boolean res = mHashMap.get(url)!=null;
			if(res){
				imageView.setImageBitmap(mUserIcon);
			}else if(cancleFile(url,imageView)){
				ImageFileTask task = new ImageFileTask(imageView);
				// The placeholder ties the view to its task, which lets cancleFile and
				// onPostExecute find it through the view's drawable.
				FileImage zhanwei_image = new FileImage(task,mBuffBitmap);
				imageView.setImageDrawable(zhanwei_image);
				task.execute(url);
			}
		}
	}
	
	protected Bitmap getDefaultBitmap(int res){
		Bitmap bitmap = null;
		if((mBufferBitmaps.get(res+""))==null){
			// Decodes the resource only on first use, also leaving it in mBuffBitmap.
			mBuffBitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
			mBufferBitmaps.put(res+"", mBuffBitmap);
		}
		bitmap = mBufferBitmaps.get(res+"");
		return bitmap;
	}
	
	/**
	 * Same flow as the three-argument form, but reports 1 to the listener at once on a cache or
	 * default-avatar hit, otherwise after the tasks finish.
	 */
	public void downLoad(final String url, final RecyclingImageView imageView,int defres,ImageLoaderListener loaderListener){
		imageView.setTag(url);
		RecyclingBitmapDrawable bitmap = getBitmapFromCache((url+mW+mH));
		if(bitmap!=null){
			imageView.setImageDrawable(bitmap);
			addBitmap(url,bitmap);
			cancleFile(url,imageView);
			if(loaderListener!=null){loaderListener.complate(1);}
		}else{
			if(mUserIcon==null){
				mUserIcon = BitmapFactory.decodeResource(imageView.getResources(),R.drawable.user_defult_icon);
			}
			mBuffBitmap = getDefaultBitmap(defres);
			boolean res = mHashMap.get(url)!=null;
			if(res){
				imageView.setImageBitmap(mUserIcon);
				if(loaderListener!=null){loaderListener.complate(1);}
			}else if(cancleFile(url,imageView)){
				// Registered before the task starts so both ImageFileTask and ImageDownloadTask
				// can look it up by URL.
				mListenerMap.put(url, loaderListener);
				ImageFileTask task = new ImageFileTask(imageView);
				FileImage zhanwei_image = new FileImage(task,mBuffBitmap);
				imageView.setImageDrawable(zhanwei_image);
				task.execute(url);
			}
		}
	}
	
	/**
	 * The new size stays on this instance and is used for all later loads and cache keys.
	 */
	public void downLoad(String url,RecyclingImageView imageView,int w,int h,int defres){
		this.mW = w;
		this.mH = h;
		this.downLoad(url, imageView,defres);
	}
	
	public interface ImageLoaderListener{
		int COMPLATE_SUCCESS=1,COMPLATE_FAILED=0,COMPLATE_HAS=2;
		void complate(int state);
		void updateProgress(int curprogress,int total);
	}
	
	/**
	 * First stage: decodes the cached file off the main thread; on a miss it hands the URL to a
	 * network task.
	 */
	class ImageFileTask extends ExAsyncTask<String, Void, RecyclingBitmapDrawable>{
		private WeakReference<RecyclingImageView> imgViReference;
		private String key;
				
		public ImageFileTask(RecyclingImageView imageView){
			imgViReference = new WeakReference<RecyclingImageView>(imageView);
		}
		
		@Override
		protected RecyclingBitmapDrawable doInBackground(String... params) {
			// Blocks while loading is paused; after each wakeup a cancelled task leaves the loop.
			// Interrupts are swallowed and the wait resumes.
			synchronized (mPauseWorkLock) {
	            while (mPauseWork && !isCancelled()) {
	                try {
	                    mPauseWorkLock.wait();
	                } catch (InterruptedException e) {}
	            }
	        }
			// key is set only here, so until the task runs cancleFile treats it as a task for
			// another URL.
			this.key = params[0];
			return getBitmapFromFile(key);
		}
		
		@Override
		protected void onPostExecute(RecyclingBitmapDrawable result){
			ImageLoaderListener listener = mListenerMap.get(key);
			final RecyclingImageView imageViews = imgViReference.get();
			if(result!=null){
				addBitmap(key,result);
				mListenerMap.remove(key);
				if(imageViews!=null){
					ImageFileTask task = getImageFileTask(imageViews);
					// Only the task the view still points to may set the image; an older task for
					// a recycled view is ignored.
					if(this == task){
						imageViews.setImageDrawable(result);
					}
				}
				if(listener!=null){listener.complate(1);}
			}else if(imageViews!=null){
				ImageDownloadTask task = new ImageDownloadTask(key, imageViews);
				task.setImageLoaderListener(listener);
				BgkTaskMange.getInstance().executeDownloadTask(task);
			}
		}
	}
	
	/**
	 * Second stage: fetches the URL, then decodes the resulting file with the same size rules.
	 */
	class ImageDownloadTask extends DownloadIconTask{
		private WeakReference<RecyclingImageView> imgViReference;
		RecyclingBitmapDrawable mBitmap;
		public ImageDownloadTask(String url,RecyclingImageView imageView) {
			super(url);
			imgViReference = new WeakReference<RecyclingImageView>(imageView);
		}
	
		@Override
		public void download(String URl) throws IOException {
			String string = "ImageDownloadTask";
			// A string literal is interned, so every ImageDownloadTask shares this lock and the
			// blocks inside it run one at a time.
			synchronized (string) {
				try{
					downloadBitMap(URl);
					mBitmap = getBitmapFromFile(URl);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	
		@Override
		public void gbkPostUI() {
				// The listener is removed whether or not the load succeeded.
				ImageLoaderListener listener = mListenerMap.get(mUrl);
				mListenerMap.remove(mUrl);
				if(mBitmap!=null){
					addBitmap(mUrl,mBitmap);
					final RecyclingImageView imageViews = imgViReference.get();
					if(imageViews!=null){
						String key = (String)imageViews.getTag();
						// Compares the view's current tag with this URL so a reused view keeps its
						// newer image.
						if(mUrl.equals(key)){
							imageViews.setImageDrawable(mBitmap);
							Log.d("dwn_end", "mUrl="+mUrl);
						}
					}
					if(listener!=null){listener.complate(1);}
				}else{
					if(listener!=null){listener.complate(0);}
				}
		}
	}
	
	/**
	 * Placeholder drawable showing the default bitmap; the weak reference lets a finished task be
	 * collected while the view still shows it.
	 */
	class FileImage extends BitmapDrawable{
		private final WeakReference<ImageFileTask> taskReference;
		public FileImage(ImageFileTask task,Bitmap bitmap){
			super(bitmap);
			taskReference = new WeakReference<ImageFileTask>(task);
		}
		public ImageFileTask getImageFileTask(){
			return taskReference.get();
		}
	}
	
	/**
	 * Returns true when a new task should start: no pending task, or one for a different URL,
	 * which is cancelled. Returns false when the view's task already has this URL.
	 */
	boolean cancleFile(String url,ImageView imageView){
		ImageFileTask task = getImageFileTask(imageView);
		boolean cancel = true;
		if(task!=null){
			String key = task.key;
			if(!(key!=null&&key.equals(url))){
				task.cancel(true);
			}else{
				cancel = false;
			}
		}
		return cancel;
	}
	
	public RecyclingBitmapDrawable getBitmapFromCache(String url) {  
		synchronized (mMemoryCache) {
	        // Returns null on a miss; callers pass the URL with width and height appended.
	        final RecyclingBitmapDrawable bitmap = mMemoryCache.get(url);  
	        return bitmap;
		}
    }
	
	public RecyclingBitmapDrawable getBitmapFromFile(String url){
		RecyclingBitmapDrawable draw = null;
		 // The file name is the MD5 of the URL, the same name the two-argument saveBitmapToCache
		 // writes.
		 String mCacheFileName = getMD5Str(url);
         if(mCacheFileName==null){return null;}
         String name = "/sdcard/calneza/usericon/"+mCacheFileName;
         boolean sdCard = Environment.getExternalStorageState().equals(  
    	            Environment.MEDIA_MOUNTED);  
         // Returns null when external storage is not mounted or the file cannot be decoded.
         if(sdCard){
             BitmapUtile bitmapUtile = BitmapUtile.getBitmapUtile();
             Bitmap bitmap = bitmapUtile.decodeBitmap(name, mW, mH);
             if(bitmap == null){return null;}
             draw = new RecyclingBitmapDrawable(mContext.getResources(), bitmap); 
         }
		return draw;
	}
	
	/**
	 * The MD5 string
	**/
	protected static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// Hashes the UTF-8 bytes; either failure returns null, which getBitmapFromFile treats
			// as a miss.
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Pads each byte to two hex digits, e.g. 0x0a becomes "0a", giving 32 characters for
			// the 16-byte digest.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}
	
	private ImageFileTask getImageFileTask(ImageView imageView){
		if(imageView!=null){
			Drawable drawable = imageView.getDrawable();
			// Only a FileImage placeholder carries a task; any other drawable means nothing is
			// pending.
			if(drawable instanceof FileImage){
				FileImage fileImage = (FileImage)drawable;
				return fileImage.getImageFileTask();
			}
		}
		return null;
	}
	
	/**
	 * true holds new file tasks at the wait in doInBackground; false wakes every waiting task.
	 */
	public static void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
        	mPauseWork = pauseWork;
            if (!mPauseWork) {
            	mPauseWorkLock.notifyAll();
            }
        }
    }
	
	private void addBitmap(String url, RecyclingBitmapDrawable bitmap){
		if(bitmap != null){
			// Uses the same key that downLoad reads, so the same URL at another size is a separate
			// entry.
			mMemoryCache.put((url+mW+mH), bitmap);
			bitmap.setIsCached(true);
		}
	}
	
	public void saveBitmapToCache(Bitmap bitmap, String url) throws IOException{
		String mCacheFileName = getMD5Str(url);
		// Same folder and file name that getBitmapFromFile reads, so a saved bitmap is found on
		// the next load.
		File app_eartupdown_dir = new File("/sdcard/calneza/usericon/");
	    app_eartupdown_dir.mkdirs();
	    File mCacheImageFile = new File(app_eartupdown_dir, mCacheFileName);
	    if(!mCacheImageFile.exists()){
	    	mCacheImageFile.createNewFile();
	    }
	    FileOutputStream fileOutputStream = new FileOutputStream(mCacheImageFile);
	    // Written as JPEG at quality 100 whatever the source format.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
	    fileOutputStream.close();
	}
	
	public void saveBitmapToCache(Bitmap bitmap,String dir, String url) throws IOException{
		// dir is appended as is, so "/a" gives ".../userimage/a"; files here get a .jpg suffix.
		String path = "/sdcard/calneza/userimage"+dir;
		File mFile=new File(path);
		if(!(mFile.exists())){
			mFile.mkdirs();
		}
		String mCacheFileName = getMD5Str(url);
		File mCacheImageFile = new File(path,mCacheFileName+".jpg");
		if(!(mCacheImageFile.exists())){
			mCacheImageFile.createNewFile();
		}
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(mCacheImageFile));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
		bufferedOutputStream.flush();
		bufferedOutputStream.close();
	}
	
	public void clearCache() {  
       
    }
}
