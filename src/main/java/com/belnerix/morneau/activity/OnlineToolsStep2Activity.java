/*
 * Disclaimer screen in the online access flow. It has nothing to validate, so submitting goes
 * straight to step 3, and opening it logs a "Disclaimer" event.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class OnlineToolsStep2Activity extends OnlineToolsBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = this.getResources().getString(R.string.stress_test_disclaimer);
		enableBackButton = true;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step2);
		connectNavigationButtons();
		
		LoggingTask lt = new LoggingTask();
		lt.execute(new String[] { "Disclaimer", "OnlineAccess",LoggingTask.LOGGING_URL });
		
	}
	
	@Override
	public boolean verifyFields() {
		return true;
	}
	
	@Override
	public boolean submitForm() throws Exception {
		startNextActivit();
		// Returns true because navigation happens right away, unlike the steps whose submit waits
		// on a server reply.
		return true;
	}

	@Override
	public void startNextActivit() {
		Intent intent = new Intent(this, OnlineToolsStep3Activity.class);
		startActivity(intent);
	}
}
