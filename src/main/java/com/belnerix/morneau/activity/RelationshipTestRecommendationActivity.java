/*
 * Shows the test outcome as one of two heading and recommendation text pairs, chosen by the
 * recommendation value in the RelationshipData from the intent. Next goes on to the disclaimer
 * screen. Cancel asks for confirmation, then returns to tab 2 of MyEAPTestActivity, clearing the
 * test screens above it.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;

public class RelationshipTestRecommendationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        title = getString(R.string.relationship_test_recommendationTitle);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_relationship_recommendation);

        // Requires the "data" extra; without it, the getRecommendation call below throws.
        RelationshipData data = (RelationshipData) getIntent()
                .getSerializableExtra("data");

        String heading;
        String recommendationStr;

        // Only the value 2 selects the range-2 texts; any other value, e.g. 0 or 1, gets the
        // range-1 texts.
        if (data.getRecommendation() == 2) {

            heading = getResources().getString(
                    R.string.relationship_test_recoomendationRange2Title);
            recommendationStr = getResources().getString(
                    R.string.relationship_test_recommendationRange2Recommendation);

            
        } else {
            heading = getResources().getString(
                    R.string.relationship_test_recoomendationRange1Title);

            recommendationStr = getResources().getString(
                    R.string.relationship_test_recommendationRange1Recommendation);

        }

        TextView tv = (TextView) findViewById(R.id.relationship_recommendation_heading);
        tv.setText(heading);

        TextView tv1 = (TextView) findViewById(R.id.relationship_recommendation_rangeSummary);
        tv1.setText(recommendationStr);

        
        Button btm = (Button) findViewById(R.id.relationship_recommendation_next_btm);
        btm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                
                // The RelationshipData is not passed on, since the disclaimer screen does not read
                // it.
                Intent intent = new Intent(
                        RelationshipTestRecommendationActivity.this,
                        RelationshipTestDisclaimerActivity.class);
               
                startActivity(intent);

            }
        });
        
        // Same confirm-and-return flow as on the question screens, but with the registration
        // screen's cancel message.
        Button btm1 = (Button) findViewById(R.id.relationship_recommendation_cancel_btm);
        btm1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        RelationshipTestRecommendationActivity.this).create();

                // The older setButton form sets the positive button, and setButton2 below sets the
                // negative one.
                alertDialog.setButton(getResources()
                        .getString(R.string.yes_es), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RelationshipTestRecommendationActivity.this, MyEAPTestActivity.class);
                        intent.putExtra("tab", 2);
                        // CLEAR_TOP drops the test screens above MyEAPTestActivity instead of
                        // stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                        startActivity(intent);
                    }
                });
                alertDialog.setButton2(getResources().getString(R.string.no_es), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Setting Dialog Message
                alertDialog.setMessage(getResources().getString(R.string.screen_reg_confirmCancel));

                // Showing Alert Message
                alertDialog.show();

            }
        });
    }

}
