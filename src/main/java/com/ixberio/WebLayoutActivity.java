/*
 * Opens a dictionary page or a password-reset page in a WebView. The address comes from the
 * DictionarySite and SearchWord extras that ShowResult and other callers send.
 */
package com.ixberio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixberio.util.WebClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebLayoutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblayout);

		Bundle b = this.getIntent().getExtras();
		String searchWord = b.getString("com.ixberio.SearchWord");
		String dictionarySite = b.getString("com.ixberio.DictionarySite");

		// if there is no search word, web site address already has it
		//
		String url = dictionarySite;
		// The value "forgotmypassword" is a marker, not an address. In that case SearchWord holds
		// an e-mail address, which is encoded into a fixed reset URL.
		if ( dictionarySite.equals("forgotmypassword")){
			// the e-mail address is sent as a query parameter
			String email = searchWord;
			if (email != null) {
				try {
					email = URLEncoder.encode(email, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
			}
			url = "http://www.quizhost.example/WordUser?act=frg&email=" + email;
		} else 	if (searchWord.length() > 0) {
			// the word is encoded, a space as %20, which reads the same in a path or a query
			String word = searchWord;
			try {
				word = URLEncoder.encode(searchWord, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			// Every "[word]" placeholder is replaced. For example, "ice cream" becomes
			// "ice%20cream". An empty search word leaves the site address unchanged.
			url = dictionarySite.replace("[word]", word);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebClient());

	}
}
