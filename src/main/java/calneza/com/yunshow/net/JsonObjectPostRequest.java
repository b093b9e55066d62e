/*
 * Sends JSON requests through a shared Volley queue and reports outcomes to a VolleyPostListner.
 * The static requestGet, requestPost, requestPut and requestDelete helpers append signed query
 * parameters from getGetParem to the URL, build a JsonObjectRequest with a 30-second timeout and
 * queue it under requestTag through AppController. They can also show a Dialog whose cancellation
 * cancels every pending request with that tag. Both callbacks pass the caller's int tag to the
 * listener and then dismiss the dialog. The signature is a lowercase hex SHA-1 of the sorted
 * token, uid, password and timestamp. The class is also a Request subclass that posts a string map
 * as parameters and parses the reply as a JSONObject, and it offers connectivity checks.
 */
package calneza.com.yunshow.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.PreferenceUitl;

public class JsonObjectPostRequest extends Request<JSONObject> {

    /**
     * Receives the parsed JSONObject from deliverResponse; failures go to the ErrorListener passed
     * to super instead.
     */
    private Response.Listener<JSONObject> mListener;
    /**
     * May be null; getParams returns it as-is.
     */
    private Map<String, String> mMap;

    private Context mContext;

    // 设置请求超时时间30秒
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    public static final String TOKEN = "YOUR_API_TOKEN";

