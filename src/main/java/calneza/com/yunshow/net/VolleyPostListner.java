/*
 * Callback pair that every request helper in JsonObjectPostRequest uses to report an outcome, each
 * tagged with the caller's int code.
 */
package calneza.com.yunshow.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyPostListner {
    /**
     * 服务请求失败时回调.
     *
     * @param code
     * @param errorObj
     */
    public void volleyPostError(final int code, final VolleyError errorObj);

    /**
     * 服务请求成功时回调.
     *
     * @param code
     * @param json
     */
    public void volleyPostSuccess(final int code, final JSONObject json);
}
