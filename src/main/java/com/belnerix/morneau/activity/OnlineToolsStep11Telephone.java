/*
 * Confirmation screen for telephone callbacks. It fills three callback panels from serializable
 * maps passed under the intent extra keys "0", "1" and "2", one per panel in order. It then wires
 * the next button and logs the same confirmation event as the online variant.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

import java.util.Map;

public class OnlineToolsStep11Telephone extends OnlineToolsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = this.getResources().getString(R.string.online_access);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step11_telephone);

		Intent i = getIntent();
	
		int[] ids = new int[] { R.id.online_tools_step11_callback1, R.id.online_tools_step11_callback2, R.id.online_tools_step11_callback3 };
		
		int counter = 0;
		for (int id : ids) {
			this.findViewById(id);
			LinearLayout ll = (LinearLayout) findViewById(id);
			// The extra key is the loop index as a string, so callback1 reads extra "0". Each map
			// is read for the keys date, start, phoneType, end, phoneNumber and leaveMsg. A
			// missing extra leaves data null, and the get calls below would then throw.
			Map<String, String> data = (Map<String, String>) i.getSerializableExtra(counter + "");

			
			((TextView)ll.findViewById(R.id.online_tools_confirm_date)).setText(data.get("date"));
			((TextView)ll.findViewById(R.id.online_tools_confirm_start_time)).setText(data.get("start"));
			((TextView)ll.findViewById(R.id.online_tools_confirm_phone_type)).setText(data.get("phoneType"));
			((TextView)ll.findViewById(R.id.online_tools_confirm_end_time)).setText(data.get("end"));
			((TextView)ll.findViewById(R.id.online_tools_confirm_phone_number)).setText(data.get("phoneNumber"));
			((TextView)ll.findViewById(R.id.online_tools_confirm_leave_msg)).setText(data.get("leaveMsg"));
			
			counter ++;
		}
		
		
		attachDoneNextButton(R.id.online_tools_next_btm);
		
		LoggingTask lt = new LoggingTask();
		lt.execute(new String[] { "SaveConfirmation", "OnlineAccess",LoggingTask.LOGGING_URL });
	}
	
	@Override
	public boolean verifyFields() {
		// This is a fixed result, because the screen only displays values it was given.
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