    public JsonObjectPostRequest(Context context, String url,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,
            Map<String, String> map) {
        // Volley routes failures, including a ParseError from parseNetworkResponse, to
        // errorListener.
        super(Method.POST, url, errorListener);
        CommonUtil.log(1, "httpUrl", url);
        mContext = context;
        mListener = listener;
        this.mMap = map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Logs every parameter before Volley encodes the map into the request body; a null or
        // empty map skips the logging and is returned unchanged.
        if (mMap != null && !mMap.isEmpty()) {
            for (Map.Entry<String,String> entry : mMap.entrySet())
                CommonUtil.log(1, "param", entry.getKey() + ":" + entry.getValue());
        }
        return mMap;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Starts at 30 s with Volley's default retry count and backoff multiplier; each retry adds
        // the current timeout times that multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return retryPolicy;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8") ;
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> res = null;
        try {
            // The body is decoded with the charset named in the response headers, or Volley's
            // default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry from parseCacheHeaders lets Volley apply the response's caching
            // headers.
            res = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError, so a bad charset or malformed JSON reaches
            // the error listener rather than throwing.
            res = Response.error(new ParseError(e));
        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this with the parsed object only after a successful parse.
        mListener.onResponse(response);
    }


    /**
     * Returns at once; the result arrives later through listner together with tag, so one listener
     * can tell several requests apart. dialog may be null.
     */
    public static void requestPost( Context ctx, HashMap<String,String> params, String urlStr, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag){
        // Signed parameters follow ? or, when the URL already has a query, &: "/list" becomes
        // "/list?signature=…&uid=…&gid=…" and "/list?page=2" becomes "/list?page=2&signature=…".
        String url = urlStr.contains("?")?(urlStr+"&"+getGetParem(ctx)):(urlStr+"?"+getGetParem(ctx));
        // Each map entry becomes a string-valued JSON field in the POST body.
        JSONObject json = new JSONObject(params);
        JsonObjectRequest req = new JsonObjectRequest(Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listner.volleyPostSuccess(tag, response);
                        // The listener runs before the dialog is dismissed.
                        hideDialog(dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.log(1,requestTag+" error", error.getMessage());
                        listner.volleyPostError(tag, error);
                        hideDialog(dialog);
                    }
                });

        // Set here because JsonObjectRequest does not use this class's getRetryPolicy override;
        // the values are the same.
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued before the dialog appears, so cancelling the dialog finds it
        // already under requestTag.
        AppController.getInstance().addToRequestQueue(req, requestTag);
        if (dialog != null){
            if(!dialog.isShowing()){
                dialog.show();
            }
            // Touches outside the dialog do not cancel it, so only an explicit cancel such as the
            // back key stops the request.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dia) {
                    // Cancels every pending request sharing requestTag, not only this one; Volley
                    // delivers no callback for a cancelled request.
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    /**
     * Sends the given JSONObject as the body unchanged; otherwise it behaves like the map version.
     */
    public static void requestPost( Context ctx, JSONObject params, String urlStr, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag){

        String url = urlStr.contains("?")?(urlStr+"&"+getGetParem(ctx)):(urlStr+"?"+getGetParem(ctx));
        JsonObjectRequest req = new JsonObjectRequest(Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listner.volleyPostSuccess(tag, response);
                        hideDialog(dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.log(1,requestTag+" error", error.getMessage());
                        listner.volleyPostError(tag, error);
                        hideDialog(dialog);
                    }
                });

        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(req, requestTag);
        if (dialog != null){
            if(!dialog.isShowing()){
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dia) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    /**
     * Sends the JSON body with HTTP DELETE and reports through the same volleyPostSuccess and
     * volleyPostError callbacks as the other helpers.
     */
    public static void requestDelete( Context ctx, JSONObject params, String urlStr, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag){
        String url = urlStr.contains("?")?(urlStr+"&"+getGetParem(ctx)):(urlStr+"?"+getGetParem(ctx));
        JsonObjectRequest req = new JsonObjectRequest(Method.DELETE, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listner.volleyPostSuccess(tag, response);
                        hideDialog(dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.log(1,requestTag+" error", error.getMessage());
                        listner.volleyPostError(tag, error);
                        hideDialog(dialog);
                    }
                });

        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(req, requestTag);
        if (dialog != null){
            if(!dialog.isShowing()){
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dia) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    /**
     * Same result as isOpenNetwork.
     */
    public static boolean checkNet(Context ctx){
        return isOpenNetwork(ctx);
    }

    /**
     * 判断网络链接状况.
     *
     * @param context
     *            the context
     * @return true, if is open network
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the result is false.
        if (connManager != null) {

            NetworkInfo[] infos = connManager.getAllNetworkInfo();
            if (infos != null) {
                // Returns true as soon as any network of any type reports CONNECTED; an empty or
                // null list gives false.
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是wifi连接.
     *
     * @param context
     *            the context
     * @return true, if is open wifi
     */
    public boolean isOpenWifi(Context context) {
        // Unlike the other checks this is an instance method.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // True only when a Wi-Fi NetworkInfo exists and is connected; a link over any other
        // network type gives false.
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Dismisses only a non-null dialog that is showing; any exception thrown while dismissing is
     * caught and ignored.
     */
    private static void hideDialog(Dialog dialog){
        try{
            if (dialog != null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Sends no body; the signed URL is logged before queuing and the response JSON is logged
     * before the listener runs.
     */
    public static void requestGet( Context ctx, String urlStr, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag){

        String url = urlStr.contains("?")?(urlStr+"&"+getGetParem(ctx)):(urlStr+"?"+getGetParem(ctx));
        CommonUtil.log(1,"requestGetName" + requestTag, url);
        JsonObjectRequest jr = new JsonObjectRequest(Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        CommonUtil.log(1,requestTag+" response", json.toString());
                        listner.volleyPostSuccess(tag, json);
                        hideDialog(dialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1,requestTag+" error", error.getMessage());
                listner.volleyPostError(tag, error);
                hideDialog(dialog);
            }
        });

        jr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jr, requestTag);
        if (dialog != null) {
            if(!dialog.isShowing()){
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dia) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    /**
     * Map version sent with HTTP PUT; each entry becomes a string-valued JSON field.
     */
    public static void requestPut( Context ctx, HashMap<String,String> params, String urlStr, final int tag, final VolleyPostListner listner, final Dialog dialog, final String requestTag){

        String url = urlStr.contains("?")?(urlStr+"&"+getGetParem(ctx)):(urlStr+"?"+getGetParem(ctx));
        JSONObject json = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Method.PUT, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        listner.volleyPostSuccess(tag, json);
                        hideDialog(dialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.log(1,requestTag+" error", error.getMessage());
                listner.volleyPostError(tag, error);
                hideDialog(dialog);
            }
        });

        jr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jr, requestTag);
        if (dialog != null) {
            if(!dialog.isShowing()){
                dialog.show();
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dia) {
                    AppController.getInstance().cancelPendingRequests(requestTag);
                }
            });
        }
    }

    /**
     * Builds the query text added to every helper URL. gid is the current time in milliseconds, so
     * each request carries a fresh signature. uid is the phone from VData's user data, and the
     * password comes from PreferenceUitl.getSharedPre under the key "password".
     */
    private static String getGetParem(Context ctx){

        String uid = VData.getUserData().getPhone();
        String gid = System.currentTimeMillis() + "";
        String pss = PreferenceUitl.getSharedPre(ctx, "password");

        String sign = getSignature(TOKEN, uid,pss,gid);
        // The password is not put in the query and only enters the signature; with uid "u" and gid
        // "123" this gives "signature=<hex>&uid=u&gid=123".
        String getParam = "signature=" + sign + "&uid=" + uid + "&gid=" + gid;

        return getParam;
    }

    /**
     * The four values are sorted lexicographically before joining, so the hash depends only on
     * which values are given and not their argument order: {"b","a","d","c"} joins to "abcd".
     */
    public static String getSignature(String token, String uid, String pssword, String guid) {
        String[] ArrTmp = {token, uid, pssword, guid};
        Arrays.sort(ArrTmp);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ArrTmp.length; i++) {
            sb.append(ArrTmp[i]);
        }
        String signature = Encrypt(sb.toString());
        return signature;
    }

    private static String Encrypt(String strSrc) {
        MessageDigest md = null;
        String strDes = null;

        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] bt = strSrc.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            // SHA-1 yields 20 bytes, so the hex string is 40 characters.
            strDes = bytes2Hex(md.digest()); // to HexString
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Error");
            // The signature is then null, and string concatenation in getGetParem puts the text
            // "null" into the query.
            return null;
        }
        return strDes;
    }

    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 first, so byte -1 gives "ff"
            // rather than "ffffffff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Pads single digits so every byte takes two characters: 10 gives "a", written as
            // "0a".
            if (tmp.length() == 1)
                des += "0";
            des += tmp;
        }
        return des;
    }
}
