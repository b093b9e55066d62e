/*
 * All three constructors end in init, so a view inflated from XML or built in code has JavaScript
 * and DOM storage on and a default WebChromeClient before any page loads.
 */
package calneza.com.yunshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView with the HTML5 settings on (JavaScript, DOM storage).
 */
public class HTML5WebView extends WebView {

	public HTML5WebView(Context context) {
		super(context);
		init();
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Replaces any chrome client set earlier, and a client set later by a caller replaces this
		// one.
		setWebChromeClient(new WebChromeClient());
	}
}
