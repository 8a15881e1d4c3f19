/*
 * Lets the user search for an organization by name, pick one, and then continues according to the
 * flags on the shared OnlineAccessUser. The search field's search key and the search icon both
 * call search(), which posts the typed name to URL. Tapping a result stores the organization's id
 * and name, then either requests the EC issue endpoint, opens the EC registration screen, or
 * requests the solution endpoint. Every network reply comes back through taskComplete, which tells
 * replies apart by their result code and data shape. The fields orgId, orgs and list hold parsed
 * data between one callback and the next.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadImageTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineToolsStep3Activity extends OnlineToolsBaseActivity 
implements GenericWithDataAsyncDelegate
{
	public static String URL = "https://onlineaccess.service.example/OnlineService/SearchOrganization";
	private String URLNext = "https://onlineaccess.service.example/OnlineService/Solution/";
	private String URLECIssue = "https://onlineaccess.service.example/OnlineService/GetECIssue/";
	
	/**
	 * Services parsed from ServiceForDisplay; kept here until the image download reports back,
	 * when taskComplete passes this same array to step 4.
	 */
	private OnlineToolsListData[] list;
	/**
	 * orgId and orgs are parallel arrays indexed by list row, so orgId[i] belongs to the name
	 * shown at row i; both are replaced by each non-empty search reply.
	 */
	private int[] orgId;
	private String[] orgs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the values are already in place when the base class's
		// onCreate runs.
		title = getResources().getString(R.string.online_access_org_search_title);
		enableBackButton = true;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_online_tools_step3);
		setTitle("Register");
		
		EditText et = (EditText) findViewById(R.id.online_access_step3_search);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the IME search action starts a search; any other action returns false, so
				// the default editor handling still runs.
				if( actionId == EditorInfo.IME_ACTION_SEARCH )
				{
					search();
					handled = true;
				}
				return handled;
			}
			
		});
		
		ListView lv = (ListView) findViewById(R.id.online_access_step3_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// orgId is null until the first non-empty search reply, so taps before then do
				// nothing.
				if (orgId != null && position < orgId.length) {
					
					OnlineAccessUser user = OnlineAccessUser.getInstance();
					
					user.setOrganizationId(orgId[position]);
					
					// save the selected company in the user cache
					UserCache cache = UserCache.getInstance(OnlineToolsStep3Activity.this);
					cache.setCompany(orgs[position]);
					cache.save(OnlineToolsStep3Activity.this);
					
					// Path suffix "<id>/<language code>"; for example, id 42 gives "42/" followed
					// by the code, appended to either URLECIssue or URLNext.
					String options = orgId[position] + "/" + getResString(R.string.online_access_lanugage_code);
					
					// The open-case flag only matters inside the EC flow; an open case outside EC
					// falls through to the solution request.
					if (user.isOpenCase() && user.isEcFlow()) {
						OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep3Activity.this, OnlineToolsStep3Activity.this, URLECIssue + options);
						// An empty array sends no JSON body; the request is defined by the URL
						// alone.
						task.execute(new JSONObject[]{});
					} else if (user.isEcFlow()) {
						
						Intent intent = new Intent(OnlineToolsStep3Activity.this, ECounsellingRegistrationStep3OnlineAccess.class);
						startActivity(intent);
						
					} else {
						String urlStr = URLNext + options;
						OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsStep3Activity.this, OnlineToolsStep3Activity.this, urlStr);
						task.execute(new JSONObject[]{});
					}
					
					
				}
			}
			
		});
		
		// Focus and the soft keyboard are given to the search box so the user can type at once.
		et.requestFocus();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
		
		ImageView img = (ImageView) findViewById(R.id.online_access_search_icon);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				search();
				
			}
			
		});
		
		// check for risk questions
		askRiskQuestions();
		
		// The ec extra is handled before openCase and uses getInstanceNew rather than getInstance;
		// keep this order so openCase is applied after that call.
		Intent intent = getIntent();
		if (intent.hasExtra("ec")) {
			
			OnlineAccessUser user = OnlineAccessUser.getInstanceNew();
			
			if (intent.getBooleanExtra("ec", false)) {
			 
				// The EC flag adds "isEC" to the search body and changes what a list tap does.
				user.setEcFlow(true);
				
				setTitle(getResString(R.string.ec_title));
			}
		}
		
		if (intent.hasExtra("openCase")) {
			
			OnlineAccessUser user = OnlineAccessUser.getInstance();
			
			user.setOpenCase(intent.getBooleanExtra("openCase", false));
		}
		
		LoggingTask logging = new LoggingTask();
		// Records this screen view with an event name, an area name and the logging URL.
		logging.execute(new String[]{"EmployerSearch", "OnlineAccess", LoggingTask.LOGGING_URL});
		
	}
	
	/**
	 * Reads the search box, and an empty value only shows a prompt; otherwise it posts
	 * {"OrganizationSearchName": text}, plus "isEC": true in the EC flow, to URL. The reply
	 * arrives in taskComplete.
	 */
	private void search() {
		
		EditText et = (EditText) findViewById(R.id.online_access_step3_search);
		String org = et.getText().toString();
		
		if (StringUtil.isNullorEmpty(org)) {
			displayAlert(this.getResString(R.string.onlne_access_enter_org));
		} 
		else 
		{
			try 
			{
				JSONObject o = new JSONObject();
				o.put("OrganizationSearchName", org);
				
				if(OnlineAccessUser.getInstance().isEcFlow())
				{
					o.put("isEC", true);
				}
				
				OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL, false , true);
				task.execute(new JSONObject[]{o});
			} 
			catch (Exception e) 
			{
				// Any exception while building or starting the request is shown as a connection
				// error.
				displayAlert(getResString(R.string.general_msg_connecting_to_server_error)); 
			}
		}
		
	}

	/**
	 * These overrides do nothing here; this screen moves on through the list tap and taskComplete
	 * instead.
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

	/**
	 * A null reply or ERROR_CONNECTING shows the generic error; otherwise the download-finished
	 * result is checked first, and after that the data type decides whether this is a search reply
	 * or a solution/issue reply.
	 */
	@Override
	public void taskComplete(ResultData data) {

		if (data != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(data.getResult())) {			
			if (data != null && DownloadImageTask.RESULT.equalsIgnoreCase(data.getResult())) {
				
				Intent intent = new Intent(this, OnlineToolsStep4Activity.class);
				intent.putExtra("data", list);
				startActivity(intent);
								
			} else { 
				
				try {
					JSONObject o;
					
					// Only a search reply is a bare JSONArray; an empty array changes nothing, so
					// the previous results stay listed and the keyboard stays open.
					if (data.getData() instanceof JSONArray) {
						JSONArray array = (JSONArray) data.getData();
						int count = array.length();
						
						if (count > 0) {
							orgId = new int[count];
							orgs = new String[count];
							for (int i = 0; i< count; i++) {
								o = array.getJSONObject(i);
								orgs[i] = o.getString("OrganizatioName");
								orgId[i] = o.getInt("OrganizationId");
							}
							
							ListView lv = (ListView)findViewById(R.id.online_access_step3_list);
							// The adapter is built from orgs, so row positions line up with the
							// orgId indexes used by the tap handler.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.rowlayout_simplerow, R.id.rowTextView, orgs);
						
					        lv.setAdapter(adapter);
					        
					        // hide keyboard after populating list
							EditText et = (EditText) findViewById(R.id.online_access_step3_search);
							InputMethodManager imm = (InputMethodManager)getSystemService(
								      Context.INPUT_METHOD_SERVICE);
							// Hides the keyboard so the filled list is visible.
							imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
						}
					
					} else {
							
						o = (JSONObject) data.getData();
						
						// Any Status other than 1 counts as a server processing error.
						if (o.getInt("Status") != 1) {
							displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
						
						} else {
							
							// When issues are returned they go straight to step 7 without an image
							// download, and these rows carry no image path.
							if (o.has("IssuesForDisplay")) {
								JSONArray array = o.getJSONArray("IssuesForDisplay");
								
								OnlineToolsListData[] listSubIssue = new OnlineToolsListData[array.length()];
								
								for (int i = 0 ; i < array.length() ; i++) {
									
									o = array.getJSONObject(i);
									
									OnlineToolsListData row = new OnlineToolsListData();
									row.setDescription(o.getString("Description"));
									row.setTitle(o.getString("Title"));
									row.setKey(o.getString("Key"));							
									
									listSubIssue[i] = row;
								}
								
								Intent intent = new Intent(this, OnlineToolsStep7Activity.class);
								intent.putExtra("data", listSubIssue);
								startActivity(intent);
							} else {
								
								// getJSONArray throws when the key is missing, which lands in the
								// catch below and shows the processing error.
								JSONArray array = o.getJSONArray("ServiceForDisplay");	

								if (array == null || array.length() == 0) {
									
									displayAlert(getResString(R.string.online_access_NoServiceAvailable));
									
								} else {
									list = new OnlineToolsListData[array.length()];
									
									for (int i = 0 ; i < array.length() ; i++) {
										
										o = array.getJSONObject(i);
										
										OnlineToolsListData row = new OnlineToolsListData();
										row.setDescription(o.getString("Description"));
										row.setTitle(o.getString("Title"));
										row.setKey(o.getString("Key"));
										row.setImagePath(o.getString("ImagePath"));							
										
										list[i] = row;
									}
									
									// This activity is the download task's delegate, so completion
									// comes back through taskComplete as the
									// DownloadImageTask.RESULT branch, which opens step 4 with
									// list.
									DownloadImageTask task = new DownloadImageTask(this, this);
									task.execute(list);
								}
							}
						}
					}
				} catch (Exception e) {
					displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
				}
			} 
		} else {
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		}
		
	}
	
	/**
	 * Chains three dialogs: the first question, on yes, shows a confirmation, and on yes that
	 * shows a message whose OK calls leave(). Answering no at either step just dismisses the
	 * dialog and stays on this screen. alertDialog2 is built first so the first dialog's yes
	 * handler can refer to it.
	 */
	private void askRiskQuestions()
	{
		
		final AlertDialog alertDialog2 = new AlertDialog.Builder(this).create();
		
		alertDialog2.setMessage(getResString(R.string.screen_reg_step5_question1ConfirmYes));
		alertDialog2.setButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						final AlertDialog alertDialog = new AlertDialog.Builder(OnlineToolsStep3Activity.this).create();
						alertDialog.setButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									leave();
								}
							});
						
						alertDialog.setMessage(getResString(R.string.online_access_OARiskOfHarmYes));
						
						alertDialog.show();
					}
		
		});
		
		alertDialog2.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		
		// Not cancellable, so back or an outside tap cannot skip the question.
		alertDialog2.setCancelable(false);
		
		final AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
		
		alertDialog1.setMessage(getResString(R.string.screen_reg_step5_question1));		
		alertDialog1.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alertDialog2.show();
					}
				
		});
		
		alertDialog1.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
						
		});
		
		alertDialog1.show();
		alertDialog1.setCancelable(false);
	}
}
