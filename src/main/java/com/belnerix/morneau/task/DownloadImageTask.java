/*
 * Downloads the image bytes for each online-tool entry in turn and stores them on the entries
 * themselves, so the caller reads the results from the objects it passed in. When done, the
 * delegate's taskComplete gets a ResultData carrying RESULT as its result code.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;

public class DownloadImageTask extends AsyncTask<OnlineToolsListData, Void, ResultData> {

    public static String RESULT = "IMAGE_DOWNLOAD";

    private GenericWithDataAsyncDelegate delegate;
    private ProgressDialog dialog;

    public DownloadImageTask(Context context, GenericWithDataAsyncDelegate delegate) {
        this.delegate = delegate;

        // Set progress dialog
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.general_msg_connecting_to_server));
    }

    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected ResultData doInBackground(final OnlineToolsListData... args) {
        for (int i = 0; i < args.length; i++) {
            OnlineToolsListData data = args[i];
            // A failed download is swallowed per entry, leaving that entry's image unchanged and
            // moving on to the next.
            try {
                byte[] image = HTTPServices.executeBinaryHttpGet(data.getImagePath());
                args[i].setImage(image);
            } catch (Exception e) {
            }
        }
        ResultData result = new ResultData();
        return result;
    }

    @Override
    protected void onPostExecute(final ResultData result) {
        dialog.dismiss();
        // The delegate always receives RESULT, however many downloads succeeded.
        ResultData resultData = new ResultData();
        resultData.setResult(RESULT);
        delegate.taskComplete(resultData);
    }
}
