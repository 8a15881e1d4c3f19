/*
 * Stores the push-notification choice in the app's local general settings on a background thread
 * by reading the GeneralData record, setting its receive-push flag and writing it back. If no
 * record exists, nothing is written.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.database.DatabaseAdapter;

public class RegisterPushTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private boolean register;
	
	public RegisterPushTask (Context context, boolean register) {
		this.context = context;
		this.register = register;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		DatabaseAdapter dbHelper = null;
		// At most two attempts are made. Success sets i to 2 to leave the loop; a failure waits
		// one second and tries once more.
		for (int i = 0; i < 2; i++) {
			try {
				dbHelper = new DatabaseAdapter(context);
				dbHelper.open();
				GeneralData generalData = dbHelper.fetchGeneralData();
				if (generalData != null) {
					generalData.setReceivePush(register);
					dbHelper.updateInsertGeneral(generalData);
				}
				i = 2;
			} catch (Exception e) {
				try {
					//Retrying to open DB after a second
					Thread.sleep(1000L);
				} catch (Exception f) {
					
				}
			} finally {
				// The adapter is closed after every attempt, whether the attempt succeeded or
				// threw.
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return null;
	}

}
