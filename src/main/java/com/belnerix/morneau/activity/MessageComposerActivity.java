/*
 * Sends the text typed into the composer through SendMessageTask, using the mailbox from
 * MailBoxStore, and handles the outcome in messageSent. The send button and the send menu item
 * start identical tasks. On success it flags the mailbox as having sent a message and finishes,
 * and MessagesActivity.onResume uses that flag to refresh the inbox. On failure it shows an alert
 * and the composer stays open. Logout runs LogoutTask, and taskComplete returns to the main
 * screen's third tab.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.belnerix.morneau.GenericAsyncDelegate;
import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.MessageSendDelegate;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LogoutTask;
import com.belnerix.morneau.task.SendMessageTask;

public class MessageComposerActivity extends Activity implements MessageSendDelegate, GenericAsyncDelegate {

    /**
     * Index of the message being replied to, as passed by MessageActivity, or -1 when the extra is
     * absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_e_counselling_message_composer);

        Intent intent = getIntent();

        MailBoxStore.getInstance().getMailBox();

        position = intent.getIntExtra("position", -1);

        // set the buttons
        Button btm = (Button) findViewById(R.id.e_counselling_message_composer_btm_send);
        // The mailbox and the input field are read at tap time, so the text sent is whatever is
        // typed when the button is pressed.
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MailBox mailBox = MailBoxStore.getInstance().getMailBox();
                AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.e_counselling_messgage_composer_input);
                SendMessageTask task = new SendMessageTask(MessageComposerActivity.this, MessageComposerActivity.this, mailBox);
                task.execute(new String[]{editText.getText().toString()});
            }
        });
    }

    public void messageSent(ResultData response) {
        // The result code is compared case-insensitively, so any casing of SUCCESSFUL counts as
        // sent.
        if (response.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)) {

            // sent successfully
            MailBoxStore.getInstance().getMailBox().setMsgSent(true);
            finish();

        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            // OK only dismisses the dialog, leaving the composer and its text in place for another
            // attempt.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setMessage(getResources().getString(R.string.screen_e_counselling_message_composer_error_sending_msg));

            // set dialog message
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e_counselling_message_composer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean taken = true;

        // The send item repeats the button's steps: current mailbox, current field text, new task.
        switch (item.getItemId()) {
            case R.id.menu_e_counselling_message_viewer_send:

                MailBox mailBox = MailBoxStore.getInstance().getMailBox();
                AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.e_counselling_messgage_composer_input);
                SendMessageTask taskSend = new SendMessageTask(this, this, mailBox);
                taskSend.execute(new String[]{editText.getText().toString()});

                break;
            // Logout hands this activity to LogoutTask, which calls back taskComplete.
            case R.id.menu_e_counselling_message_composer_logout:

                LogoutTask task = new LogoutTask(this, this);
                task.execute();

                break;
            default:
                taken = super.onOptionsItemSelected(item);
                break;
        }

        return taken;
    }

    public void taskComplete() {
        Intent intent_inbox = new Intent(this, MyEAPTestActivity.class);
        // Tab index 2 with FLAG_ACTIVITY_CLEAR_TOP finishes the activities above MyEAPTestActivity
        // if it is already in the task.
        intent_inbox.putExtra("tab", 2);
        intent_inbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_inbox);
    }

}
