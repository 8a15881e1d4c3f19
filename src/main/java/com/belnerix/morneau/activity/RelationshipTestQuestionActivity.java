/*
 * Shows one question of the relationship test per activity instance, and each Next starts a new
 * instance of this same class. The serialized RelationshipData travels in the intent and carries
 * the current question index and the response array. The chosen answer, 1 to 5, is stored in the
 * slot of the question shown; the index is then moved on, or after the last question the result
 * screen opens instead. The back key steps the index back, and Cancel asks for confirmation before
 * returning to the test tab.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.myeapallianz.R;

public class RelationshipTestQuestionActivity extends BaseActivity {

    /**
     * Eleven string ids indexed by the question id, so valid ids are 0 to 10 and id 10 is the last
     * question.
     */
    private static int[] QUESTION_ID = { R.string.relationship_test_question1, R.string.relationship_test_question2,
            R.string.relationship_test_question3, R.string.relationship_test_question4, R.string.relationship_test_question5,
            R.string.relationship_test_question6, R.string.relationship_test_question7, R.string.relationship_test_question8,
            R.string.relationship_test_question9, R.string.relationship_test_question10, R.string.relationship_test_question11 };
    private RelationshipData data;
    /**
     * True when the shown question is the last, e.g. id 10 gives 10 + 1 == 11.
     */
    private boolean finalQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        title = getString(R.string.relationship_test);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_relationship_questions);

        data = (RelationshipData) getIntent().getSerializableExtra("data");
        // The question this screen shows. Next moves the id in data on, and it stays moved when the
        // user comes back here, so the answer's slot is taken from this.
        final int question = data.getQuestionId();

        TextView tv = (TextView) findViewById(R.id.relationship_questions);
        // An id outside 0 to 10 throws ArrayIndexOutOfBoundsException here.
        tv.setText(getResources().getString(QUESTION_ID[data.getQuestionId()]));


        Button btm = (Button) findViewById(R.id.relationship_question_next_btm);
        finalQuestion = false;
        if (data.getQuestionId() + 1 == QUESTION_ID.length) {
            finalQuestion = true;
        }

        btm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RadioGroup rg = (RadioGroup) RelationshipTestQuestionActivity.this
                        .findViewById(R.id.relationship_questionAnswer_RG);
                int index = question;
                // The answer is written into the array returned by getResponse at the shown
                // question's slot, e.g. question 3 answered with the fourth button stores 4 at
                // index 3.
                int[] responseArray = RelationshipTestQuestionActivity.this.data.getResponse();
                boolean foundError = false;
                // With no button checked the id is -1, which falls to default: nothing is stored,
                // the error dialog shows and the screen stays.
                switch (rg.getCheckedRadioButtonId()) {
                case R.id.relationship_questionAnswer1_RB:
                    responseArray[index] = 1;
                    break;
                case R.id.relationship_questionAnswer2_RB:
                    responseArray[index] = 2;
                    break;
                case R.id.relationship_questionAnswer3_RB:
                    responseArray[index] = 3;
                    break;
                case R.id.relationship_questionAnswer4_RB:
                    responseArray[index] = 4;
                    break;
                case R.id.relationship_questionAnswer5_RB:
                    responseArray[index] = 5;
                    break;
                default:
                    foundError = true;
                    break;
                }
                if (foundError) {
                    String msg = getResources().getString(
                            R.string.relationship_test_responseRequired);
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            RelationshipTestQuestionActivity.this).create();
                    // The older two-argument setButton, which sets the positive button.
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setMessage(msg);
                    alertDialog.show();

                } else {
                    Intent intent;
                    // The last question does not advance the id; the result screen receives data
                    // still on id 10.
                    if (finalQuestion) {
                        intent = new Intent(RelationshipTestQuestionActivity.this,
                                RelationshipTestResultActivity.class);
                    } else {
                        // Advanced before putExtra so the new screen reads the next question; this
                        // instance keeps the advanced id as well.
                        data.setQuestionId(index + 1);
                        intent = new Intent(
                                RelationshipTestQuestionActivity.this,
                                RelationshipTestQuestionActivity.class);
                    }

                    intent.putExtra("data", data);
                    // This screen is not finished, so going back from the next question returns
                    // here.
                    startActivity(intent);

                }

            }
        });

        Button btm1 = (Button) findViewById(R.id.relationship_question_cancel_btm);
        btm1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(RelationshipTestQuestionActivity.this)
                        .create();

                alertDialog.setButton(getResources()
                        .getString(R.string.yes_es), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                RelationshipTestQuestionActivity.this,
                                MyEAPTestActivity.class);
                        intent.putExtra("tab", 2);
                        // CLEAR_TOP finishes every question screen stacked above
                        // MyEAPTestActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                // setButton2 is the older form that sets the negative button.
                alertDialog.setButton2(getResources().getString(R.string.no_es),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                // Setting Dialog Message
                alertDialog.setMessage(getResources().getString(
                        R.string.confirmCancel));

                // Showing Alert Message
                alertDialog.show();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // step the question index back when the back key is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Lowers the id in this screen's own data before the default back handling; on the
            // first question this makes it -1.
            data.setQuestionId(data.getQuestionId() - 1);
        }

        return super.onKeyDown(keyCode, event);
    }

}
