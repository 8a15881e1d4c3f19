/*
 * Shows one question of an eleven-question financial test per screen and collects a 1 to 5 answer
 * into the RelationshipData passed in the intent under "data". Each Next press writes the answer
 * into the response slot for the question shown, moves the question id on and starts a new
 * instance of this same activity with the data, until the last question, which opens the result
 * screen instead. The back key lowers the question id before normal back handling. Cancel asks for
 * confirmation and then returns to the test activity on tab 2.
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

public class FinancialTestQuestionActivity extends BaseActivity  {
    /**
     * Maps a zero-based question id to its string resource; its length also decides which question
     * is last, e.g. id 10 gives 10 + 1 == 11, so that screen is final.
     */
    private static int[] QUESTION_ID = {R.string.financial_test_question1, R.string.financial_test_question2,
            R.string.financial_test_question3, R.string.financial_test_question4, R.string.financial_test_question5,
            R.string.financial_test_question6, R.string.financial_test_question7, R.string.financial_test_question8,
            R.string.financial_test_question9, R.string.financial_test_question10, R.string.financial_test_question11};

    /**
     * Test state carried from screen to screen: the current question id and the array of answers.
     */
    private RelationshipData data;

    private boolean finalQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        this.title = getString(R.string.financial_test);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_relationship_questions);

        // The activity needs this extra; without it the next line that reads the question id
        // fails.
        data = (RelationshipData) getIntent().getSerializableExtra("data");
        // The question this screen shows. Next moves the id in data on, and it stays moved when the
        // user comes back here, so the answer's slot is taken from this.
        final int question = data.getQuestionId();

        TextView tv = (TextView) findViewById(R.id.relationship_questions);
        // The question id must lie between 0 and 10, or this lookup throws.
        tv.setText(getResources().getString(QUESTION_ID[data.getQuestionId()]));

        final Button btm = (Button) findViewById(R.id.relationship_question_next_btm);
        finalQuestion = false;
        if (data.getQuestionId() + 1 == QUESTION_ID.length)
            finalQuestion = true;

        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup rg = (RadioGroup) findViewById(R.id.relationship_questionAnswer_RG);
                int index = question;
                // The answer is stored by writing into the array that getResponse returns, at the
                // slot of the question this screen shows.
                int[] responseArray = data.getResponse();
                boolean foundError = false;

                // Each radio button gives its answer value 1 to 5; with nothing checked the id
                // matches no case, so default flags the error.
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

                // A missing answer only shows the alert: the id is not advanced and no screen is
                // started.
                if (foundError) {
                    String msg = getResources().getString(R.string.relationship_test_responseRequired);

                    AlertDialog alertDialog = new AlertDialog.Builder(FinancialTestQuestionActivity.this).create();
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setMessage(msg);
                    alertDialog.show();

                } else {
                    Intent intent;
                    // On the last question the id is left as it is and the result screen is
                    // opened.
                    if (finalQuestion) {
                        intent = new Intent(FinancialTestQuestionActivity.this, FinancialTestResultActivity.class);
                    } else {
                        // The id is advanced before the data is put into the intent, so the next
                        // screen reads the new question.
                        data.setQuestionId(index + 1);
                        intent = new Intent(FinancialTestQuestionActivity.this, FinancialTestQuestionActivity.class);
                    }
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            }
        });

        Button btm1 = (Button) findViewById(R.id.relationship_question_cancel_btm);
        btm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(FinancialTestQuestionActivity.this).create();
                alertDialog.setButton(getResources().getString(R.string.yes_es),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FinancialTestQuestionActivity.this, MyEAPTestActivity.class);
                        intent.putExtra("tab", 2);
                        // If the test activity is already in the task, CLEAR_TOP removes every
                        // question screen stacked above it.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is still passed to the superclass below, so the usual back navigation
            // happens after the id is lowered.
            data.setQuestionId(data.getQuestionId() - 1);
        }

        return super.onKeyDown(keyCode, event);
    }
}
