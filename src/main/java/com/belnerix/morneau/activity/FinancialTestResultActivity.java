/*
 * Adds up the test answers into a score, places it in one of three bands and shows the band's
 * heading, the score and the band's recommendation text. The band's heading is stored back into
 * the data with setRange, and the two lower bands also store a recommendation number and set the
 * recommendation flag. Next opens the disclaimer screen, and Cancel confirms and then returns to
 * the test activity on tab 2. Each time the screen is created it starts a logging task that
 * records the test as finished.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class FinancialTestResultActivity extends BaseActivity {
    /**
     * Band ends are inclusive upper bounds: a score of 28 falls in band 1, and 29 through 44 fall
     * in band 2.
     */
    private static int RANGE1_END = 28;
    private static int RANGE2_END = 44;
    private static int RANGE3_END = 60;

    private boolean recommendation;

    private RelationshipData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        this.title = getString(R.string.financial_test);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_relationship_result);

        data = (RelationshipData) getIntent().getSerializableExtra("data");

        getActionBar().setTitle(getResources().getString(R.string.financial_test));

        // Sums every slot of the response array; with eleven answers of 1 to 5 the score lies
        // between 11 and 55.
        int score = 0;
        int result[] = data.getResponse();
        for (int i = 0; i < data.getResponse().length; i++) {
            score += result[i];
        }

        // Starts at band 3 and is only changed for scores up to RANGE2_END, so any score above 44
        // stays in band 3.
        int range = 3;
        String recommendationTitle;
        String recommendationText;
        recommendation = false;
        // Example: a score of 30 fails this test and passes the next one, so it lands in band 2
        // with recommendation 2.
        if (score <= RANGE1_END) {
            range = 1;
            recommendationTitle = getResources().getString(R.string.financial_test_recoomendationRange3Title);
            recommendationText = getResources().getString(R.string.financial_test_recommendationRange3Recommendation);
            data.setRecommendation(1);
            recommendation = true;
        } else if (score > RANGE1_END && score <= RANGE2_END) {
            range = 2;
            recommendationTitle = getResources().getString(R.string.financial_test_recoomendationRange2Title);
            recommendationText = getResources().getString(R.string.financial_test_recommendationRange2Recommendation);
            recommendation = true;
            data.setRecommendation(2);
        } else {
            recommendationTitle = getResources().getString(R.string.financial_test_recoomendationRange1Title);
            recommendationText = getResources().getString(R.string.financial_test_recommendationRange1Recommendation);
        }

        // Stores the heading text, not the band number.
        data.setRange(recommendationTitle);

        TextView tv = (TextView) findViewById(R.id.relationship_result_heading);
        tv.setText(recommendationTitle);

        tv = (TextView) findViewById(R.id.relationship_result_yourScore);
        String scoreText = getResources().getString(R.string.relationship_test_yourScore);
        // replaceAll swaps every "0" character in the template for the score, e.g. "Score: 0" with
        // a score of 30 becomes "Score: 30".
        scoreText = scoreText.replaceAll("0", "" + score);
        tv.setText(scoreText);

        // Green only for band 3; bands 1 and 2 show the score in red.
        if (range == 3)
            tv.setTextColor(Color.GREEN);
        else
            tv.setTextColor(Color.RED);

        tv = (TextView) findViewById(R.id.relationship_result_rangeSummary);
        tv.setText(recommendationText);

        final Button btm = (Button) findViewById(R.id.relationship_result_next_btm);
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disclaimer screen is started with no extras.
                Intent intent = new Intent(FinancialTestResultActivity.this, FinancialTestDisclaimerActivity.class);

                startActivity(intent);
            }
        });

        Button btm1 = (Button) findViewById(R.id.relationship_result_cancel_btm);
        btm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(FinancialTestResultActivity.this).create();
                alertDialog.setButton(getResources().getString(R.string.yes_es),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FinancialTestResultActivity.this, MyEAPTestActivity.class);
                        intent.putExtra("tab", 2);
                        // CLEAR_TOP removes the screens above the test activity if it is already
                        // in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

                alertDialog.setButton2(getResources().getString(R.string.no_es),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setMessage(getResources().getString(R.string.screen_reg_confirmCancel));
                alertDialog.show();
            }
        });

        // Logging...
        LoggingTask task = new LoggingTask();
        // Runs on every onCreate, so a screen that is created again logs again.
        task.execute(new String[]{ "finish", "FinancialTest",
                LoggingTask.LOGGING_URL });
    }
}
