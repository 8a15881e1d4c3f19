/*
 * Shows the final confirmation of e-counselling registration and offers a button to the login
 * screen. There is no form here, so validate and submitForm return false, and updateSaveModel and
 * RegistrationTaskComplete do nothing.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class ECounsellingRegistrationStep7 extends
		ECounsellingRegistrationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getString(R.string.screen_reg_step7_title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_step7);

		Button btm = (Button) findViewById(R.id.reg_step7_next_btm);

		btm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login screen is started with no flags and no extras.
				Intent intent = new Intent(ECounsellingRegistrationStep7.this,
						ECounsellingLoginActivity.class);
				startActivity(intent);

			}
		});

		LoggingTask task = new LoggingTask();
		task.execute("SaveConfirmation", "OAEcounsellingRegistration",
				LoggingTask.LOGGING_URL);
	}

	@Override
	public boolean validate() {
		return false;

	}

	@Override
	public boolean submitForm() {
		return false;

	}

	@Override
	public void updateSaveModel() {

	}

	@Override
	public void RegistrationTaskComplete(ResultData resultData) {

	}
}
