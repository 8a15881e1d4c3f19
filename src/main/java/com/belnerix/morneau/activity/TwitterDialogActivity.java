/*
 * Lets the user type a tweet in a modal screen and hands the text back to the activity that
 * started it for a result. Cancel finishes with RESULT_CANCELED. Next finishes with RESULT_OK and
 * puts the text in the "message" extra, but only when the field holds at least one character.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.ScreenUtil;

/**
 * Modal dialog to compose a tweet
 */
public class TwitterDialogActivity extends Activity {
    /**
     * onCreate Callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_twitter_dialog);
        // the tweet text field
        EditText contentEV = (EditText) findViewById(R.id.twitter_dialog_tweet_msg);
        // place the cursor at the end of the text
        contentEV.setSelection(contentEV.getText().length());

        // handler for cancel button
        Button cancelButton = (Button) findViewById(R.id.twitter_dialog_cancel_btm);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                // The empty Intent carries no "message" extra, so the caller gets no text back.
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });

        // handler for next button, returns the message
        Button nextButton = (Button) findViewById(R.id.twitter_dialog_next_btm);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {

                EditText contentEV = (EditText) findViewById(R.id.twitter_dialog_tweet_msg);
                // Any non-empty text passes, including text made only of spaces, because nothing
                // is trimmed.
                if (contentEV.getText().toString().length() > 0) {
                    Intent i = new Intent();
                    i.putExtra("message", contentEV.getText().toString());
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // An empty field shows an alert and leaves the screen open with no result set
                    // yet.
                    ScreenUtil.displayAlert(TwitterDialogActivity.this,
                            TwitterDialogActivity.this.getResources().getString(R.string.twitter_msg_empty));
                    
                }

            }
        });
    }
}
