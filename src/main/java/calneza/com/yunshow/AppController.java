/*
 * Sets up process-wide state when the app starts. onCreate first hands the stored user profile to
 * VData and then warms the cached MeasureData parsed from an XML asset. Next it reads the OSS
 * credentials and bucket names from manifest meta-data, writes two random-content files to
 * external storage, and configures the shared OSSService. The static key fields are read by the
 * token generator each time a request is signed, so they must be loaded before any upload. A
 * single lazily created Volley RequestQueue backs the tag-based add and cancel helpers.
 */
package calneza.com.yunshow;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import calneza.com.yunshow.bean.MeasureData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.bean.ModelUserInfo;
import calneza.com.yunshow.tools.PullMeasureParser;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;
    /**
     * Stays null until a parse succeeds, so getMeasureData retries the parse on every call after a
     * failure.
     */
    public MeasureData data;
    /**
     * Static and created on first use; cancelPendingRequests checks for null, so it does nothing
     * before the first request is added.
     */
    private static RequestQueue mRequestQueue;
    /**
     * The OSS fields below are static so other classes can read them through the class; each stays
     * null if its meta-data lookup fails or its key is absent.
     */
    public static OSSService ossService;
    public static String accessKey;
    public static String screctKey;
    public static String srcFileDir;
    public static String bucketName;
    public static String bucketNameUpload;
    public static String bucketNameDownLoad;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        init();
        // Called only to fill the cache early; the return value is ignored here.
        getMeasureData();

        // Runs after the profile and measurement data, and builds the OSS service last.
        initOssData();
    }

    /**
     * Parses the asset once and caches the result; on any exception it logs and returns null.
     */
    public MeasureData getMeasureData() {
        if (data == null) {
            try {
                InputStream is = getAssets().open("measurement_system.xml");
                PullMeasureParser parser = new PullMeasureParser();
                try {
                    data = parser.parse(is);
                } finally {
                    // Closes the asset stream even when the parser throws.
                    is.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return data;
    }


    /**
     * Loads the saved user through ModelUserInfo and passes it to VData.setUserData before
     * anything else uses the app.
     */
    private void init() {
        ModelUserInfo info = new ModelUserInfo(this);
        ModelUser basicInfo = info.getData();
        VData.setUserData(basicInfo);

    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so the third argument becomes the tag in
     * that case; e.g. tag "" with TAG "login" tags the request "login".
     */
    public <T> void addToRequestQueue(Request<T> req, String tag,
                                      String TAG) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Sets the tag exactly as given, with no fallback and no log line.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued request whose tag equals the argument; any exception from the cancel is
     * ignored.
     */
    public <T> void cancelPendingRequests(Object tag) {
        try {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
                Log.i("===============cancel", tag + "");
            }
        } catch (Exception e) {

        }
    }


    /**
     * If the package lookup throws, all five fields stay null and setup still continues with the
     * local files and the OSS service.
     */
    private void initOssData() {
        // 从manifest的meta-data读取OSS账户信息
        try {
            accessKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.alibaba.app.ossak");
            screctKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.alibaba.app.osssk");
            bucketName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.alibaba.app.ossbucketname");
            bucketNameUpload = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.alibaba.app.ossbucketnamepic");
            bucketNameDownLoad = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.alibaba.app.ossbucketnamewemay");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Storage errors are ignored so that initOssService still runs.
            initLocalFile();
        } catch (Exception e) {

        }

        initOssService();
    }

    /**
     * Configures the process-wide OSS service: default region host, public-read ACL for new
     * objects, key-pair authentication through a custom token generator, and network limits.
     */
    private void initOssService() {
        OSSLog.enableLog();
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(this);

        ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com"); // 杭州区域
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            /**
             * 用当前app的Access Key和Access Screct对请求内容签名
             */
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                                        String ossHeaders, String resource) {
                // Method, MD5, type and date are each followed by "\n", and headers and resource
                // are joined with no separator; e.g. GET with empty MD5, type and headers and
                // resource "/b/k" gives "GET\n\n\n" + date + "\n/b/k".
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
                        + ossHeaders + resource;
                // Reads the static keys at signing time, so the values loaded in initOssData are
                // the ones used.
                return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        // Milliseconds divided by 1000 with integer truncation give epoch seconds as the SDK's
        // reference time.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

        /**
         * 设置网络参数
         */
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(30 * 1000); // 连接超时30秒
        conf.setSocketTimeout(30 * 1000); // socket超时30秒
        conf.setMaxConcurrentTaskNum(5); // 同一时间最大并发任务数
        conf.setIsSecurityTunnelRequired(false); // 不使用OSS安全隧道
        ossService.setClientConfiguration(conf);

    }

    /**
     * srcFileDir ends in "/" so that file names can be appended directly; mkdir creates only the
     * last directory level. FileOutputStream truncates, so both files are rewritten on every
     * start.
     */
    private void initLocalFile() throws IOException {
        srcFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calneza/";
        File fileDir = new File(srcFileDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File file1m = new File(srcFileDir + "file1m");
        File file10m = new File(srcFileDir + "file10m");

        // 1048576 / 4096 = 256 writes; the 10 MiB file takes 2560.
        writeRandomContentToFile(file1m, 1048576); // 1024 * 1024
        writeRandomContentToFile(file10m, 10485760);// 1024 * 1024 * 10

    }

    /**
     * One 4096-byte random block is written over and over, and size is rounded down to a multiple
     * of 4096; e.g. size 5000 gives one write of 4096 bytes. The stream is closed in finally.
     */
    private void writeRandomContentToFile(File file, long size) throws IOException {
        FileOutputStream fileOutput = new FileOutputStream(file);
        byte[] buffer = new byte[4096]; // 1024 * 4
        Random rand = new Random();
        rand.nextBytes(buffer);
        try {
            for (int i = 0; i < size / 4096L; i++) {
                fileOutput.write(buffer);
            }
        } finally {
            fileOutput.close();
        }
    }
}
