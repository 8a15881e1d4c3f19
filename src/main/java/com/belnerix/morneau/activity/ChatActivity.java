/*
 * Runs a live chat session screen: it reads the session's ChatData from the launching Intent,
 * registers itself with the shared HeartBeatTask, and lists messages through a ChatArrayAdapter.
 * Heart beat callbacks enter through heartBeatRun, which may fetch pending messages with a
 * blocking HTTP GET and then posts every adapter change with runOnUiThread. Sending goes through
 * SendChatMessageTask and comes back in sendMessageComplete, while ending goes through EndChatTask
 * and comes back in endChatCompleted, which offers the post chat survey or returns to the main
 * screen. The flags chatEnded, userEndedChat and agentTypingFlag are shared by these paths, and
 * userEndedChat must be set before EndChatTask starts for endChatCompleted to choose the right
 * closing message.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belnerix.morneau.ChatArrayAdapter;
import com.belnerix.morneau.HeartBeatDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.ChatMessage;
import com.belnerix.morneau.data.HeartBeatResult;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SendMessageResponse;
import com.belnerix.morneau.data.ServerMessage;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.task.EndChatTask;
import com.belnerix.morneau.task.HeartBeatTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.SendChatMessageTask;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that contains the live chat window
 */
public class ChatActivity extends Activity implements HeartBeatDelegate {
    /**
     * Shared heart beat task whose delegate is set to this activity in onCreate;
     * setRunHeartBeat(false) is called on it whenever the screen hands back to the main activity.
     */
    private HeartBeatTask hb;
    private EditText messageInput;
    private ChatData chatData;
    private ChatArrayAdapter adapter;
    /**
     * Refreshed from the server's "ChatEnded" value in retrieveMessage and also sent back in the
     * next poll URL; heartBeatRun reads it right after a fetch to decide whether to end the
     * session.
     */
    private boolean chatEnded = false;
    /**
     * Set only by the user's "yes" choices before EndChatTask runs, so endChatCompleted can tell a
     * user-ended chat from one the operator ended.
     */
    private boolean userEndedChat = false;
    /**
     * True while the "..." typing row is in the list; agentTypingMsg is that row, and an index of
     * -1 marks it as already taken out.
     */
    private boolean agentTypingFlag = false;
    private ChatMessage agentTypingMsg = null;
    /**
     * Last non-empty sender that is not the user, used to prefix the operator-ended message; stays
     * empty until an agent message arrives.
     */
    private String agentName = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat);

        // The same ChatData is used to recognise the user's own messages by sender name and is
        // passed on to PostSurveyActivity.
        chatData = (ChatData) getIntent().getSerializableExtra("chatData");

        // Set the heart beat delegate
        hb = HeartBeatTask.getInstance();
        // Register for the callbacks
        hb.setHeartBeatDelegate(this);

        ListView lv = (ListView) findViewById(R.id.chat_messagesList);
        lv.setDivider(null);
        // Always-scroll transcript mode keeps the newest row in view as the adapter grows.
        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // Set the adapter
        adapter = new ChatArrayAdapter(getApplicationContext(), R.layout.rowlayout_chat);
        lv.setAdapter(adapter);

        messageInput = (EditText) findViewById(R.id.chat_message_input);

        // Add the event listener
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            // The Enter key-down is consumed in both cases, and an empty input shows an alert
            // instead of starting a send task.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if(messageInput.getText().toString().length() > 0) {
                        SendChatMessageTask task = new SendChatMessageTask(ChatActivity.this);
                        task.execute();
                    } else {
                        ScreenUtil.displayAlert(ChatActivity.this,ChatActivity.this.getResources().getString(R.string.chat_survey_empty_msg));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The keyboard starts hidden and focus goes to the list, so the input is not focused when
        // the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lv.requestFocus();


        // Logged with "ChatSessionStart"; the matching "ChatSessionEnd" entry is written in
        // displayCompletePostChatSurvey.
        LoggingTask lt = new LoggingTask();
        lt.execute("ChatSessionStart", "FirstChat", LoggingTask.LOGGING_URL);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back never leaves the screen directly; it asks whether to end the chat and reports the
        // key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Returns the dialog after it is already showing. "Yes" marks the chat as user-ended before
     * EndChatTask starts, and "No" only dismisses.
     */
    public AlertDialog backButton() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                userEndedChat = true;
                EndChatTask task = new EndChatTask(ChatActivity.this);
                task.execute();
                return;
            }
        });
        alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setMessage(getResources().getString(R.string.chat_back_warning));
        alertDialog.show();
        return alertDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {

            // Same empty-input check as the Enter key, so a send task never starts with no text.
            case R.id.menu_chat_send:
                if(messageInput.getText().toString().length() > 0) {
                    SendChatMessageTask task = new SendChatMessageTask(this);
                    task.execute();
                } else {
                    ScreenUtil.displayAlert(ChatActivity.this,ChatActivity.this.getResources().getString(R.string.chat_survey_empty_msg));
                }
                break;
            // Logout skips logoutConfirmationDialog and asks the survey question directly.
            case R.id.menu_chat_logout:
                postChatSurveyDialog();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    /**
     * Adds a separate logout confirmation step that leads into postChatSurveyDialog on "yes".
     */
    public void logoutConfirmationDialog() {
        // Show confirmation that he/she want to end the chat and progress with the survey
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                postChatSurveyDialog();
            }
        });
        alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setMessage(getResources().getString(R.string.screen_chat_sure_logout));
        alertDialog.show();
    }

    /**
     * "Yes" follows the same ending path as the back button, with userEndedChat set first.
     */
    public void postChatSurveyDialog() {
        // Show confirmation that he/she want to end the chat and progress with the survey
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                userEndedChat = true;
                EndChatTask task = new EndChatTask(ChatActivity.this);
                task.execute();

            }
        });
        alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setMessage(getResources().getString(R.string.chat_survey_user_ended_chat));
        alertDialog.show();
    }

    /**
     * Returns true if the user is currently typing
     * @see com.belnerix.morneau.HeartBeatDelegate#isUserTyping()
     */
    public boolean isUserTyping() {
        // Any non-empty input counts as typing, and this value is sent to the server in every poll
        // URL.
        if (messageInput != null && messageInput.getText().length() > 0)
            return true;
        else
            return false;
    }

    public boolean isAgentTyping() {
        return agentTypingFlag;
    }


    /**
     * Synchronized, and it acts only when the requested state differs from the current flag, so
     * repeated true calls add just one "..." row. True appends a new row with the user flag false.
     * False removes the stored row through both adapter calls and sets its index to -1, but only
     * if that index is not already -1.
     */
    public synchronized void toogleAgentTyping(boolean agentTyping) {

        // Check if the agent typing flag has changed its status
        if (agentTyping != agentTypingFlag) {
            agentTypingFlag = agentTyping;
            if (agentTypingFlag) {
                agentTypingMsg = new ChatMessage(false, "...", null, null);
                adapter.add(agentTypingMsg);
            } else if (agentTypingMsg.getIndex() != -1) {

                ChatMessage toRemove = adapter.getItem(agentTypingMsg.getIndex());
                adapter.remove(toRemove);
                adapter.removeItem(agentTypingMsg.getIndex());
                toRemove.setIndex(-1);
            }
        }
    }

    /**
     * Unlike toogleAgentTyping, this removes the row whenever the flag is set and clears the flag,
     * so a later toogleAgentTyping(true) appends a fresh row. It returns whether anything was
     * removed.
     */
    public boolean removeAgentTyping() {
        boolean removed = false;

        // Only remove the typing indicator if it is currently shown
        if (agentTypingFlag) {
            agentTypingFlag = false;
            ChatMessage toRemove = adapter.getItem(agentTypingMsg.getIndex());
            adapter.remove(toRemove);
            adapter.removeItem(agentTypingMsg.getIndex());
            toRemove.setIndex(-1);
            removed = true;
        }
        return removed;
    }


    /**
     * Checks if there are any messages waiting for the user
     *
     * @see com.belnerix.morneau.HeartBeatDelegate#heartBeatRun(HeartBeatResult hbData)
     */
    public void heartBeatRun(final HeartBeatResult hbData) {

        // The typing state is posted first and applies even when no message is pending.
        runOnUiThread(new Thread() {
            public void run() {
                toogleAgentTyping(hbData.isAgentTyping());
            }
        });

        // chatEnded can only change inside retrieveMessage, so it is read after the fetch. When it
        // is true, EndChatTask is started on the UI thread.
        if (hbData.isMessagePending()) {
            retrieveMessage();

            // If the chat has ended - end the chat session
            if (chatEnded) {

                // Switch to UI thread
                runOnUiThread(new Thread() {
                    public void run() {
                        EndChatTask task = new EndChatTask(ChatActivity.this);
                        task.execute();
                    }
                });


            }
        }
    }

    /**
     * Get the current message that are pending for the user
     */
    public void retrieveMessage() {
        try {

            // The path ends with three booleans, user typing, agent typing and chat ended, in that
            // order, for example ".../true/false/false".
            String url = "https://mobilegateway.provider.example/ChatService/GetPendingMessge/" + isUserTyping() + "/" + isAgentTyping() + "/" + chatEnded;

            ResponseData responseData = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url);

            // Check if we have a valid response
            String response = responseData.getData();

            // Check if we have any response to process
            if (!StringUtil.isNullorEmpty(response)) {
                // Create a JSON object to parse the data
                JSONObject json = new JSONObject(response);

                // Get the result code and process according to the type
                if (json.getInt("ResultCode") == 1) {

                    // Set the instance variables
                    chatEnded = json.getBoolean("ChatEnded");
                    // Copied into a final local so the posted Runnable can use it.
                    final boolean agentTyping = json.getBoolean("AgentTyping");

                    // Process the messages
                    final List<ServerMessage> list = parseMessages(json);

                    // Update the UI
                    if (list.size() > 0) {
                        // The UI is posted only when messages arrived, so this response's typing
                        // flag is applied only together with messages.
                        runOnUiThread(new Thread() {
                            public void run() {
                                updateUiWithMessages(list, agentTyping);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The typing row is removed first and re-added through toogleAgentTyping at the end, which
     * keeps it below the new messages. For example, with the row shown, two incoming messages and
     * agentTyping true, the row is removed, both messages are appended, and a new "..." row goes
     * last.
     */
    private void updateUiWithMessages(List<ServerMessage> messages, boolean agentTyping) {
        // Uses a 12-hour clock with an AM/PM marker, so 14:05 becomes "02:05 PM". A null timestamp
        // leaves the time text empty.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        if (messages.size() > 0)
            removeAgentTyping();
        for (int i = 0; i < messages.size(); i++) {
            ServerMessage message = messages.get(i);
            Date time = message.getTimestamp();
            String dateTimeStr = "";
            if (time != null)
                dateTimeStr = sdf.format(message.getTimestamp());

            boolean userTyping = false;
            // A sender that matches the user's name, ignoring case, marks the row as the user's
            // own. Any other non-empty sender becomes agentName, and a null sender is shown on the
            // agent side without changing agentName.
            if(message.getSender()!=null && message.getSender().equalsIgnoreCase(chatData.getSenderName())){
                userTyping = true;
            }else if(message.getSender()!=null && !"".equalsIgnoreCase(message.getSender())) {
                agentName = message.getSender();
            }
            adapter.add(new ChatMessage(userTyping, message.getMessage(), dateTimeStr, message.getSender()));
        }
        toogleAgentTyping(agentTyping);
    }

    /**
     * Logs the session end and then asks about the survey. "Yes" opens PostSurveyActivity with the
     * chat data and the survey JSON. "No" stops the heart beat and goes to tab 2 of
     * MyEAPTestActivity, and FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it if it is
     * already in the task.
     */
    private void displayCompletePostChatSurvey(String msg, final String endSurveyJSON) {
        LoggingTask lt = new LoggingTask();
        lt.execute("ChatSessionEnd", "FirstChat", LoggingTask.LOGGING_URL);

        // Ask whether the user wants to proceed with the post chat survey
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Navigate to the post chat survey
                Intent intent = new Intent(ChatActivity.this, PostSurveyActivity.class);
                intent.putExtra("chatData", chatData);
                intent.putExtra("endSurvey", endSurveyJSON);
                startActivity(intent);
            }
        });
        alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hb.setRunHeartBeat(false);

                // Switch back to the initial screen
                Intent intent = new Intent(ChatActivity.this, MyEAPTestActivity.class);
                intent.putExtra("tab", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    /**
     * Parse the returned messages for display to the user
     *
     * @param o
     * @return
     * @throws Exception
     */
    public List<ServerMessage> parseMessages(JSONObject o) throws Exception {
        // Process each of the messages and parse out the required data
        JSONArray array = o.getJSONArray("Messages");
        // Each element is parsed inside its own try, so an element with a missing field or an
        // unreadable timestamp is dropped and the rest are kept.
        List<ServerMessage> list = new ArrayList<ServerMessage>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject arrayElement = (JSONObject) array.get(i);
                ServerMessage serverMessage = new ServerMessage();
                serverMessage.setMessage(arrayElement.getString("Message"));
                serverMessage.setOperatorId(arrayElement.getInt("OperatorId"));
                serverMessage.setSender(arrayElement.getString("Sender"));
                // Expects "/Date(<millis>...)": the prefix is stripped and the text is cut at the
                // first ')'. For example, "/Date(1400000000000)/" becomes "1400000000000)/" and
                // then "1400000000000", which is parsed as epoch milliseconds.
                String result = arrayElement.getString("Timestamp").replaceAll("^/Date\\(", "");
                result = result.substring(0, result.indexOf(')'));
                long ts = Long.parseLong(result);
                Date date = new Date(ts);
                serverMessage.setTimestamp(date);
                list.add(serverMessage);
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * On success, returned messages are shown and a server-reported end starts EndChatTask with
     * userEndedChat unchanged. Any other result shows a connection error alert.
     */
    public void sendMessageComplete(SendMessageResponse response) {
        if (response.getResult().equalsIgnoreCase(SendMessageResponse.SUCCESSFUL)) {
            // Process any new messages
            if (response.getMessage().size() > 0) {
                updateUiWithMessages(response.getMessage(), response.isAgentTyping());
            }

            // Check if chat has ended
            if (response.isChatEnded()) {
                EndChatTask task = new EndChatTask(this);
                task.execute();
            }
        } else {
            ScreenUtil.displayAlert(ChatActivity.this,ChatActivity.this.getResources().getString(R.string.chat_survey_connecting_error_detail));
        }
    }

    public EditText getMessageInput() {
        return messageInput;
    }

    public void setMessageInput(EditText messageInput) {
        this.messageInput = messageInput;
    }
    /**
     * Callback that checks the result of the post chat survey question list retrieval
     *
     * @param result
     */
    public void endChatCompleted(ResultData result) {
        // On success, the closing message depends on userEndedChat: an operator-ended chat is
        // prefixed with agentName, and the result data is passed on as the survey JSON. On
        // failure, the heart beat stops and the main screen opens on tab 2 with the same flags as
        // the survey "no" path.
        if (result.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)) {
            if (userEndedChat) {
                displayCompletePostChatSurvey(getResources().getString(R.string.chat_survey_user_ended_chat_survey), (String) result.getData());
            } else {
                displayCompletePostChatSurvey(agentName + " " + getResources().getString(R.string.chat_survey_operator_ended_chat), (String) result.getData());
            }
        }else{
            hb.setRunHeartBeat(false);
            // Switch back to the initial screen
            Intent intent = new Intent(ChatActivity.this, MyEAPTestActivity.class);
            intent.putExtra("tab", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }
}
