/*
 * Second step of the e-counselling registration, where the user must accept the terms before going
 * on. onCreate reads the Registration model passed in the "data" extra, wires the next button to
 * the inherited listener with step 3 as the next screen, and makes three text links open
 * PolicyViewerActivity on a document address taken from string resources. validate blocks progress
 * until the agreement box is ticked. submitForm makes no request and moves straight on, while
 * RegistrationTaskComplete moves on only when a successful server response holds the
 * security-question marker.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnerix.morneau.data.Registration;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

/**
 * Registration screen for accepting the terms of service, the statement of understanding and the
 * privacy policy.
 */
public class ECounsellingRegistrationStep2 extends ECounsellingRegistrationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_e_counselling_register_step2);

		setCancelButton(R.id.reg_step2_cancel_btm);

		// The model built by earlier steps arrives serialized in the "data" extra and is kept in
		// the inherited field for later steps.
		model = (Registration) getIntent().getSerializableExtra("data");

		Button btm = (Button) findViewById(R.id.reg_step2_next_btm);
		btm.setOnClickListener(listener);
		nextIntent = new Intent(this, ECounsellingRegistrationStep3.class);

		TextView textView = (TextView) this.findViewById(R.id.reg_step2_termsOfService);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ECounsellingRegistrationStep2.this, PolicyViewerActivity.class);
				intent.putExtra("document", getResources().getString(R.string.termsOfServiceURL));
				startActivity(intent);

			}
		});

		textView = (TextView) this.findViewById(R.id.reg_step2_understanding);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ECounsellingRegistrationStep2.this, PolicyViewerActivity.class);
				intent.putExtra("document", getResources().getString(R.string.statementUnderstandingURL));
				startActivity(intent);

			}
		});
		textView = (TextView) this.findViewById(R.id.reg_step2_privacyPolicy);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ECounsellingRegistrationStep2.this, PolicyViewerActivity.class);
				intent.putExtra("document", getResources().getString(R.string.privacyPolicyURL));
				startActivity(intent);

			}
		});

		CheckBox cb = (CheckBox) this.findViewById(R.id.reg_step2_agree_check_box);
		// Add 10dp of extra left padding to the check box
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels by rounding to nearest, e.g. density 2.0 gives 10 * 2.0 + 0.5 =
		// 20.5, cast to 20 px, which is added to the existing left padding.
		cb.setPadding(cb.getPaddingLeft() + (int) (10.0F * scale + 0.5F), cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());

		LoggingTask task = new LoggingTask();
		task.execute(new String[] { "step1", "EcounsellingRegistration", LoggingTask.LOGGING_URL });
	}

	@Override
	public boolean validate() {
		CheckBox cb = (CheckBox) findViewById(R.id.reg_step2_agree_check_box);
		boolean result = true;

		// Returns false and shows the agree-to-terms alert when the box is unticked.
		if (cb.isChecked()) {
			result = true;
		} else {
			displayAlert(getResources().getString(R.string.screen_reg_step2_agreeToTerms));
			result = false;
		}

		return result;
	}

	@Override
	public boolean submitForm() {

		// This step sends nothing to the server; it only advances to the next screen and reports
		// success.
		nextActivity();

		return true;
	}

	/**
	 * Nothing on this screen is stored in the model; the check box state is only read by validate.
	 */
	@Override
	public void updateSaveModel() {

	}

	@Override
	public void RegistrationTaskComplete(ResultData resultData) {

		if (ResultData.SUCCESSFUL.equalsIgnoreCase(resultData.getResult())) {
			// Parse the returned HTML content.
			String responseStr = (String) resultData.getData();

			String questionMarker = "ec__security_question";
			// A successful response counts as valid only if its HTML holds the security question
			// field, i.e. the server returned the next form; otherwise a processing error is
			// shown.
			if (responseStr.indexOf(questionMarker) != -1) {
				nextActivity();
			} else {
				displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
			}
		} else if (ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData.getResult())) {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_error));
		} else {
			displayAlert(getResources().getString(R.string.general_msg_connecting_to_server_processing_error));
		}
	}
}
