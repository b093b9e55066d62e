/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): a failed upload or download. */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private final Exception exception;

    public OSSException(String objectKey, Exception exception) {
        super("[" + objectKey + "] " + exception, exception);
        this.exception = exception;
    }

    /** the cause; never null */
    public Exception getException() {
        return exception;
    }
}
