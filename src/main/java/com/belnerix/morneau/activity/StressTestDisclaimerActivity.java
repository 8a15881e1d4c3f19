/*
 * Closing screen of the stress test, which sets its title and back button and then wires two
 * buttons. Done returns to MyEAPTestActivity on tab 2 and clears the activities above it. Online
 * access opens the online tools splash with fromTest set. When the language is Spanish, it first
 * shows a cancelable dialog saying the service is not available, and only Continue goes on.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.LanguageUtil;

/**
 * Activity that displays the stress test results and recommendation
 * disclaimers.
 * 
 */
public class StressTestDisclaimerActivity extends BaseActivity {

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, as the other screens that extend BaseActivity also do.
		title = this.getString(R.string.stress_test_recommendationTitle);
		enableBackButton = true;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_stress_disclaimer);

		Button nextButton = (Button) findViewById(R.id.stress_disclaimer_done_btm);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(StressTestDisclaimerActivity.this,
						MyEAPTestActivity.class);
				// CLEAR_TOP finishes the activities above an existing test screen on the back
				// stack, so Done does not stack another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 2);
				startActivity(intent);

			}
		});

		// Action for going to online access button
		ImageButton onlineAccessButton = (ImageButton) findViewById(R.id.online_access_btm);
		onlineAccessButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The comparison ignores case, so "ES" also brings up the dialog.
				if ((LanguageUtil.getLanguage())
						.equalsIgnoreCase("es")) {

					// For service not available, alert the user
					AlertDialog alertDialog = new AlertDialog.Builder(
							StressTestDisclaimerActivity.this).create();

					alertDialog.setCancelable(true);
					alertDialog
							.setMessage(getString(R.string.serviceNotAvailable));
					alertDialog.setButton(
							DialogInterface.BUTTON_POSITIVE,
							getString(R.string.continueText),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									Intent intent = new Intent(
											StressTestDisclaimerActivity.this,
											OnlineToolsSplashActivity.class);
									// Both paths start the same screen with the same fromTest
									// extra; the Spanish path only adds a confirmation step before
									// it.
									intent.putExtra("fromTest", true);
									startActivity(intent);
								}
							});

					alertDialog.setButton(
							DialogInterface.BUTTON_NEGATIVE,
							getString(R.string.cancelText),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					alertDialog.show();

				} else {

					Intent intent = new Intent(StressTestDisclaimerActivity.this,
							OnlineToolsSplashActivity.class);
					intent.putExtra("fromTest", true);
					startActivity(intent);
				}

			}
		});

	}

}
