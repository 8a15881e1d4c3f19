/*
 * Lists the issues handed over by step 4 under the solution title stored there, and a tap requests
 * that issue's modalities from URL plus its key. taskComplete parses ModalitiesForDisplay into
 * listModality and downloads its images. When the download reports back, step 6 opens with
 * listModality. Errors, a Status other than 1 and empty lists are handled the same way as in step
 * 4.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.activity.arrayadapter.OnlineToolsArrayAdapter;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadImageTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsStep5Activity extends OnlineToolsBaseActivity 
implements GenericWithDataAsyncDelegate
{
	public static String URL = "https://onlineaccess.service.example/OnlineService/Modality/";
	/**
	 * list backs the visible rows; listModality holds the parsed reply until the image download
	 * finishes.
	 */
	OnlineToolsListData[] list = null;
	OnlineToolsListData[] listModality = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		OnlineAccessUser user = OnlineAccessUser.getInstance();
		// The title is the solution title saved when an item was tapped on step 4.
		title = user.getSelectedSolution();
		enableBackButton = true;
		
		super.onCreate(savedInstanceState);
		
		// Reuses the step 4 layout, which is why the list is looked up by the step 4 list id.
		setContentView(R.layout.screen_online_tools_step4);
		
		// Requires the "data" extra; the serialized Object[] is cast element by element into a
		// typed array.
		Object[] a = (Object[]) getIntent().getSerializableExtra("data");
		list = new OnlineToolsListData[a.length];
		
		for (int i = 0 ; i < a.length ; i++) {
			list[i] = (OnlineToolsListData) a[i];
		}		

		OnlineToolsArrayAdapter af = new OnlineToolsArrayAdapter(this, list);

        ListView ls = (ListView) findViewById(R.id.online_access_step_4_list);
        ls.setAdapter(af);

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
				// position indexes list directly because the adapter shows that same array.
				OnlineToolsListData data = list[position];
				
				OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep5Activity.this, OnlineToolsStep5Activity.this, URL + data.getKey());
				task.execute(new JSONObject[]{});
			}        	
        });    
        
        LoggingTask logging = new LoggingTask();
		logging.execute(new String[]{"IssueSelection", "OnlineAccess", LoggingTask.LOGGING_URL});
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

	@Override
	public void taskComplete(ResultData data) {

		// Checked before the JSON branch: the download-finished result means listModality is
		// complete and can go to step 6.
		if (data != null && DownloadImageTask.RESULT.equalsIgnoreCase(data.getResult())) {
			
			Intent intent = new Intent(this, OnlineToolsStep6Activity.class);
			intent.putExtra("data", listModality);
			startActivity(intent);
							
		} else if (data != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(data.getResult())) {			
				
			try {
				JSONObject o = (JSONObject) data.getData();
				
				if (o.getInt("Status") != 1) { 
					displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
				
				} else {
					
					// A missing key makes getJSONArray throw, which the catch turns into the
					// processing error.
					JSONArray array = o.getJSONArray("ModalitiesForDisplay");
					
					if (array == null || array.length() == 0) {
						
						displayAlert(getResString(R.string.online_access_NoServiceAvailable));
						
					} else {
						
						listModality = new OnlineToolsListData[array.length()];
						
						for (int i = 0 ; i < array.length() ; i++) {
							
							o = array.getJSONObject(i);
							
							OnlineToolsListData row = new OnlineToolsListData();
							row.setDescription(o.getString("Description"));
							row.setTitle(o.getString("Title"));
							row.setKey(o.getString("Key"));
							row.setImagePath(o.getString("ImagePath"));	
							row.setLearnMore(o.getString("FullDescription"));
							
							listModality[i] = row;
						}
						
						DownloadImageTask task = new DownloadImageTask(this, this);
						task.execute(listModality);
					}
				}
			} catch (Exception e) {
				displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
						
		} else {
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
		
	}

}
