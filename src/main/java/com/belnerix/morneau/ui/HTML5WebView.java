package com.belnerix.morneau.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView for HTML5 pages (video included).
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
    }
}
