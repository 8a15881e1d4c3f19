/*
 * Renders one page of survey questions from the JSON string in the "data" extra, each as an
 * inflated row whose spinner starts with a "select" placeholder. verifyFields rejects the page
 * while any spinner still sits on that placeholder. submitForm writes the choices back into the
 * same JSON as IsSelected flags and posts the first question set. taskComplete then reopens this
 * activity with the next page, asks for the select form once the survey is complete, or, for a
 * select-form reply, opens the address, online, callback or EC screen. The row list and surveyData
 * must stay aligned by index, because submitForm pairs them position by position.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineToolsStep9Activity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

    /**
     * Inflated question rows, in the same order as the QuestionAnswers array.
     */
    private List<LinearLayout> list;
    /**
     * Parsed survey reply; submitForm edits its answer objects in place before posting.
     */
    private JSONObject surveyData;
    public static String URL = "https://onlineaccess.myeapsupport.com/OnlineService/PostSurveyQuestions";
    public static String URL_SELECT_FORM = "https://onlineaccess.myeapsupport.com/OnlineService/GetSelectForm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = getResources().getString(R.string.screen_name_demographics);
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step9);
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");

        // A parse failure is ignored here and leaves surveyData null.
        try {
            surveyData = new JSONObject(data);
        }catch(Exception ex) {

        }

        list = new ArrayList<LinearLayout>();
        LinearLayout questionSetLL = (LinearLayout)findViewById(R.id.screen_online_tools_step9_ll);
        try {
            JSONArray jsonArray = surveyData.getJSONArray("QuestionSet");
            LayoutInflater inflater = getLayoutInflater();

            // Only the first question set is shown; any later sets in the array are not read.
            JSONObject questionSet = jsonArray.getJSONObject(0);
            jsonArray = questionSet.getJSONArray("QuestionAnswers");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject questionAnswer = jsonArray.getJSONObject(i);

                LinearLayout questionLayout = (LinearLayout)inflater.inflate(R.layout.screen_online_tools_step9_question, null, true);

                TextView questionText = (TextView)questionLayout.findViewById(R.id.online_access_step9_question_text);
                JSONObject question = questionAnswer.getJSONObject("Question");
                questionText.setText(question.getString("Text"));

                JSONArray answers = questionAnswer.getJSONArray("Answers");

                Spinner sp = (Spinner)questionLayout.findViewById(R.id.online_tools_question_answer);

                List<SelectItem> answerList = new ArrayList<SelectItem>();
                // The placeholder at position 0 carries a null value; verifyFields treats position
                // 0 as unanswered, and real answers start at position 1.
                answerList.add(new SelectItem(null, getResString(R.string.online_access_select)));
                for (int j = 0; j < answers.length(); j++) {
                    JSONObject answer = answers.getJSONObject(j);
                    // Each answer keeps its server Id as its value, which submitForm later matches
                    // against the Answers entries.
                    SelectItem sel = new SelectItem(answer.getString("Id"), answer.getString("Text"));
                    answerList.add(sel);
                }

                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<Object>(
                        this, android.R.layout.simple_spinner_item,
                        answerList.toArray());

                spinnerArrayAdapter
                        .setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                sp.setAdapter(spinnerArrayAdapter);

                // Inserting at list.size() keeps the questions in order ahead of any children the
                // layout already had; the third row, for example, goes in at index 2.
                questionSetLL.addView(questionLayout, list.size());
                list.add(questionLayout);
            }

            // Runs only after all rows exist; it is skipped along with logging if the JSON lacks
            // an expected key.
            connectNavigationButtons();

            LoggingTask task = new LoggingTask();
            task.execute(new String [] {"Survey", "OnlineAccess", LoggingTask.LOGGING_URL});
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Selects position 2 on every spinner, which is the second real answer because position 0 is
     * the placeholder; a failure on one row is swallowed, so the remaining rows are still set.
     */
    public void populateSampleData() {
        if(list != null) {
            for(LinearLayout ll: list) {
                try {
                    Spinner sp = (Spinner) ll.findViewById(R.id.online_tools_question_answer);
                    sp.setSelection(2);
                } catch(Exception ex) {
                }
            }
        }
    }


	@Override
	public boolean verifyFields() {
		// Checks every row rather than stopping at the first gap, but shows a single alert; an
		// empty list passes.
		boolean validationFailed = false;
		
		for (LinearLayout ll: list) {
			Spinner spinner = (Spinner)ll.findViewById(R.id.online_tools_question_answer);
	    	if(spinner.getSelectedItemPosition() == 0) {
	    		validationFailed = true;
	    	}
		}

		if(validationFailed) {
			displayAlert(getResString(R.string.online_access_CompleteALLSurveyQuestion));
		}

        return !validationFailed;
	}

	@Override
	public boolean submitForm() throws Exception {

        // Reads the same question set that onCreate rendered, so question i here belongs to row i.
        JSONArray jsonArray = surveyData.getJSONArray("QuestionSet");
        JSONObject questionSet = jsonArray.getJSONObject(0);
        JSONArray questions = questionSet.getJSONArray("QuestionAnswers");

		for (int i=0; i < list.size(); i++) {
			LinearLayout ll = list.get(i);

            JSONObject question = questions.getJSONObject(i);
			Spinner sp = (Spinner)ll.findViewById(R.id.online_tools_question_answer);
            // If the placeholder is still selected its value is null, and equalsIgnoreCase then
            // matches nothing, leaving every answer unselected.
            SelectItem selectedItem = (SelectItem)sp.getSelectedItem();

            JSONArray answers = question.getJSONArray("Answers");

            for (int j = 0; j < answers.length(); j++) {
                JSONObject answer = answers.getJSONObject(j);
                String itemId = answer.getString("Id");
                // The match on Id ignores case: with a selected value of "7", the answer with Id
                // "7" gets IsSelected true and every other answer gets false.
                if(itemId != null && itemId.equalsIgnoreCase(selectedItem.getValue())) {
                    answer.put("IsSelected", true);
                } else {
                    answer.put("IsSelected", false);
                }
            }
		}
		
		OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this,
                this, URL);
		
		// The edited question set itself is the request body, and the reply arrives in
		// taskComplete.
		task.execute(new JSONObject[]{questionSet});
		
		// Returns false because the outcome is known only when taskComplete runs.
		return false;
	}

	@Override
	public void startNextActivit() {

	}

    @Override
    public void taskComplete(ResultData resultData) {

        // A missing result, a result other than SUCCESSFUL or a missing payload ends with the
        // generic error.
        if (resultData.getResult() == null
                || resultData.getResult() != ResultData.SUCCESSFUL
                || resultData.getData() == null) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            return;
        } else {
            try {
                JSONObject res = (JSONObject) resultData.getData();
                // A reply to the survey post carries SurveyComplete, and a reply to the
                // select-form request carries Form; a reply with neither key does nothing.
                if (res.has("SurveyComplete")) {
                    int status = res.getInt("Status");
                    if (status == 1) {
                        boolean surveyComplete = res.getBoolean("SurveyComplete");
                        // Completion triggers the select-form request, whose reply comes back into
                        // this method through the Form branch.
                        if (surveyComplete) {
                            OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep9Activity.this,
                                    OnlineToolsStep9Activity.this, this.URL_SELECT_FORM);
                            task.execute(new JSONObject[]{});
                        } else {
                            // An unfinished survey restarts this same activity with the reply as
                            // its new data, which shows the next page of questions.
                            Intent intent = new Intent(OnlineToolsStep9Activity.this,
                                    OnlineToolsStep9Activity.class);
                            intent.putExtra("data", res.toString());
                            startActivity(intent);
                            return;
                        }
                    } else {
                        displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                        return;
                    }
                } else if (res.has("Form")) {
                    int status = res.getInt("Status");
                    if (status == 1) {
                        String form = res.getString("Form");
                        // Form names are compared ignoring case; address and callback also pass
                        // the ProvinceList array on as a JSON string.
                        if ("address".equalsIgnoreCase(form)) {
                            Intent intent = new Intent(this,
                                    OnlineToolsStep10AddressActivity.class);
                            intent.putExtra("data", res.getJSONArray("ProvinceList").toString());
                            startActivity(intent);

                        } else if ("onlinetools".equalsIgnoreCase(form)) {
                            Intent intent = new Intent(this,
                                    OnlineToolsStep10Online.class);
                            startActivity(intent);
                        } else if ("callback".equalsIgnoreCase(form)) {
                            Intent intent = new Intent(this,
                                    OnlineToolsStep10Telephone.class);
                            intent.putExtra("data", res.getJSONArray("ProvinceList").toString());
                            startActivity(intent);
                        } else if(OnlineAccessUser.getInstance().isEcFlow()) {
                            Intent intent = new Intent(this,
                                    OnlineToolsStep11EC.class);
                            startActivity(intent);
                        } else {
                            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                            return;
                        }

                    } else {
                        displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                        return;
                    }
                }

            } catch (Exception e) {
                // JSON errors or a non-JSONObject payload show the same error as a failed
                // connection.
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }
}
