/*
 * Shows the e-counselling inbox held in MailBoxStore and opens a tapped message in MessageActivity
 * by its index. updateUI rebuilds the list on create and whenever LoginTaskComplete receives a
 * successful result, whose MailBox then replaces the stored one. RefreshTask runs from the refresh
 * menu item and from onResume after the composer has flagged a sent message. Failures show an
 * alert whose text depends on the error code. MessagesArrayAdapter and ViewHolder render each row
 * from date, sender, subject and body.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.GenericAsyncDelegate;
import com.belnerix.morneau.LoginAsyncDelegate;
import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.Message;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.LogoutTask;
import com.belnerix.morneau.task.RefreshTask;

import java.util.List;

public class MessagesActivity extends Activity implements LoginAsyncDelegate, GenericAsyncDelegate {

    private static String MAILBOX_UPDATE = "com.belnerix.morneau.mailbox.update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.screen_eap_services);

        // updateUI looks up the list view, so it must run after setContentView.
        updateUI();

        // log
        LoggingTask task = new LoggingTask();
        // Unlike the article screens, the third argument here is LoggingTask.TYPE_ACTIVITY rather
        // than the logging URL.
        task.execute(new String[]{"ECounselling", "", LoggingTask.TYPE_ACTIVITY});
    }

    @Override
    public void onResume() {
        super.onResume();

        // MessageComposerActivity sets this flag after a successful send. Coming back here then
        // starts a refresh so the new message can appear.
        if (MailBoxStore.getInstance().getMailBox().isMsgSent()) {
            // a message was sent, refresh the inbox
            RefreshTask task = new RefreshTask(this, this);
            task.execute();
        }

    }


    /**
     * A new adapter is made on each call over the store's current message list. After a refresh,
     * the list therefore shows the replaced mailbox rather than the old one.
     */
    private void updateUI() {

        MailBox mailBox = MailBoxStore.getInstance().getMailBox();

        MessagesActivity.MessagesArrayAdapter ad = new MessagesActivity.MessagesArrayAdapter(this, mailBox.getMessages());
        ListView ls = (ListView) findViewById(R.id.eap_services_sr_list);
        ls.setAdapter(ad);

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The mailbox is read again at click time, so the position is checked against the
            // store's current list, the same one MessageActivity indexes.
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                MailBox mailBox = MailBoxStore.getInstance().getMailBox();

                if (mailBox != null && mailBox.getMessages() != null) {
                    // A null element is skipped without opening anything.
                    if (mailBox.getMessages().get(position) != null) {
                        Intent intent = new Intent(MessagesActivity.this, MessageActivity.class);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e_counselling_inbox_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean taken = true;

        switch (item.getItemId()) {
            case R.id.menu_e_counselling_inbox_refresh:

                // The activity is passed for both constructor arguments; an outcome carrying a
                // ResultData is handled by LoginTaskComplete.
                RefreshTask task = new RefreshTask(this, this);
                task.execute();

                break;

            case R.id.menu_e_counselling_inbox_logout:

                LogoutTask logoutTask = new LogoutTask(this, this);
                logoutTask.execute();

                break;


            default:
                taken = super.onOptionsItemSelected(item);
                break;
        }

        return taken;
    }

    /**
     * On success, the MailBox in resultData.getData() is stored so the message and composer
     * screens read the same one. The list is then rebuilt over it.
     */
    public void LoginTaskComplete(ResultData resultData) {
        if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {

            // get the new mailbox
            MailBox mailbox = (MailBox) resultData.getData();
            MailBoxStore.getInstance().setMailBox(mailbox);
            this.updateUI();

        } else {

            // The dialog is built before the error is classified, so every failure shows it.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // check the various errors
            if (ResultData.USERNAME_OR_PASSWORD_WRONG.equalsIgnoreCase(resultData.getResult())) {
                alertDialog.setMessage(getResources().getString(R.string.screen_e_counselling_login_username_password_wrong));
            } else if (ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())) {
                alertDialog.setMessage(getResources().getString(R.string.general_msg_connecting_to_server_error));
            } else if (ResultData.REGISTRATION_REQUIRED.equalsIgnoreCase(resultData.getResult())) {
                alertDialog.setMessage(getResources().getString(R.string.screen_e_counselling_login_registration_required));
            } else if (ResultData.ERROR_PARSING_RESPONSE.equalsIgnoreCase(resultData.getResult())) {
                alertDialog.setMessage(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
            }

            // set dialog message
            alertDialog.show();

        }
    }

    public void taskComplete() {
        Intent intent_inbox = new Intent(this, MyEAPTestActivity.class);
        intent_inbox.putExtra("tab", 2);
        intent_inbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_inbox);
    }

    /**
     * getView is overridden, so rows come from rowlayout_inbox inflated there, not from the layout
     * given to the super constructor.
     */
    public class MessagesArrayAdapter extends ArrayAdapter<Message> {

        private final Activity context;
        /**
         * The same list handed to super, read by position in getView.
         */
        private List<Message> messages;

        public MessagesArrayAdapter(Activity context, List<Message> messages) {
            super(context, R.layout.rowlayout, messages);
            this.context = context;
            this.messages = messages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row, or null when a new row must be inflated.
            View rowView = convertView;

            MessagesActivity.ViewHolder viewHolder;
            // reuse views
            if (rowView == null) {

                LayoutInflater inflater = context.getLayoutInflater();
                // With a null root the attachToRoot argument has no effect; the ListView attaches
                // the returned row itself.
                rowView = inflater.inflate(R.layout.rowlayout_inbox, null, true);

                // configure view holder
                viewHolder = new MessagesActivity.ViewHolder();
                viewHolder.date = (TextView) rowView.findViewById(R.id.row_layout_inbox_date);
                viewHolder.from = (TextView) rowView.findViewById(R.id.row_layout_inbox_from);
                viewHolder.preview = (TextView) rowView.findViewById(R.id.row_layout_inbox_body_preview);
                viewHolder.subject = (TextView) rowView.findViewById(R.id.row_layout_inbox_subject);

                // Storing the holder as the tag lets a recycled row skip the four findViewById
                // lookups.
                rowView.setTag(viewHolder);
            }

            // reuse the existing view holder
            else {
                viewHolder = (MessagesActivity.ViewHolder) rowView.getTag();
            }

            // fill the data
            Message message = messages.get(position);
            // Each field is trimmed before display, and the preview receives the whole trimmed
            // body.
            viewHolder.date.setText(message.getDate().trim());
            viewHolder.from.setText(message.getFrom().trim());
            viewHolder.subject.setText(message.getSubject().trim());
            viewHolder.preview.setText(message.getBody().trim());

            return rowView;
        }

    }

    /**
     * Holds the four text views of one inbox row and is kept as that row's tag.
     */
    static class ViewHolder {
        public TextView from;
        public TextView subject;
        public TextView date;
        public TextView preview;
    }

}
