/*
 * Collects an email address and preferred language for an online-access step, checks them locally,
 * then posts them to a server and reacts to the replies. The form goes to URL. Each reply comes
 * back through taskComplete, since this activity is its own task delegate. A validation reply with
 * errors shows them. A clean validation reply triggers a save call to URL_SAVE, and that reply
 * opens the next step with the email and language as extras. The spinner's placeholder must stay
 * first because verifyFields rejects position 0.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsStep10Online extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate{

	private  JSONArray array;
	
	/**
	 * Spinner entries. Index 0 is the placeholder with a null value.
	 */
	private List<SelectItem> list;

	String URL ="https://service.example/OnlineService/PostOnlineTools";
	
	String URL_SAVE ="https://service.example/OnlineService/Save";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.title=getResources().getString(R.string.online_access);
		this.enableBackButton = true;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_online_tools_step10_onlne);
		

		list = new ArrayList<SelectItem>();
		list.add(new SelectItem(null,getResString(R.string.online_access_select)));
		list.add(new SelectItem("en",getResString(R.string.online_access_preferred_english)));
		list.add(new SelectItem("fr",getResString(R.string.online_access_preferred_french)));


		loadSpinner(R.id.online_access_step10_online_lang, list);

		// Starts from the default language code in resources and is replaced by any language
		// already stored on the shared OnlineAccessUser instance, so a stored "fr" wins over the
		// default.
		String lang=getString(R.string.online_access_lanugage_code);

		if(!StringUtil.isNullorEmpty(OnlineAccessUser.getInstance().getSelectedPreferredLanguage())){
			lang=OnlineAccessUser.getInstance().getSelectedPreferredLanguage();
		}

		populdateFieldByValue(null, R.id.online_access_step10_online_lang, lang);

		populdateField(null, R.id.online_tools_step10_online_email,OnlineAccessUser.getInstance().getEmail());

		connectNavigationButtons();
		
		// Records the visit in the background, passing the form name, section name and logging
		// endpoint.
		LoggingTask logging = new LoggingTask();
		logging.execute(new String[]{"OnlineForm" ,"OnlineAccess",LoggingTask.LOGGING_URL}); 
	}

	@Override
	public void taskComplete(ResultData data) {


		// A missing or unsuccessful result, or an empty payload, shows the generic error and
		// returns before the JSONObject cast below.
		if (data.getResult() == null|| data.getResult() != ResultData.SUCCESSFUL || data.getData() == null) {

			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			return;
		}

		try {
			JSONObject resultData = (JSONObject) data.getData();

			// The two reply shapes are told apart by key: a validation reply carries
			// OnlineToolsModel, a save reply carries ActivityId. Any other reply does nothing.
			if(resultData.has("OnlineToolsModel")){

				int status = resultData.getInt("Status");

				// Only status 1 goes on to read Errors; any other status shows the generic error.
				if (status == 1) {

					JSONArray errorArray = resultData.getJSONArray("Errors");

					if (errorArray != null && errorArray.length() > 0) {
						String errorMsg = "";
						// Joins messages with newlines, so ["A","B"] becomes "A\nB". The empty
						// check keeps a newline off the front. A non-string entry fails the cast
						// and lands in the catch below.
						for (int i = 0; i < errorArray.length(); i++) {

							if ("".equalsIgnoreCase(errorMsg)) {
								errorMsg = (String) errorArray.get(i);
							} else {
								errorMsg = errorMsg + "\n"
										+ (String) errorArray.get(i);
							}
						}

						if (errorArray.length() > 0) {
							displayAlert(errorMsg);
							return;
						}
					} else {
						// no validation errors: save the form
						OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
								this, 
								this,
								URL_SAVE,
								true);
						// The save task gets no form input; its reply returns to taskComplete and
						// takes the ActivityId branch.
						task.execute(new JSONObject[] {});
					}

				} else {
					displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
				}
			}else if(resultData.has("ActivityId")){

				Intent intent = new Intent(OnlineToolsStep10Online.this, OnlineToolsStep11Online.class);

				intent.putExtra("email", this.getValue(R.id.online_tools_step10_online_email));

				Spinner sp = (Spinner) findViewById(R.id.online_access_step10_online_lang);
				SelectItem si = (SelectItem) sp.getSelectedItem();
				// Passes the entry's display text rather than its code, or an empty string when
				// that text is null.
				intent.putExtra("language", si.getText()==null?"":si.getText());

				startActivity(intent);

			}

		} catch (Exception e) {

			// Any JSON lookup or cast failure ends here with the generic error.
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
		
	}

	@Override
	public boolean verifyFields() {

		boolean valid = true;

		// Both checks run even when the first fails, so valid ends false if either fails.
		if (this.verifyField(R.id.online_tools_step10_online_email, R.string.online_access_required_field)==false) {

			valid = false;
		}

		Spinner sp = (Spinner) findViewById(R.id.online_access_step10_online_lang);

		// the first entry is the "select" placeholder
		if (sp.getSelectedItemPosition() == 0) {

			displayAlert(getResString(R.string.online_access_preferred_language));
			valid = false;
		}

		return valid;

	}

	@Override
	public boolean submitForm() throws Exception{

		JSONObject form = new JSONObject();
		form.put("EmailAddress",this.getValue(R.id.online_tools_step10_online_email));
		form.put("PreferredLanguage",this.getValue(R.id.online_access_step10_online_lang));

		OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
				this, 
				this,
				URL);
		task.execute(new JSONObject[] {form});

		// No navigation happens here; the next screen opens from taskComplete after the save
		// reply.
		return false;
	}

	@Override
	public void startNextActivit() {

	}

	protected void loadSpinner(int id, List<SelectItem> list) {
		// Looks the spinner up in the activity's own layout.
		loadSpinner(null, id, list);
	}

	protected void loadSpinner(View view, int id, List<SelectItem> list) {

		Spinner spinner;

		if (view != null) {
			spinner = (Spinner) view.findViewById(id);
		} else {
			spinner = (Spinner) findViewById(id);
		}

		// The adapter shows each SelectItem through its toString text.
		ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(
				this, android.R.layout.simple_spinner_item, list.toArray());
		spinnerArrayAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setFocusable(true);
		spinner.setAdapter(spinnerArrayAdapter);

		// Touching the spinner hides the keyboard opened for the email field. Returning false lets
		// the spinner still handle the touch and open its dropdown.
		spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

				EditText et = (EditText)findViewById(R.id.online_tools_step10_online_email);

				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				return false;
			}
		});
	}
}
