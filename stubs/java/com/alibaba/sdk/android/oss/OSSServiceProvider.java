/*
 * Stand-in for the Alibaba OSS Android SDK (old 1.x API): hands out the one OSSService.
 * See OSSService for what the stand-in does.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null) {
            service = new OSSService();
        }
        return service;
    }
}
