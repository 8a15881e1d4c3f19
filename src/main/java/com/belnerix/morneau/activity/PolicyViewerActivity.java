/*
 * Shows a document either as an asset file in a zoomable WebView or as plain text, chosen by the
 * "documentType" extra, with an optional title from the "title" extra.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.StringUtil;

public class PolicyViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent ii = getIntent();
		// A missing or empty title extra leaves the inherited title unchanged; the title is set
		// before super.onCreate, along with the back-button flag.
		if (ii.hasExtra("title")) {
			String titleStr = ii.getStringExtra("title");
			if (!StringUtil.isNullorEmpty(titleStr)) {
				title = titleStr;
			}
		}
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String document = intent.getStringExtra("document");
        boolean web = true;
        // Only a type of "text", in any case, switches to text mode; any other type, or none,
        // loads the document as a web page.
        if (intent.hasExtra("documentType")) {
            String documentType = intent.getStringExtra("documentType");
                if("text".equalsIgnoreCase(documentType)) {
                    web = false;
                }
        }


        if(web) {
            // In web mode "document" is a path under the app's assets folder, such as
            // "policy.html"; in text mode it is the body itself.
            String url = "file:///android_asset/" + document;
            setContentView(R.layout.article_viewer);
            WebView wv = (WebView) findViewById(R.id.article_viewer_web);
            WebSettings settings = wv.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            wv.loadUrl(url);
        } else {
            setContentView(R.layout.article_text_viewer);
            TextView bodyView = (TextView)findViewById(R.id.article_viewer_body);
            bodyView.setText(document);
        }
	}

}
