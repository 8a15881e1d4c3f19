/*
 * Sends a message through the counselling portal with two form posts to the mailbox's new-message
 * URL, while a progress dialog is shown. The first post asks for the message edit form and scrapes
 * the subject from a hidden field in the returned HTML. The second post repeats the form with opA
 * set to MSG_SEND and adds the typed body and that subject. The outcome reaches the delegate's
 * messageSent as a ResultData.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.MessageSendDelegate;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.ECounsellingHttpContext;
import com.belnerix.morneau.services.model.ResponseData;

import java.util.Hashtable;

public class SendMessageTask extends AsyncTask<String, Void, ResultData> {

    /*
        Task which sends a message through the E-counselling portal web site.
    */
    private final ProgressDialog dialog;
    private Context context = null;
    private MessageSendDelegate delegate = null;
    private MailBox mailBox = null;

    public SendMessageTask(Context context, MessageSendDelegate delegate, MailBox mailBox) {
        this.context = context;
        dialog = new ProgressDialog(context);
        this.delegate = delegate;
        this.mailBox = mailBox;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Sending Message....");
        dialog.show();
    }

    /**
     * Retrieves the message subject from the portal, then sends the message.
     */
    @Override
    protected ResultData doInBackground(String... args) {
        // args[0] is the message body, and only the second request uses it.
        String msg = args[0];
        ResultData resultData = new ResultData();
        String url = null;
        ResponseData responseData = null;
        Hashtable<String, String> postData = null;
        // In the first request opA and the body are empty, unlike in the send request below, and
        // the reply is read only for its subject field.
        postData = new Hashtable<String, String>();
        postData.put("EC_LANG", "");
        postData.put("op", "MSG_EDIT");
        postData.put("opA", "");
        postData.put("ec__msg_id", "");
        postData.put("ec__view", "");
        postData.put("action", "ec__MEM_USER_MESSAGES");
        postData.put("ec__client_id", mailBox.getClientId());
        postData.put("ec__case_id", mailBox.getCaseId());
        postData.put("ec__msg_memo", "0");
        postData.put("ec__msg_body", "");
        postData.put("ec__msg_idA", "");
        postData.put("ec__msg_edit", "");
        postData.put("ec__msg_subject", "0");

        url = "https://www.ecounselling.example/ec/" + mailBox.getNewMessageURL();

        String subject = null;
        try {

            /* Retrieve the HTML response */
            responseData = HTTPServices.executeHttpPost(ECounsellingHttpContext.getHttpContext(), url, postData);

            String responseStr = null;

             /* Check whether HTML response is null */
            if (responseData == null) {
                resultData.setResult(ResultData.ERROR_PARSING_RESPONSE);
                return resultData;
            }

            responseStr = responseData.getData();
            int index = -1;
            String toMatch =
                    "<input type='hidden' name='ec__msg_subject' value='";
            // For example, if the marker is followed by Hello', index moves just past the marker,
            // j lands on that closing quote, and subject becomes Hello. If no quote follows, j is
            // -1 and substring throws, which the catch reports as ERROR_CONNECTING.
            index = responseStr.indexOf(toMatch);

            if (index == -1) {
                resultData.setResult(ResultData.ERROR_PARSING_RESPONSE);
                return resultData;
            }
            index += toMatch.length();
            int j = responseStr.indexOf('\'', index);

            subject = responseStr.substring(index, j);

        } catch (Exception e) {
            /* Exception occurs while connecting */
            resultData.setResult(ResultData.ERROR_CONNECTING);
            return resultData;
        }

        ////SECOND REQUEST///////
        postData = new Hashtable<String, String>();
        postData.put("EC_LANG", "");
        postData.put("op", "MSG_EDIT");
        postData.put("opA", "MSG_SEND");
        postData.put("ec__msg_id", "");
        postData.put("ec__view", "");
        postData.put("action", "ec__MEM_USER_MESSAGES");
        postData.put("ec__client_id", mailBox.getClientId());
        postData.put("ec__case_id", mailBox.getCaseId());
        postData.put("ec__msg_memo", "0");
        postData.put("ec__msg_body", msg);
        postData.put("ec__msg_idA", "");
        postData.put("ec__msg_edit", "");
        // subject is the value scraped by the first request, which must have succeeded for
        // execution to reach this point.
        postData.put("ec__msg_subject", subject);
        url = "https://www.ecounselling.example/ec/" + mailBox.getNewMessageURL();
        // Success is judged only by the final response URL equalling the posted URL, ignoring
        // case. A null response URL compares unequal and gives ERROR_PARSING_RESPONSE, while a
        // null responseData throws into the catch.
        try {

            /* Retrieve the HTML response */
            responseData = HTTPServices.executeHttpPost(ECounsellingHttpContext.getHttpContext(), url, postData);

            /* Check whether the response URL matches the URL being connected */
            if (url.equalsIgnoreCase(responseData.getUrl())) {
                resultData.setResult(ResultData.SUCCESSFUL);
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
     * Notify the delegate about the result of sending the message
     */
    @Override
    protected void onPostExecute(ResultData result) {
        // The dialog is dismissed before the delegate is notified, so the delegate runs with it
        // already closed.
        dialog.dismiss();
        delegate.messageSent(result);
    }
}
