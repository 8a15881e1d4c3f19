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

import com.belnerix.morneau.data.StressData;
import com.belnerix.morneau.myeapallianz.R;

/**
 * Activity to display the Stress Test Questions
 */
public class StressTestQuestionActivity extends BaseActivity {

    /**
     * Question Data
     */
    private StressData data;

    /**
     * true when the current question is the last one
     */
    private boolean finalQuestion;

    /** 	
     * strings.xml provides an indirection between the logical id and the actual text
     */
    private static int[] QUESTION_ID = new int[] { R.string.stress_test_question1, R.string.stress_test_question2,
            R.string.stress_test_question3, R.string.stress_test_question4, R.string.stress_test_question5,
            R.string.stress_test_question6, R.string.stress_test_question7, R.string.stress_test_question8,
            R.string.stress_test_question9, R.string.stress_test_question10, R.string.stress_test_question11,
            R.string.stress_test_question12 };

    /** 
     * onCreate Callback
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and back-button flag are assigned before super.onCreate(), so they already hold
        // these values while the base class's onCreate runs.
        title = getResources().getString(R.string.stress_intro_title);
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_stress_questions);
        /* 
         * Load the data passed in the Intent
         * */
        data = (StressData) getIntent().getSerializableExtra("data");
        // The question this screen shows. Next moves the id in data on, and it stays moved when the
        // user comes back here, so the answer's slot is taken from this.
        final int question = data.getQuestionId();
        // show the current question text from strings.xml
        TextView questionView = (TextView) findViewById(R.id.stress_questions);
        // The question id indexes QUESTION_ID directly, so it must lie between 0 and 11. Any other
        // value throws before the screen shows.
        questionView.setText(getResources().getString(QUESTION_ID[data.getQuestionId()]));
        // Initilize variables
        Button nextButton = (Button) findViewById(R.id.stress_question_next_btm);
        finalQuestion = false;
        /*
         * The final question is when the question id in data is equal to one less than the size 
         * of the array of questions			
         */
        if (data.getQuestionId() + 1 == QUESTION_ID.length) {
            // With twelve questions this holds only for id 11. Next then opens the result screen
            // instead of another question.
            finalQuestion = true;
        }
        /* 
         * handler for the Next button
         */
        nextButton.setOnClickListener(new Button.OnClickListener() {
            // Stores the checked answer, then either asks for one or moves on. When no option is
            // checked, nothing is stored and the screen stays.
            public void onClick(View v) {
                // error has occured flag
                boolean foundError = false;
                // group holding the answer options
                RadioGroup responseRG = (RadioGroup) findViewById(R.id.stress_questionAnswer_RG);
                // save the question ID
                int questionId = question;
                // responses recorded so far
                int[] responsesNo = data.getResponse();
                /*
                 * Associate the responses with the question index. Example, if the user has selected 
                 * option 2 for the question at index 3 then the value at index 3 in the response array
                 * is changed to 2
                 */
                switch (responseRG.getCheckedRadioButtonId()) {
                // Answers are stored as 1 to 5 at the current question's index. These values are
                // what the result screen adds up.
                case R.id.stress_questionAnswer1_RB:
                    responsesNo[questionId] = 1;
                    break;
                case R.id.stress_questionAnswer2_RB:
                    responsesNo[questionId] = 2;
                    break;
                case R.id.stress_questionAnswer3_RB:
                    responsesNo[questionId] = 3;
                    break;
                case R.id.stress_questionAnswer4_RB:
                    responsesNo[questionId] = 4;
                    break;
                case R.id.stress_questionAnswer5_RB:
                    responsesNo[questionId] = 5;
                    break;
                // Reached when nothing is checked, since getCheckedRadioButtonId then returns -1.
                // The value already at this index is left unchanged.
                default:
                    /*
                     * If no response is selected then 
                     * the error flag is set as true  
                     * */
                    foundError = true;
                    break;
                }
                /*  
                 * no answer selected, ask the user to select one
                 * */
                if (foundError) {
                    /* 
                     * load the message from strings.xml
                     */
                    String msg = getResources().getString(R.string.stress_test_responseRequiredMsg);
                    /*
                     * AlertDialog is used to diplay the message requesting user to select the response     
                     */
                    AlertDialog alertDialog;
                    // The dialog only shows the message. OK just dismisses it and the user stays
                    // on the same question.
                    alertDialog = new AlertDialog.Builder(StressTestQuestionActivity.this).create();
                    alertDialog.setButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setMessage(msg);
                    alertDialog.show();
                } else {
                    Intent intent;
                    // if final question then go to the result screen
                    if (finalQuestion) {
                        intent = new Intent(StressTestQuestionActivity.this, StressTestResultActivity.class);
                    } else {
                        /*
                         * else increment the question id in the data and pass it to next intent 
                         * with next question as current page    
                         */
                        data.setQuestionId(questionId + 1);
                        // The id was already incremented on the data object above, so the new
                        // instance of this screen reads the next question from the same extra. On
                        // the final question the id keeps its last value.
                        intent = new Intent(StressTestQuestionActivity.this, StressTestQuestionActivity.class);
                    }
                    // The whole data object, answers included, travels under the "data" key that
                    // onCreate reads.
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            }
        });
        // cancel button
        Button cancelButton = (Button) findViewById(R.id.stress_question_cancel_btm);
        cancelButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                /*
                 * AlertDialog is used to diplay the message requesting user to confirm canceling  
                 * the test
                 */
                AlertDialog alertDialog;
                // build alert dailog 
                alertDialog = new AlertDialog.Builder(StressTestQuestionActivity.this).create();
                // Yes returns to MyEAPTestActivity on tab 2. FLAG_ACTIVITY_CLEAR_TOP removes the
                // screens above an existing instance of it in the task.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes_es),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // if the person pressed yes we know that they want to stop the test
                                Intent intent = new Intent(StressTestQuestionActivity.this, MyEAPTestActivity.class);
                                intent.putExtra("tab", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                // No sits on the neutral button and only closes the dialog.
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.no_es),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // just closes the dialog
                                dialog.dismiss();
                            }
                        });
                alertDialog.setMessage(getResources().getString(R.string.confirmCancel));
                alertDialog.show();
            }
        });
    }

    /**
     * This callback will be invoked when any keys get pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the system back key, this screen's question id is stepped down by one before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // System back button clicked
            data.setQuestionId(data.getQuestionId() - 1);

        }
        return super.onKeyDown(keyCode, event);
    }
    // end onKeyDown
}
