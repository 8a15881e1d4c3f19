/*
 * Disclaimer screen for e-counselling: the first button opens the login screen, the second the
 * registration screen. Neither finishes this activity, so Back returns here.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.myeapallianz.R;

public class ECounsellingDisclaimerActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.screen_e_counselling_disclaimer);
		// The title is a fixed string rather than a resource, so it stays the same in every
		// language.
		this.setTitle("E-counselling");

		Button btm = (Button)findViewById(R.id.e_counselling_disclaimer_btm1);
		btm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ECounsellingDisclaimerActivity.this, ECounsellingLoginActivity.class));
			}
		});
		
		Button btm1 = (Button)findViewById(R.id.e_counselling_disclaimer_btm2);
		btm1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ECounsellingDisclaimerActivity.this, ECounsellingRegistrationSpash.class));
			}

		});
	}
	
}
