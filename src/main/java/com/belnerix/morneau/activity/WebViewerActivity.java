/*
 * Shows a fixed mobile web page in a WebView, with JavaScript and zoom enabled.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnerix.morneau.myeapallianz.R;

public class WebViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_web_view);

		WebView wv = (WebView) findViewById(R.id.webView);
		wv.loadUrl("https://mobile.example");

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// getSettings returns the same settings object, so these zoom flags add to the JavaScript
		// setting above.
		WebSettings settings = wv.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

	}
}
