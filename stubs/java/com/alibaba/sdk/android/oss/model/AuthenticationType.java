/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): how requests are signed. */
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    /** signed with the app's own access key/secret through the TokenGenerator */
    ORIGIN_AKSK
}
