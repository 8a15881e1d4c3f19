package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.RegistrationAsyncDelegate;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.ECounsellingHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.Hashtable;

public class RegistrationTask extends AsyncTask<String, Void, ResultData> {

    /*
        Task  which connects to the E-counselling portal web site and retrieves the HTML content.
    */
    protected static String BASE_URL = "https://www.ecounselling.example/ec/";
    private final ProgressDialog dialog;
    private Context context = null;
    private RegistrationAsyncDelegate delegate = null;
    private Hashtable<String, String> postData = null;

    public RegistrationTask(Context context, RegistrationAsyncDelegate delegate, Hashtable<String, String> postData) {
        this.context = context;
        this.delegate = delegate;
        this.postData = postData;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(context.getResources().getString(R.string.general_msg_connecting_to_server));
        dialog.show();
    }

    /**
     * connects to the E-counselling portal web site and retrieves the HTML content.
     */
    @Override
    protected ResultData doInBackground(String... args) {
        String url = args[0];
        ResultData resultData = new ResultData();
        url = BASE_URL + url;
        postData.put("EC_LANG", LanguageUtil.getLanguageENorFR());
        ResponseData responseData;
        try {
            /* Retrieve the HTML response */
            responseData = HTTPServices.executeHttpPost(ECounsellingHttpContext.getHttpContext(), url, postData);

            /* Check whether HTML response is null or empty */
            if (StringUtil.isNullorEmpty(responseData.getData()) ||
                    StringUtil.isNullorEmpty(responseData.getUrl())) {
                resultData.setResult(ResultData.ERROR_CONNECTING);
                return resultData;
            }

            String responseStr = responseData.getData();
            String responseUrl = responseData.getUrl();
            /* The response URL must match the URL being connected */
            if (responseUrl.equalsIgnoreCase(url)) {
                resultData.setResult(ResultData.SUCCESSFUL);
                resultData.setData(responseStr);
            } else {
                resultData.setResult(ResultData.ERROR_PARSING_RESPONSE);
            }
        } catch (Exception e) {
            /* Exception occurs while connecting */
            resultData.setResult(ResultData.ERROR_CONNECTING);
        }

        return resultData;
    }

    /**
     * Notify the delegate about the result of the HTML retrieval
     */
    @Override
    protected void onPostExecute(ResultData result) {
        dialog.dismiss();
        delegate.RegistrationTaskComplete(result);
    }
}
