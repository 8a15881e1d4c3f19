/*
 * Shows the advice that follows a stress test score above the first range, then lets the user go
 * on to the disclaimer or leave the test. onCreate reads the StressData from the "data" extra and
 * picks the heading and advice strings from its recommendation value. Next opens
 * StressTestDisclaimerActivity, and Cancel asks for confirmation before returning to
 * MyEAPTestActivity. In the shown flow, StressTestResultActivity starts this screen only after it
 * has set the recommendation to 2 or 3.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.data.StressData;
import com.belnerix.morneau.myeapallianz.R;

/**
 * Activity to display the Stress Test Recommendation
 */
public class StressTestRecommendationActivity extends BaseActivity {

    /** 
     * onCreate Callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and back-button flag are set before super.onCreate, the same order the other
        // stress test screens use.
        title = getResources().getString(R.string.stress_test_recommendationTitle);
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_stress_recommendation);
        // Reading the data passed in the intent
        String heading;
        String recommendationStr;
        StressData data = (StressData) getIntent().getSerializableExtra("data");

        // Only the value 2 picks the range-two texts; any other value falls through to the
        // range-three texts, such as the 3 the result screen sets for a score of 80.
        if (data.getRecommendation() == 2) {
            heading = getResources().getString(R.string.stress_test_recoomendationRange2Title);
            recommendationStr = getResources().getString(R.string.stress_test_recommendationRange2Recommendation);
        } else {
            heading = getResources().getString(R.string.stress_test_recommendationRange3Title);
            recommendationStr = getResources().getString(R.string.stress_test_recommendationRange3Recommendation);
        }
        // Finding the view
        TextView headingView = (TextView) findViewById(R.id.stress_recommendation_heading);
        headingView.setText(heading);
        // Finding the view
        TextView summaryView = (TextView) findViewById(R.id.stress_recommendation_rangeSummary);
        summaryView.setText(recommendationStr);
        // Finding the next button
        Button nextButton = (Button) findViewById(R.id.stress_recommendation_next_btm);
        /*
         * Handler for the Next button, opens the disclaimer
         */
        nextButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // The disclaimer is started without the "data" extra, so no test answers are
                // carried past this screen.
                Intent intent = new Intent(StressTestRecommendationActivity.this, StressTestDisclaimerActivity.class);
                startActivity(intent);
            }
        });

        // associating with button
        Button cancelButton = (Button) findViewById(R.id.stress_recommendation_cancel_btm);
        // Add a handler to execute when the cancel button is pressed
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // assigining button behaviour when button is pressed
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(StressTestRecommendationActivity.this).create();
                // This form of setButton sets the positive (Yes) button, and setButton2 sets the
                // negative (No) one.
                alertDialog.setButton(getResources().getString(R.string.yes_es),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(StressTestRecommendationActivity.this,
                                        MyEAPTestActivity.class);
                                intent.putExtra("tab", 2);
                                // If a MyEAPTestActivity already exists in the task,
                                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above it, so the
                                // test screens are closed rather than kept behind it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                alertDialog.setButton2(getResources().getString(R.string.no_es),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // No only closes the dialog and leaves the user on this screen.
                                dialog.dismiss();
                            }
                        });
                alertDialog.setMessage(getResources().getString(R.string.screen_reg_confirmCancel));
                alertDialog.show();
            }
        });
    }
}
