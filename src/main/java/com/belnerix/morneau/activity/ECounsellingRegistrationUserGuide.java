/*
 * Shows a static registration user guide page under the step-3 guide title, with the back button
 * enabled; both inherited fields are set before super.onCreate runs.
 */
package com.belnerix.morneau.activity;

import android.os.Bundle;

import com.belnerix.morneau.myeapallianz.R;

public class ECounsellingRegistrationUserGuide extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getResources().getString(R.string.screen_reg_step3_userGuide_title);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_e_counselling_register_user_guide);
	}

}
