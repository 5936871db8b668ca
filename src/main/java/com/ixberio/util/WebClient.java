/*
 * Loading the URL in the same view and returning true keeps every link in the app instead of
 * handing it to another browser.
 */
package com.ixberio.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a dictionary page inside the app's WebView.
 */
public class WebClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
