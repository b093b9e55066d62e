/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): network settings of the OSS client. */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout = 30 * 1000;
    private int socketTimeout = 30 * 1000;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setMaxConcurrentTaskNum(int num) {
    }

    public void setIsSecurityTunnelRequired(boolean required) {
    }
}
