/*
 * Stand-in for the Alibaba OSS Android SDK (old 1.x API), which is not served by any repository.
 * Only what AppController.initOssService, tools/UpLoadImgThread and tools/DownLoadThread call.
 * It really stores: an upload PUTs the file to http://<bucket>.<hostId>/<key>, a download GETs it;
 * the JVM's http.proxyHost/http.proxyPort lead those calls to the server stand-in (stubs/java/stubserver).
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/** The service: global settings plus the factories for buckets and files. Got from OSSServiceProvider. */
public class OSSService {

    private String globalDefaultHostId = "oss-cn-hangzhou.aliyuncs.com";
    private TokenGenerator globalDefaultTokenGenerator;
    private ClientConfiguration clientConfiguration = new ClientConfiguration();

    OSSService() {
    }

    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.globalDefaultHostId = hostId;
    }

    public String getGlobalDefaultHostId() {
        return globalDefaultHostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.globalDefaultTokenGenerator = tokenGenerator;
    }

    public TokenGenerator getGlobalDefaultTokenGenerator() {
        return globalDefaultTokenGenerator;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.clientConfiguration = conf;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }
}
