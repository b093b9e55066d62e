/*
 * Stand-in for the Alibaba OSS Android SDK (old 1.x API): the app signs each request itself.
 * Called by OSSFile with the parts of the string to sign.
 */
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {

    /** @return the Authorization header value, e.g. "OSS " + accessKey + ":" + signature */
    public abstract String generateToken(String httpMethod, String md5, String type, String date,
                                         String ossHeaders, String resource);
}
