/* Stand-in for the Alibaba OSS Android SDK (old 1.x API): request signing. */
package com.alibaba.sdk.android.oss.util;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    /** "OSS " + accessKey + ":" + base64(HmacSHA1(secretKey, content)) */
    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(utf8), "HmacSHA1"));
            byte[] sign = mac.doFinal(content.getBytes(utf8));
            return "OSS " + accessKey + ":" + Base64.getEncoder().encodeToString(sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
