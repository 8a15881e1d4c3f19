/*
 * Logs the member out by posting the log-off action in the shared ECounsellingHttpContext session
 * while a progress dialog is shown, then tells the delegate it is done. The reply and any error
 * are ignored, so taskComplete is called whether or not the post succeeded.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.GenericAsyncDelegate;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.ECounsellingHttpContext;

import java.util.Hashtable;

public class LogoutTask extends AsyncTask<Void, Void, Void>{
	
	private Context context;
	private final ProgressDialog dialog;
	private GenericAsyncDelegate delegate;
	private DatabaseAdapter dbHelper;
	
	public LogoutTask(Context context, GenericAsyncDelegate delegate) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.delegate = delegate;
	}
	
	 protected void onPreExecute() {   
	 	dialog.setMessage("Logging out");
	     dialog.show();
	 }

	@Override
	protected Void doInBackground(Void... params) {
		Hashtable<String, String> postData = new Hashtable<String, String>();
		// The form carries only the action field; no member identity is sent in the form itself.
		postData.put("action", "ec__MEM_LOGOFF");
		
		try {
			// The server's response is ignored
			HTTPServices.executeHttpPost(ECounsellingHttpContext.getHttpContext(), "https://www.ecounselling.example/ec/member.asp", postData);
		} catch (Exception e) {
			
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
        delegate.taskComplete();
	}

	
}
