/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): the SDK's log switch. */
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    private static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void logD(String msg) {
        if (enabled) {
            System.out.println("OSS: " + msg);
        }
    }
}
