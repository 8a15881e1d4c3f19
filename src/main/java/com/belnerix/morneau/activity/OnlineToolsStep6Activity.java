/*
 * Shows a list of modality options passed in by the previous screen and, when one is tapped,
 * requests that option's sub-issues from the server by appending its key to URL. The reply arrives
 * in taskComplete, which takes one of three routes. It can open step 8 with the raw reply, or ask
 * the server for personal information through CLIENT_URL, whose reply re-enters the same
 * taskComplete. Otherwise it builds the sub-issue list and opens step 7 with it. The inherited
 * form methods are inert because the request is sent from the list's click handler.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.activity.arrayadapter.OnlineToolsArrayAdapter;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsStep6Activity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

    /**
     * Options received through the "data" extra; a row's position in the list view indexes
     * straight into this array.
     */
    OnlineToolsListData[] list = null;
    /**
     * Filled only when the reply carries a false GoToPersonalInformation flag, then handed to step
     * 7.
     */
    OnlineToolsListData[] listSubIssue = null;

    public static String URL = "https://onlineaccess.myeapsupport.com/OnlineService/SubIssue/";
    public static String CLIENT_URL = "https://onlineaccess.myeapsupport.com/OnlineService/GetPersonalInformation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and back-button flag are inherited fields, assigned before the base class's
        // onCreate runs.
        title = getResources().getString(R.string.screen_name_modality);
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step4);

        Intent intent = getIntent();
        // The extra must be present and hold OnlineToolsListData elements; a missing extra fails
        // on data.length, and any other element type fails the cast below.
        Object[] data = (Object[]) intent
				.getSerializableExtra("data");

        list = new OnlineToolsListData[data.length];
        for (int i = 0; i < data.length; i++) {
            list[i] = (OnlineToolsListData) data[i];
        }

        OnlineToolsArrayAdapter adapter = new OnlineToolsArrayAdapter(this, list);
        ListView listview = (ListView) findViewById(R.id.online_access_step_4_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                OnlineToolsListData ss = list[position];

                // The tapped option's key is appended to URL, so a key of "12" requests the path
                // ending in SubIssue/12; the activity is handed to the task as the delegate, so
                // the reply lands in taskComplete.
                OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
                        OnlineToolsStep6Activity.this,
                        OnlineToolsStep6Activity.this, URL + ss.getKey());

                // No JSON body is sent; the key in the path is the only input.
                task.execute(new JSONObject[] {});

            }
        });

        // Logs this screen once when it is created, independently of any tap.
        LoggingTask task = new LoggingTask();
        task.execute(new String[] { "ModalitySelection", "OnlineAccess",
                LoggingTask.LOGGING_URL });
    }

    @Override
    public void taskComplete(ResultData resultData) {

        // A null result or one flagged ERROR_CONNECTING ends here with the generic error alert.
        if (resultData == null
                || ResultData.ERROR_CONNECTING.equalsIgnoreCase(resultData
                .getResult())) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            return;
        } else {
            try {
                JSONObject res = (JSONObject) resultData.getData();
                // Any Status other than 1 is treated as a failure even when the connection worked.
                if (res.getInt("Status") != 1) {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                } else {
                    // No GoToPersonalInformation key sends the whole reply to step 8 as a string;
                    // a true flag triggers a second request; a false flag expects an
                    // IssuesForDisplay array.
                    if (res.has("GoToPersonalInformation") == false) {
                        Intent intent = new Intent(OnlineToolsStep6Activity.this,
                                OnlineToolsStep8Activity.class);
                        intent.putExtra("data", res.toString());
                        startActivity(intent);
                    } else if(res.getBoolean("GoToPersonalInformation")== true){
                        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(
                                OnlineToolsStep6Activity.this,
                                OnlineToolsStep6Activity.this, CLIENT_URL);

                        task.execute(new JSONObject[] {});
                    }else {
                        JSONArray array = res.getJSONArray("IssuesForDisplay");
                        this.listSubIssue = new OnlineToolsListData[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            // res is reused for each array element, since the outer reply is no
                            // longer needed at this point.
                            res = array.getJSONObject(i);
                            OnlineToolsListData data = new OnlineToolsListData();
                            data.setDescription(res.getString("Description"));
                            data.setTitle(res.getString("Title"));
                            data.setKey(res.getString("Key"));
                            listSubIssue[i] = data;
                        }

                        Intent intent = new Intent(OnlineToolsStep6Activity.this,
                                OnlineToolsStep7Activity.class);
                        // The array goes as a Serializable extra, which step 7 reads back as
                        // Object[] and casts element by element.
                        intent.putExtra("data", listSubIssue);
                        startActivity(intent);

                    }
                }

            } catch (Exception e) {
                // A missing key, a wrong type or a non-JSONObject payload lands here and shows the
                // same alert as a connection error.
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }
    
	/**
	 * Always false, and submitForm and startNextActivit do nothing, because this screen sends its
	 * request from the click handler instead.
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
