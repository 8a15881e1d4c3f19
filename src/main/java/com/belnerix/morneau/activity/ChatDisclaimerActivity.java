/*
 * Shows a disclaimer screen that closes only once its agreement box is checked. Two text links
 * open PolicyViewerActivity, one with inline text and one with a statement of understanding taken
 * from a string resource. Back shows a warning dialog instead of leaving.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.ScreenUtil;

public class ChatDisclaimerActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is assigned before super.onCreate runs.
        title = getResources().getString(R.string.accessibility_first_chat);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat_disclaimer);

        ScreenUtil.setCancelButton(this, this, R.id.chat_disclaimer_cancel_btm, true);


        // finish() runs only when validate() passes and sets no result, so control returns to
        // whichever activity started this one.
        Button btm = (Button) findViewById(R.id.chat_disclaimer_next_btm);
        btm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validate()) {
                    finish();
                }
            }
        });

        TextView descriptionText = (TextView) findViewById(R.id.chat_disclaimer_discription);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the description text itself, marked with documentType "text".
                Intent i = new Intent(ChatDisclaimerActivity.this, PolicyViewerActivity.class);
                i.putExtra("documentType", "text");
                i.putExtra("document",getResources().getString(R.string.chat_survey_discription));
                i.putExtra("title",getResources().getString(R.string.chat_survey_discription_title));
                startActivity(i);
            }
        });

        TextView understandingText = (TextView) findViewById(R.id.chat_disclaimer_understanding);
        understandingText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No documentType is sent here, and the document extra holds a URL string resource
                // instead of text.
                Intent i = new Intent(ChatDisclaimerActivity.this, PolicyViewerActivity.class);

                i.putExtra("document", getResources().getString(R.string.statementUnderstandingURL));
                i.putExtra("title", "Statement of Understanding");
                startActivity(i);
            }
        });


        CheckBox checkBox = (CheckBox) findViewById(R.id.chat_disclaimer_agree_check_box);
        // Converts 10dp to pixels with rounding. At density 2.0, 10 × 2.0 + 0.5 = 20.5, which
        // truncates to 20px added to the left padding.
        final float scale = this.getResources().getDisplayMetrics().density;
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight(),
                checkBox.getPaddingBottom());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The key is reported as handled, so back only shows the warning dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenUtil.backButtonDialog(this, this, R.string.back_warning, true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Shows the not-agreed alert and returns false while the box is unchecked.
     */
    public boolean validate() {
        boolean retValue;

        CheckBox cb = (CheckBox) findViewById(R.id.chat_disclaimer_agree_check_box);
        if (cb.isChecked() == true) {
            retValue = true;
        } else {
            ScreenUtil.displayAlert(ChatDisclaimerActivity.this, getResources().getString(R.string.chat_survey_disclaimer_not_agreed));
            retValue = false;
        }

        return retValue;
    }


}
