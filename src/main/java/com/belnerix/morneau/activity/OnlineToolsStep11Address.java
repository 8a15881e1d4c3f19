/*
 * Shows a read-only confirmation of a mailing address and a package choice, passed by the
 * launching screen as string extras, one extra per text view. The header's layout text serves as a
 * format string filled with the shared user's selected solution, or with an empty string when none
 * is set. The next button is attached through the base activity's helper, and the screen's display
 * is logged. The form hooks return false and startNextActivit does nothing, since nothing here is
 * entered or submitted.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class OnlineToolsStep11Address extends OnlineToolsBaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		title = getResources().getString(R.string.screen_name_confirmation);
		enableBackButton = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_online_tools_step11_address);
		Intent intent = getIntent();
		String mailingAddress = intent.getStringExtra("mailingAddress");
		String city = intent.getStringExtra("city");
		String country = intent.getStringExtra("country");
		String province = intent.getStringExtra("province");
		String postalCode = intent.getStringExtra("postalCode");
		String leavePackage = intent.getStringExtra("leavePackage");

		TextView tv = (TextView) findViewById(R.id.online_tools_confirm_mailing_address);
		tv.setText(mailingAddress);
		TextView tv1 = (TextView) findViewById(R.id.online_tools_confirm_city);
		tv1.setText(city);
		TextView tv2 = (TextView) findViewById(R.id.online_tools_confirm_country);
		tv2.setText(country);
		TextView tv3 = (TextView) findViewById(R.id.online_tools_confirm_province);
		tv3.setText(province);
		TextView tv4 = (TextView) findViewById(R.id.online_tools_confirm_potal_code);
		tv4.setText(postalCode);
		TextView tv5 = (TextView) findViewById(R.id.online_tools_confirm_leave_package);
		tv5.setText(leavePackage);

		TextView tv6 = (TextView) findViewById(R.id.online_access_confirm_address_header);
		// The header's own text must hold a format placeholder for the selected solution; without
		// one, String.format leaves it unchanged.
		String headerFormat = tv6.getText().toString();
		OnlineAccessUser user = OnlineAccessUser.getInstance();
		tv6.setText(String.format(headerFormat, (user.getSelectedSolution() == null) ? "" : user.getSelectedSolution()));

		attachDoneNextButton(R.id.online_tools_next_btm);

		// Logs this screen as SaveConfirmation under OnlineAccess at the logging endpoint when it
		// is created.
		LoggingTask logging = new LoggingTask();
        logging.execute("SaveConfirmation", "OnlineAccess", LoggingTask.LOGGING_URL);
	}

	@Override
	public boolean verifyFields() {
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
