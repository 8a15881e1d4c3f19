/*
 * Intro screen for eCounselling registration. Its continue button opens the disclaimer without an
 * openCase extra, so the disclaimer keeps false. Each creation logs an "Intro" event through
 * LoggingTask.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class ECounsellingRegistrationSpash extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the title is already in place while BaseActivity's
		// onCreate runs.
		title = getString(R.string.screen_services_ecounselling_btm);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_splash);

		Button btm = (Button)findViewById(R.id.screen_ecounselling_register_continue);		
		btm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ECounsellingRegistrationSpash.this, ECounsellingRegistrationDisclaimer.class);
				startActivity(intent);
			} 
		});
		LoggingTask logging = new LoggingTask();
		logging.execute("Intro", "OAEcounsellingRegistration", LoggingTask.LOGGING_URL);
	}
}
