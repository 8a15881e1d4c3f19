/*
 * Fetches one article's content from the portal service off the main thread and hands a
 * status-coded ResultData to the delegate. A progress dialog is shown before the request and
 * dismissed after it, both on the UI thread, so the delegate is called only once the dialog is
 * gone.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.ArticleAsyncDelegate;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.StringUtil;

public class DownloadArticleTask extends AsyncTask<Article, Void, ResultData> {

    private Context context;
    private final ProgressDialog dialog;
    private ArticleAsyncDelegate delegate = null;

    public DownloadArticleTask(Context context, ArticleAsyncDelegate delegate) {
        this.context = context;
        // Built once per task, so the same dialog object is shown in onPreExecute and dismissed in
        // onPostExecute.
        dialog = new ProgressDialog(context);
        this.delegate = delegate;
    }

    protected void onPreExecute() {
        dialog.setMessage(context.getString(R.string.loadingArticle));
        dialog.show();
    }

    @Override
    protected ResultData doInBackground(final Article... args) {
        // Only the first Article is used. A call with no arguments throws here, before the try
        // block.
        Article article = args[0];
        ResultData result = new ResultData();
        try {
            String url = "https://portal.example/WebPortalService/GetArticle/" + article.getId();
            ResponseData requestResult = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url, "UTF-8");
            String data = requestResult.getData();
            // An empty body counts as a parse error. Any exception from the request, including one
            // from a null article, becomes ERROR_CONNECTING instead.
            if (StringUtil.isNullorEmpty(data)) {
                result.setResult(ResultData.ERROR_PARSING_RESPONSE);
            } else {
                result.setData(data);
                result.setResult(ResultData.SUCCESSFUL);
            }
        } catch (Exception e) {
            result.setResult(ResultData.ERROR_CONNECTING);
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResultData result) {
        dialog.dismiss();
        delegate.downloadComplete(result);
    }
}
