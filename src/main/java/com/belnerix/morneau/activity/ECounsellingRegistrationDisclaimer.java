/*
 * Shows the eCounselling disclaimer text and, with nothing to validate, moves to
 * OnlineToolsStep3Activity when submitted. The openCase flag from the launching intent is carried
 * through, along with "ec" set to true.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;

public class ECounsellingRegistrationDisclaimer extends OnlineToolsBaseActivity{
	private boolean openCase = false; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getResString(R.string.ec_title));
		
		setContentView(R.layout.screen_online_tools_step2);
		TextView tv = (TextView)findViewById(R.id.screen_online_tools_step2_disclaimer_txt);
		tv.setText(getResString(R.string.online_access_ec_disclaimer));
		
		this.connectNavigationButtons();
		
		final Intent intent = getIntent(); 
		// When the extra is absent, as from the splash screen, openCase stays false; the login
		// screen's no-open-case dialog sends true.
		if (intent.hasExtra("openCase")) {
			openCase = intent.getBooleanExtra("openCase", false);
		}
	}
	
	
	@Override
	public boolean verifyFields() {
		return true;
	}

	@Override
	public boolean submitForm() throws Exception {
		startNextActivit();
		return true;
	}


	/**
	 * Passes "ec" as true and the openCase value read in onCreate to OnlineToolsStep3Activity.
	 */
	@Override
	public void startNextActivit() {
		Intent intent = new Intent(ECounsellingRegistrationDisclaimer.this, OnlineToolsStep3Activity.class);
		intent.putExtra("ec", true);
		intent.putExtra("openCase", openCase);
		startActivity(intent);	
	}

}
