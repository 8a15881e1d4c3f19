package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belnerix.morneau.ArticleAsyncDelegate;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadArticleTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.ui.HTML5WebView;
import com.belnerix.morneau.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * WebView to display the Videos
 */
public class VideoViewerActivity extends BaseActivity implements ArticleAsyncDelegate {

    /**
     * WebView Object
     */
    private WebView mWebView;
    /**
     * HTML5WebViewObject
     */
    private HTML5WebView mHtml5WebView;

    /**
     * Holds the page's full-screen view while it is shown in the frame container, and null
     * otherwise.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /** 
     * onCreate Callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);
        // Getting the intent values
        Intent startIntent = getIntent();
        // retrieving object data from past Intent
        Serializable data = startIntent.getSerializableExtra("data");
        String articleType = startIntent.getStringExtra("type");
        String articleTitle = startIntent.getStringExtra("title");
        mCustomViewContainer = (FrameLayout) findViewById(R.id.frame_layout);
        // instantiate the WebView object
        mWebView = (WebView) findViewById(R.id.webview);
        // enable javascript in the webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        // enable application cache
        mWebView.getSettings().setAppCacheEnabled(true);
        // DOM storage together with JavaScript lets page scripts keep state in localStorage.
        mWebView.getSettings().setDomStorageEnabled(true);
        // setting narrow column for webview
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setAllowFileAccess(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // plugin state on if sdk >= 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // setPluginState exists only from API level 8, hence the version guard.
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // setting webview view settings
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Progress is shown for every page load and removed when that page finishes.
                showProgress();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }
        });
        // creating new webchrome client
        mWebView.setWebChromeClient(new WebChromeClient() {
            // custom video view
            private View mVideoProgressView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // The WebView is hidden first. When a custom view is already showing, the new one
                // is refused at once through its callback.
                mWebView.setVisibility(View.GONE);
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The container holds at most one child: the page's current full-screen view.
                mCustomViewContainer.removeAllViews();
                mCustomViewContainer.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Nothing to do when no custom view is showing.
                if (mCustomView == null) {
                    return;
                }

                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeAllViews();
                // Cleared before the callback runs, so any call back into onHideCustomView from it
                // stops at the null check.
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        // checking if the extracted data from intent is instance of Article
        if (data instanceof Article) {
            // An Article without a body is downloaded first, and downloadComplete then loads it.
            Article a = (Article) data;
            // checking if the article comes with its body
            if (StringUtil.isNullorEmpty(a.getBody())) {
                // using async call to download the article body
                showProgress();
                DownloadArticleTask aTask = new DownloadArticleTask(this, this);
                aTask.execute(new Article[] { a });

            } else {
                // otherwise
                String body = a.getBody();
                // Bodies not starting with "<html" or "<body" (case-sensitive) are wrapped in a
                // zero-margin page so the content fills the view edge to edge.
                if (!(body.startsWith("<html") || body.startsWith("<body"))) {
                    body = "<html><body style=\"margin: 0; padding: 0\">" + body + "</body></html>";
                }
                // Relative links and images in the body resolve against this base URL.
                mWebView.loadDataWithBaseURL("https://service.example/WHLService/", body, "text/html", "UTF-8",
                        null);
            }
        } else if (data instanceof String) {
            // A String extra (help's video rows) is the URL of the video itself.
            mWebView.loadUrl((String) data);
        }
        LoggingTask ltask = new LoggingTask();
        // Title and type come straight from the extras and can be null when the caller omits them.
        String logVal[] = { articleTitle, articleType, LoggingTask.LOGGING_URL };
        ltask.execute(logVal);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause, so the page and its video run again.
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView with the screen, so no page or video outlives it.
        mWebView.destroy();
        super.onDestroy();
    }

    /*
     * Callback for download completion
     */
    @Override
    public void downloadComplete(ResultData result) {
        // The progress shown before the download is removed first, whatever the outcome.
        removeProgress();
        boolean errorFound = false;
        // Any of these counts as failure: a result other than SUCCESSFUL, unparseable JSON, a
        // missing Status or Body key, or a Status other than 1.
        if (ResultData.SUCCESSFUL.equalsIgnoreCase(result.getResult())) {
            try {
                JSONObject object = new JSONObject((String) result.getData());
                // parsing the json
                if (object.getInt("Status") == 1) {
                    String body = object.getString("Body");
                    if (!(body.startsWith("<html") || body.startsWith("<body"))) {
                        body = "<html><body style=\"margin: 0; padding: 0\">" + body + "</body></html>";
                    }
                    // Downloaded bodies resolve relative links against a different service base
                    // than bodies that arrive with the article.
                    mWebView.loadDataWithBaseURL("https://service.example/WebPortalService/", body, "text/html",
                            "UTF-8", null);
                } else {
                    errorFound = true;
                }
            } catch (Exception e) {
                Log.e("Error", "While parsing article response", e);
                errorFound = true;
            }
        } else {
            errorFound = true;
        }
        // if error found we shall display an alert box
        if (errorFound) {
            // setting up the behaviour for alert box
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.article_download_error));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // After a failure there is nothing to show, so OK closes this screen
                            // as well as the dialog.
                            VideoViewerActivity.this.finish();
                            dialog.dismiss();

                        }
                    });
            alert.show();
        }
    }
}
