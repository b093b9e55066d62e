/*
 * Shows a web page inside an HTML5WebView, with a loading dialog that stays up until the page
 * finishes or fails. A WebViewClient hides the dialog on either outcome; on failure it also hides
 * the web view and shows a toast. An inner bridge object is exposed to the page's JavaScript under
 * the name "Android", which lets the page close this activity.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.view.HTML5WebView;

public class AboutMeActivity extends BasicActivity implements View.OnClickListener {

    private final String TAG = "AboutMeActivity";
    private static final int FROM_COCAH = 10002;

    ListView listView;

    RelativeLayout titleView;
    ImageView view_back;
    TextView main_title_name;

    Button addcar_btn_complete;
    EditText edit_info_car_number;

    private HTML5WebView mWebView;

    String baseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initView();

        initData();
    }

    private void initData() {
        // The dialog is shown after the load starts, and the client callbacks set up in initView
        // are what hide it.
        mWebView.loadUrl("http://www.appsite.example");
        main_title_name.setText("关于我们");
        showLoadingDialog();
    }

    private void initView() {
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageView) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
        view_back.setOnClickListener(this);

        mWebView = (HTML5WebView) findViewById(R.id.htm_webview);
        // LOAD_NO_CACHE makes each load come from the network instead of the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存形式

        //将Java对象映射到页面JavaScript中的对象，通过对象名称就可以在网页中调用对于方法
        mWebView.addJavascriptInterface(new JSInvokeClass(this), "Android");

        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                hideDialog();
                super.onPageFinished(webView, url);

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideDialog();
                // On error the web view is hidden, so the failed page is not left on screen behind
                // the toast.
                mWebView.setVisibility(View.GONE);
                CommonUtil.showToast(mContext, "加载失败");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left:
                back();
                break;
            default:
                break;
        }
    }

    private void back() {
        finish();
    }


    //定义一个业务类，这个类就是JS与JAVA沟通的桥梁
    class JSInvokeClass {
        Activity activity;
        public JSInvokeClass(Activity activity) {
            this.activity=activity;
        }
        //网页调用此方法
        @JavascriptInterface
        public void showToast() {
            // Called from the page, this closes the activity rather than showing anything.
            activity.finish();
        }
        @JavascriptInterface
        public void mobileToast(String args) {
        }
        @JavascriptInterface
        public void showAdress() {

        }

        @JavascriptInterface
        public void showAdress(String str) {

        }

        @JavascriptInterface
        public void goBack(String toast) {

            // The argument is ignored, and the call only finishes the activity.
            activity.finish();
        }

    }


}
