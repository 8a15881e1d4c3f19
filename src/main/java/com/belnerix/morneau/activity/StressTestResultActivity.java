package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.data.StressData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

/**
 * Activity to display the Stress Test Results
 */
public class StressTestResultActivity extends BaseActivity {

    /** 
     * upper bounds of the score ranges
     */
    private static int RANGE1_END = 57;
    /**
     * Scores 0 to 57 fall in range one, 58 to 74 in range two, 75 to 100 in range three. The
     * labels shown to the user are built from these ends.
     */
    private static int RANGE2_END = 74;
    private static int RANGE3_END = 100;
    /**
     * Holds the Stress Test Data
     */
    private StressData data;
    /**
     * the recommendation flag on the response
     */
    private boolean recommendation;

    /** 
     * onCreate Callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getResources().getString(R.string.stress_test_stressTestResult);
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_stress_result);
        // extracting the data from intent
        data = (StressData) getIntent().getSerializableExtra("data");
        // initalizing the counter
        int count = 0;
        // extracting the response from response object
        int[] response = data.getResponse();
        // adding all the score for the response
        for (int i = 0; i < data.getResponse().length; i++) {
            // Each stored answer is 1 to 5, so the total rises with every answered question.
            count += response[i];
        }
        // calculating percentage
        count = (count * 100) / 60;

        // The total is scaled against 60, twelve answers of 5, using integer division. A total of
        // 35 gives 3500 / 60 = 58, which is range two. A total of 60 gives 100.
        String rangeStr = null;
        String summary = null;
        int range = 0;
        // Only ranges two and three set a recommendation. It decides where Next leads and which
        // text the recommendation screen shows.
        recommendation = false;
        // range one selected when percentage value is at most the end of range one
        if (count <= RANGE1_END) {
            rangeStr = "0 - " + RANGE1_END;
            summary = getResources().getString(R.string.stress_test_range1_summary);
            range = 1;
        } else
        // range two selected when percentage lies between the ends of range one and range two
        if (count > RANGE1_END && count <= RANGE2_END) {
            // The lower bound is one above the previous end because scores are whole numbers, e.g.
            // "58 - 74".
            rangeStr = ((RANGE1_END + 1) + " - " + RANGE2_END);
            summary = getResources().getString(R.string.stress_test_range2_summary);
            recommendation = true;
            data.setRecommendation(2);
            range = 2;
        } else {
            // otherwise range three
            rangeStr = ((RANGE2_END + 1) + " - 100");
            summary = getResources().getString(R.string.stress_test_range3_summary);
            recommendation = true;
            data.setRecommendation(3);
            range = 3;
        }
        // setting up the range
        data.setRange(rangeStr);
        /*
         * range heading view
         */
        TextView headingView = (TextView) findViewById(R.id.stress_result_heading);
        // replaceAll swaps every "0" in the template, so the template may contain a 0 only where
        // the range belongs. The range text is regex replacement text, which works because it
        // holds only digits, spaces and a dash.
        String rangeHeading = getResources().getString(R.string.stress_test_rangeHeading)
                .replaceAll("0", rangeStr);
        headingView.setText(rangeHeading);
        /*
         * your score view
         */
        TextView scoreView = (TextView) findViewById(R.id.stress_result_yourScore);
        String text = getResources().getString(R.string.stress_test_yourScore);
        // Same substitution: every "0" in the template becomes the score.
        text = text.replaceAll("0", count + "");
        scoreView.setText(text);
        // green for range one, red otherwise
        if (range == 1) {
            // Green marks the lowest range. Both other ranges show in red.
            scoreView.setTextColor(Color.GREEN);
        } else {
            scoreView.setTextColor(Color.RED);
        }
        /*
         * range summary view
         */
        TextView summaryView = (TextView) findViewById(R.id.stress_result_rangeSummary);
        summaryView.setText(summary);

        Button nextButton = (Button) findViewById(R.id.stress_result_next_btm);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // show the recommendation when there is one
				if (recommendation) {
                    // Only the recommendation path carries the data on. The disclaimer gets no
                    // extras.
                    Intent intent = new Intent(StressTestResultActivity.this, StressTestRecommendationActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
				}
				// display disclamier instead
                else {
                    Intent intent = new Intent(StressTestResultActivity.this, StressTestDisclaimerActivity.class);
                    startActivity(intent);
                }

            }
        });
        // setting button text to cancel
        Button cancelButton = (Button) findViewById(R.id.stress_result_cancel_btm);
        // Add a handler to execute when the cancel button is pressed
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AlertDialog alertDialog;
                // assigining button behaviour when button is pressed
                alertDialog = new AlertDialog.Builder(StressTestResultActivity.this).create();
                // Yes returns to MyEAPTestActivity on tab 2, clearing the screens above it.
                // setButton2 makes No the negative button, which only dismisses.
                alertDialog.setButton(getResources().getString(R.string.yes_es),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(StressTestResultActivity.this, MyEAPTestActivity.class);
                                intent.putExtra("tab", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                alertDialog.setButton2(getResources().getString(R.string.no_es),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setMessage(getResources().getString(R.string.screen_reg_confirmCancel));
                alertDialog.show();
            }
        });
        // A "finish" entry for the stress test is logged every time this onCreate runs, including
        // when the screen is recreated.
        LoggingTask lTask = new LoggingTask();
        String[] logVals = new String[3];
        logVals[0] = "finish";
        logVals[1] = "StressTest";
        logVals[2] = LoggingTask.LOGGING_URL;
        lTask.execute(logVals);
    }
}
