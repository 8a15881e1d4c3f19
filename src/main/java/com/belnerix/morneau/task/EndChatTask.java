/*
 * Tells the chat service to end the current chat, then reports the outcome to the owning
 * ChatActivity through endChatCompleted. The request goes through the shared HTTP context from
 * StandardHttpContext, and the URL carries no parameters.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belnerix.morneau.activity.ChatActivity;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONObject;

public class EndChatTask extends AsyncTask<Void, Void, ResultData> {

    private ProgressDialog dialog;
    ChatActivity activity;

    public EndChatTask(ChatActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        // Created here rather than in the constructor, so dialog is null until the task is
        // executed.
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.chat_survey_ending));
        dialog.show();
    }

    @Override
    protected ResultData doInBackground(Void... params) {
        ResultData result = new ResultData();
        try {
            String url = "https://gateway.example/ChatService/EndChat";
            ResponseData requestResult = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url);
            String data = requestResult.getData();
            // An empty body maps to ERROR_PARSING_RESPONSE. Any exception, network or JSON, maps
            // to the general ERROR, unlike DownloadArticleTask's ERROR_CONNECTING.
            if (StringUtil.isNullorEmpty(data)) {
                result.setResult(ResultData.ERROR_PARSING_RESPONSE);
            } else {
                String responseString = requestResult.getData();
                // Parsing only validates that the response is JSON
                JSONObject jsonResponse = new JSONObject(responseString);
                // The raw string, not the parsed object, is handed on, so the activity must parse
                // it again to read fields.
                result.setData(responseString);
                result.setResult(ResultData.SUCCESSFUL);
            }
        } catch (Exception e) {
            result.setResult(ResultData.ERROR);
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResultData result) {
        dialog.dismiss();
        activity.endChatCompleted(result);
    }
}
