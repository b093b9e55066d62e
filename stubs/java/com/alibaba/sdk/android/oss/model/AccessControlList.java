/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): bucket access levels. */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ, PUBLIC_READ_WRITE
}
