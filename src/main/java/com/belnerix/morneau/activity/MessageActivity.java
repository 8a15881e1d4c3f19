/*
 * Displays one message from the shared mailbox, picked by the "position" extra, and lets the user
 * reply or log out. The reply button and the reply menu item both forward the same position to the
 * composer. Logging out runs LogoutTask with this activity as delegate. taskComplete then returns
 * to the main screen's third tab.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.GenericAsyncDelegate;
import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.Message;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LogoutTask;

public class MessageActivity extends Activity implements GenericAsyncDelegate {

    /**
     * Index into the mailbox's message list; -1 when the launching intent carries no "position"
     * extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_e_counselling_message);

        // get the data
        Intent intent = getIntent();
        // MessagesActivity supplies the tapped row's index here. Without the extra the default -1
        // leaves the screen unfilled.
        position = intent.getIntExtra("position", -1);

        if (intent != null && position != -1) {

            // get the mailbox
            MailBox mailBox = MailBoxStore.getInstance().getMailBox();
            // The index must match the mailbox list as it stands now, since the message is looked
            // up again rather than passed in.
            Message msg = mailBox.getMessages().get(position);

            // set the from
            TextView tv = (TextView) findViewById(R.id.e_counselling_message_from);
            tv.setText(msg.getFrom());

            // set the subject
            TextView tv1 = (TextView) findViewById(R.id.e_counselling_message_subject);
            tv1.setText(msg.getSubject());

            // set the date
            TextView tv2 = (TextView) findViewById(R.id.e_counselling_message_date);
            tv2.setText(msg.getDate());

            // set the message body
            TextView tv3 = (TextView) findViewById(R.id.e_counselling_message_body);
            tv3.setText(msg.getBody());
            // ScrollingMovementMethod lets the body TextView scroll a long message inside its own
            // bounds.
            tv3.setMovementMethod(new ScrollingMovementMethod());

            Button btm = (Button) findViewById(R.id.e_counselling_message_btm_reply);
            btm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MessageActivity.this, MessageComposerActivity.class);
                    // The composer receives the same index, so it refers to the message shown
                    // here.
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e_counselling_message_viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean taken = true;

        // Handled items return true; any other item defers to the superclass's result.
        switch (item.getItemId()) {
            case R.id.menu_e_counselling_message_viewer_reply:

                Intent intent = new Intent(this, MessageComposerActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);

                break;

            case R.id.menu_e_counselling_message_viewer_logout:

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
        // if it is already in the task, this one included.
        intent_inbox.putExtra("tab", 2);
        intent_inbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_inbox);
    }

}
