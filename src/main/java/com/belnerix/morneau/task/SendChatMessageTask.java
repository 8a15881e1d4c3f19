/*
 * Sends one chat line typed in ChatActivity to the chat gateway and passes the server's reply back
 * to that activity. The input box is disabled and read on the UI thread before the request. In the
 * background the text is trimmed and posted as JSON, and the reply becomes a SendMessageResponse.
 * Afterwards the box is enabled again in every case. Only on success is it cleared and
 * sendMessageComplete called; otherwise an alert is shown and the typed text stays for another
 * try.
 */
package com.belnerix.morneau.task;

import android.os.AsyncTask;
import android.widget.EditText;

import com.belnerix.morneau.activity.ChatActivity;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SendMessageResponse;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONObject;

public class SendChatMessageTask extends AsyncTask<Void, Void, SendMessageResponse> {

    private String msg;
    private ChatActivity activity;

    public SendChatMessageTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        EditText messageInput = activity.getMessageInput();
        messageInput.setEnabled(false);
        // msg is captured here on the UI thread, because doInBackground runs on a worker thread
        // and reads only this field.
        msg = messageInput.getText().toString();
    }

    @Override
    protected SendMessageResponse doInBackground(Void... params) {
        SendMessageResponse result = new SendMessageResponse();
        ResponseData responseData;
        try {
            msg = msg.trim();

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("Message", msg);
            // The request always reports AgentTyping as false along with the trimmed message.
            jsonRequest.put("AgentTyping", false);

            String url = "https://mobilegateway.eapservice.example/ChatService/SendMessage";
            responseData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(), url, jsonRequest);

            String response = responseData.getData();
            // A reply that is null or empty counts as a parsing error, not a connection error.
            if (StringUtil.isNullorEmpty(response))
                result.setResult(ResultData.ERROR_PARSING_RESPONSE);
            else {
                String responseStr = responseData.getData();

                JSONObject responseJson = new JSONObject(responseStr);

                // If ResultCode, ChatEnded or AgentTyping is missing, the JSON getters throw, and
                // the catch below reports ERROR rather than ERROR_PARSING_RESPONSE.
                if (responseJson.getInt("ResultCode") != 1) {
                    result.setResult(ResultData.ERROR_PARSING_RESPONSE);
                } else {
                    result.setChatEnded(responseJson.getBoolean("ChatEnded"));
                    result.setAgentTyping(responseJson.getBoolean("AgentTyping"));
                    // Message extraction is left to the activity and runs here on the worker
                    // thread.
                    result.setMessage(activity.parseMessages(responseJson));

                    result.setResult(SendMessageResponse.SUCCESSFUL);
                }
            }

        } catch (Exception e) {
            result.setResult(SendMessageResponse.ERROR);
        }

        return result;
    }

    /**
     * check if it was really successful
     * if not then give error
     */
    @Override
    protected void onPostExecute(SendMessageResponse result) {
        // Both branches re-enable the box, but only success clears it, so text that failed to send
        // is kept.
        if (result.getResult().equalsIgnoreCase(SendMessageResponse.SUCCESSFUL)) {
            EditText messageInput = activity.getMessageInput();
            messageInput.setEnabled(true);
            messageInput.setText("");
            activity.sendMessageComplete(result);
        } else {
            EditText messageInput = activity.getMessageInput();
            messageInput.setEnabled(true);
            ScreenUtil.displayAlert(activity, activity.getString(R.string.chat_msg_submitting_error));
        }
    }
}
