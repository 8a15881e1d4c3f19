/*
 * Lists the sub-issues received from step 6 in a UITableView. When one is tapped, it asks the
 * server for the next step using that sub-issue's key and records its title on the shared
 * OnlineAccessUser. The reply comes back in taskComplete, which either requests personal
 * information (that reply re-enters the same method) or forwards the reply to step 8. The EC flow
 * state decides two things: the back button is shown only outside it, and inside it the hardware
 * back key asks for confirmation before returning to MyEAPTestActivity.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONObject;

public class OnlineToolsStep7Activity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

    /**
     * Sub-issues from the "data" extra, kept in the same order as the table rows.
     */
    OnlineToolsListData[] list = null;
    UITableView tableView;

    public static String URL = "https://onlineaccess.myeapsupport.com/OnlineService/NextStep/";
    public static String CLIENT_URL = "https://onlineaccess.myeapsupport.com/OnlineService/GetPersonalInformation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = getResources().getString(R.string.screen_name_presenting_issue);
        // In the EC flow the back button stays off, leaving onKeyDown's confirmation dialog as the
        // way out.
        if(!OnlineAccessUser.getInstance().isEcFlow()) {
            enableBackButton = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step7);
        setTitle(getResString(R.string.screen_name_presenting_issue));

        Intent intent = getIntent();
        // Step 6 sends an OnlineToolsListData array; it arrives as Object[] and each element is
        // cast back, so a missing extra or another element type fails here.
        Object[] data = (Object[]) intent
				.getSerializableExtra("data");

        list = new OnlineToolsListData[data.length];
        for (int i = 0; i < data.length; i++) {
            list[i] = (OnlineToolsListData) data[i];
        }

        tableView = (UITableView) findViewById(R.id.online_access_step_7_list);

        // Rows are added in array order, so the row index passed to onClick can index list
        // directly.
        for (OnlineToolsListData item : list) {
            BasicItem itm = new BasicItem(item.getTitle());
            tableView.addBasicItem(itm);
        }

        tableView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(final int i) {

                OnlineToolsListData ss = list[i];

                // The request path is URL plus the sub-issue's key, with no body; the activity is
                // the delegate, so the reply goes to taskComplete.
                OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
                        OnlineToolsStep7Activity.this,
                        OnlineToolsStep7Activity.this, URL + ss.getKey());

                task.execute(new JSONObject[] {});

                // The title is stored on the shared user instance as soon as the request starts,
                // whatever the reply turns out to be.
                OnlineAccessUser user = OnlineAccessUser.getInstance();
                user.setSelectedIssue(ss.getTitle());

            }
        });

        // commit is called only after all rows and the click listener are in place.
        tableView.commit();

        // Logs this screen once when it is created.
        LoggingTask task = new LoggingTask();
        task.execute(new String[] { "SubIssueSelection", "OnlineAccess",
                LoggingTask.LOGGING_URL });
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the back key is intercepted; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Outside the EC flow, back behaves normally.
            if(!OnlineAccessUser.getInstance().isEcFlow()) {
                ret = super.onKeyDown(keyCode, event);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
                        .getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens MyEAPTestActivity with a "tab" extra of 2;
                        // FLAG_ACTIVITY_CLEAR_TOP closes the screens stacked above it if it is
                        // already in the task.
                        Intent intent = new Intent(
                                OnlineToolsStep7Activity.this,
                                MyEAPTestActivity.class);
                        intent.putExtra("tab", 2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                        .getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining just closes the dialog and leaves the user on this screen.
                        dialog.dismiss();

                    }
                });

                alertDialog.setMessage(getResources().getString(
                        R.string.screen_reg_backCancel));
                alertDialog.show();
                // Returning true consumes the back press, so the activity is not finished while
                // the dialog is showing.
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;

    }


    @Override
    public void taskComplete(ResultData resultData) {

        // A null result or one flagged ERROR_CONNECTING shows the generic error and stops.
        if (resultData == null
                || ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData
                .getResult())) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            return;
        } else {
            try {
                JSONObject res = (JSONObject) resultData.getData();
                // Any Status other than 1 is treated as a server-side failure.
                if (res.getInt("Status") != 1) {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                } else {
                    // A true flag fetches personal information; false or no key sends this reply
                    // to step 8.
                    if (res.has("GoToPersonalInformation") == true
                            && res.getBoolean("GoToPersonalInformation")) {
                        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
                                OnlineToolsStep7Activity.this,
                                OnlineToolsStep7Activity.this, CLIENT_URL);

                        task.execute(new JSONObject[] {});
                    } else {
                        // Step 8 receives the whole reply as a JSON string.
                        Intent intent = new Intent(OnlineToolsStep7Activity.this,
                                OnlineToolsStep8Activity.class);
                        intent.putExtra("data", res.toString());
                        startActivity(intent);

                    }
                }

            } catch (Exception e) {
                // Missing keys, wrong types or a non-JSONObject payload all end in the same error
                // alert.
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }
    
	/**
	 * These form hooks are inert; the request is sent from the table's click listener instead.
	 */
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
