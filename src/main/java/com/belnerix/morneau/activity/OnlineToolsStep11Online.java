/*
 * Confirmation screen for online access. It reads the "email" and "language" strings from the
 * launching intent and shows them in two text views. It then wires the next button and logs a
 * "SaveConfirmation" event for "OnlineAccess" in the background.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class OnlineToolsStep11Online extends OnlineToolsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = this.getResources().getString(R.string.online_access);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step11_online);

		Intent i = getIntent();
		String email = i.getStringExtra("email");
		String language = i.getStringExtra("language");
		
		TextView tv = (TextView) findViewById(R.id.online_tools_confirm_preferred_language);
		tv.setText(language);
		
		tv = (TextView) findViewById(R.id.online_tools_confirm_email);
		tv.setText(email);
		
		attachDoneNextButton(R.id.online_tools_next_btm);
		
		LoggingTask lt = new LoggingTask();
		lt.execute(new String[] { "SaveConfirmation", "OnlineAccess",LoggingTask.LOGGING_URL });
	}
	
	@Override
	public boolean verifyFields() {
		// This is a fixed result with no checks, because the screen only shows values passed in
		// and has no input of its own.
		return false;
	}

	@Override
	public boolean submitForm() throws Exception {
		return false;
	}

	@Override
	public void startNextActivit() {
		
	}
}
