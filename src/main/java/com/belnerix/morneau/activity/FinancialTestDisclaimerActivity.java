/*
 * Shows the financial test disclaimer, reusing the stress disclaimer layout with finance-specific
 * help text. One button goes to MyEAPTestActivity. The other opens OnlineToolsSplashActivity,
 * first asking for confirmation when the app language is Spanish.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.LanguageUtil;

public class FinancialTestDisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		enableBackButton = true;
		title = getString(R.string.financial_test);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_stress_disclaimer);

		TextView tv = (TextView) findViewById(R.id.getHelpText);
		tv.setText(getResources().getString(
				R.string.financial_disclaimer_get_help));

		Button btm = (Button) findViewById(R.id.stress_disclaimer_done_btm);
		getActionBar().setTitle(getResources().getString(R.string.financial_test));
		
		btm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinancialTestDisclaimerActivity.this,
						MyEAPTestActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
				// MyEAPTestActivity in this task, this disclaimer included, so the test screen is
				// not stacked twice. The "tab" extra of 2 is passed along with it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 2);
				startActivity(intent);

			}
		});

		ImageButton btm2 = (ImageButton) findViewById(R.id.online_access_btm);
		btm2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spanish users are warned before opening the online tools
				if (LanguageUtil.getLanguage().equalsIgnoreCase("es"))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(
							FinancialTestDisclaimerActivity.this).create();
					// Continue opens the tools splash with fromTest set, just like the non-Spanish
					// path. Cancel, or a back press since the dialog is cancelable, only closes
					// the dialog and stays here.
					alertDialog.setCancelable(true);
					alertDialog.setMessage(getString(R.string.serviceNotAvailable));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(FinancialTestDisclaimerActivity.this,
											OnlineToolsSplashActivity.class);
									intent.putExtra("fromTest", true);
									startActivity(intent);
								}
							});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							});
					alertDialog.show();
				}
				else
				{
					Intent intent = new Intent(FinancialTestDisclaimerActivity.this,
							OnlineToolsSplashActivity.class);
					intent.putExtra("fromTest", true);
					startActivity(intent);
				}
			}
		});
	}
}
