/*
 * Collects a telephone callback request: an address whose province comes from a list passed in the
 * launching intent's "data" extra, and three callback blocks. Each block holds a date, a start
 * time, a derived end time, a phone number, a phone type and a leave-message choice. Typing a
 * postal code of six or more characters fetches allowed start times from URL_CALLBACK; these fill
 * each block's start-time spinner and reveal the callback section. Submitting posts the form to
 * URL, an error-free CallBackModel reply triggers a Save request, and a reply carrying ActivityId
 * opens the next screen with the entered values. All three replies arrive through taskComplete,
 * which tells them apart by the key the JSON object holds.
 */
package com.belnerix.morneau.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineToolsStep10Telephone extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

	/**
	 * The form post goes to URL, URL_SAVE is requested after an error-free form reply, and
	 * URL_CALLBACK is asked for callback start times for a postal code.
	 */
	String URL = "https://portal.example/OnlineService/PostCallBack";
	String URL_SAVE = "https://portal.example/OnlineService/Save";
	String URL_CALLBACK = "https://portal.example/OnlineService/RetrieveCallBackWindow";
	/**
	 * Province entries parsed from the intent's "data" extra; each object is read for its "Value"
	 * and "Text" strings.
	 */
	private JSONArray array;

	private List<SelectItem> list;

	/**
	 * Last postal code handled by postalCodeUpdated. It is seeded from the field in onCreate, so
	 * the text watcher ignores text equal to it, ignoring case.
	 */
	private String postalCode;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		title = getResources().getString(R.string.online_access);
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_online_tools_step10_telephone);

		String json = getIntent().getStringExtra("data");
		try {
			array = new JSONArray(json);
		} catch (Exception e) {
		}

		list = new ArrayList<SelectItem>();
		// The placeholder at position 0 has a null value and is followed by one item per province
		// object; an object missing either key is skipped.
		list.add(new SelectItem(null, getResString(R.string.online_access_select)));
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject o = array.getJSONObject(i);
				list.add(new SelectItem(o.getString("Value"), o.getString("Text")));
			} catch (JSONException e) {
			}
		}
		loadSpinner(R.id.online_access_step10_province, list);

		EditText et = (EditText) findViewById(R.id.online_tools_step10_postalcode);
		postalCode = et.getText().toString();
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit to non-empty text that differs from the last handled code starts a
				// thread that waits 500 ms and then calls postalCodeUpdated on the UI thread.
				// Quick typing therefore queues several calls, and postalCodeUpdated's own
				// comparison lets only the first call that sees a new value act.
				if (!(StringUtil.isNullorEmpty(s.toString())) && ((postalCode == null ||
						!postalCode.equalsIgnoreCase(s.toString())))) {
					Thread t = new Thread() {
						public void run() {
							try {
								sleep(500);
							} catch (Exception e) {
							}
							runOnUiThread(new Runnable() {
								public void run() {
									postalCodeUpdated();
								}
							});
						}
					};
					t.start();
				}
			}
		});

		final int[] ids = {
			R.id.online_tools_step10_callback1,
			R.id.online_tools_step10_callback2,
			R.id.online_tools_step10_callback3
		};
		// For each block, the info icon shows the callback-window header text, the phone-type
		// spinner gets its fixed items, and choosing a start time writes the computed end time
		// into that block's end-time field.
		for (int i = 0; i < ids.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(ids[i]);
			ImageView image = (ImageView) ll.findViewById(R.id.infoImage);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					displayAlert(getResString(R.string.online_access_CallBackWindowHeader));
				}
			});
			loadUi(ll);
			Spinner sp = (Spinner) ll.findViewById(R.id.online_access_startTime);
			sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					SelectItem item = (SelectItem) parent.getItemAtPosition(pos);
					String endTimeStr = "";
					// The placeholder item has a null value, so choosing it clears the end time
					// instead of parsing a time.
					if (item.getValue() != null) {
						endTimeStr = calculateEndTime(item.getValue());
					}
					// Walks up from the selected item's view to the spinner and then to its
					// enclosing layout. This puts the end time in the block that changed rather
					// than in the first block of the activity, since every block repeats the same
					// child ids.
					Spinner sp = (Spinner) view.getParent();
					EditText et = (EditText) ((LinearLayout)sp.getParent()).findViewById(R.id.online_tools_endTime);
					et.setText(endTimeStr);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		loadOptmizationData();
		connectNavigationButtons();

		LoggingTask logging = new LoggingTask();
        logging.execute("CallbackForm", "OnlineAccess", LoggingTask.LOGGING_URL);
	}

	/**
	 * Copies the shared OnlineAccessUser's phones, in order, into the first three callback blocks.
	 * With no phones nothing changes, and with fewer than three the remaining blocks stay as they
	 * were.
	 */
	public void loadOptmizationData() {
		OnlineAccessUser user = OnlineAccessUser.getInstance();
		List<OnlineAccessUser.PhoneIndividuals> phoneList = user.getPhones();
		if (phoneList == null || phoneList.size() == 0) {
			return;
		}
		final int[] ids = {
			R.id.online_tools_step10_callback1,
			R.id.online_tools_step10_callback2,
			R.id.online_tools_step10_callback3
		};
		for (int i = 0; i < ids.length; i++) {
			if (i >= 3) {
				return;
			}
			if (i >= phoneList.size()) {
				return;
			}
			LinearLayout ll = (LinearLayout) findViewById(ids[i]);
			OnlineAccessUser.PhoneIndividuals phone = phoneList.get(i);
			populdateField(ll, R.id.online_tools_telephone, phone.getPhoneNumber());
			// A stored "OFFICE" type is shown as "WORK", the value loadUi gives the office item;
			// other types pass through unchanged.
			populdateFieldByValue(ll, R.id.online_tools_phoneType, 
					("OFFICE".equalsIgnoreCase(phone.getPhoneType())) ? "WORK" : phone.getPhoneType());
			// Exactly one of the two radio buttons ends up checked, matching the stored
			// leave-message flag.
			if (phone.isLeaveMsg()) {
				((RadioButton) ll.findViewById(R.id.online_tools_leave_message_yes)).setChecked(true);
				((RadioButton) ll.findViewById(R.id.online_tools_leave_message_no)).setChecked(false);
			} else {
				((RadioButton) ll.findViewById(R.id.online_tools_leave_message_yes)).setChecked(false);
				((RadioButton) ll.findViewById(R.id.online_tools_leave_message_no)).setChecked(true);
			}
		}
	}

	/**
	 * Re-checks against the field's current text because several delayed threads may post this
	 * call for the same text; the first updates postalCode and later ones find it equal and do
	 * nothing. A code shorter than six characters is recorded but sends no request; the lookup's
	 * reply is read by taskComplete.
	 */
	public synchronized void postalCodeUpdated() {
		EditText et = (EditText) findViewById(R.id.online_tools_step10_postalcode);
		if (postalCode == null || !postalCode.equalsIgnoreCase(et.getText().toString())) {
			postalCode = et.getText().toString();
			if (postalCode.length() >= 6) {
				try {
					JSONObject o = new JSONObject();
					o.put("PostalCode", postalCode);
					OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL_CALLBACK);
					task.execute(o);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}

	}

	/**
	 * Gives a block's phone-type spinner a null-valued placeholder plus HOME, CELL and WORK; WORK
	 * is the value loadOptmizationData maps a stored OFFICE type to.
	 */
	private void loadUi(LinearLayout ll) {
		ArrayList<SelectItem> phone = new ArrayList<SelectItem>(4);
		phone.add(new SelectItem(null, getResString(R.string.online_access_select)));
		phone.add(new SelectItem("HOME", getResString(R.string.online_access_phone_type_home)));
		phone.add(new SelectItem("CELL", getResString(R.string.online_access_phone_type_cell)));
		phone.add(new SelectItem("WORK", getResString(R.string.online_access_phone_type_office)));
		loadSpinner(ll, R.id.online_tools_phoneType, phone);
	}

	@Override
	public void taskComplete(ResultData data) {
		// A missing, unsuccessful or empty result shows the generic server error. Otherwise the
		// reply's keys pick the branch: CallBackModel for the form post, ActivityId for the save,
		// and CallbackTime for the postal-code lookup. A key missing inside a branch throws and
		// also ends in the generic error.
		if (data.getResult() == null || data.getResult() != ResultData.SUCCESSFUL || data.getData() == null) {
			displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
		} else {
			try {
				JSONObject p = (JSONObject) data.getData();
				if (p.has("CallBackModel")) {
					int status = p.getInt("Status");
					// With Status 1 and a non-empty Errors array, the errors are shown one per
					// line, so ["A","B"] appears as A, a line break, then B. With Status 1 and no
					// errors, the save request is sent, and its reply is expected to carry
					// ActivityId.
					if (status == 1) {
						JSONArray array = p.getJSONArray("Errors");

						if (array != null && array.length() > 0) {
							String messages = "";
							for (int i = 0; i < array.length(); i++) {
								if ("".equalsIgnoreCase(messages)) {
									messages = (String) array.get(i);
								} else {
									messages += "\n" + (String) array.get(i);
								}
							}
							if (array.length() > 0) {
								displayAlert(messages);
							}
						} else {
							OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL_SAVE, true);
							task.execute();
						}
					} else {
						displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
					}

				} else if (p.has("ActivityId")) {
					// Each block's entries become a Hashtable stored under the extra key "0", "1"
					// or "2" in block order. Start time and phone type hold the spinners' display
					// text rather than their values, and leaveMsg holds the localized yes or no.
					Intent intent = new Intent(this, OnlineToolsStep11Telephone.class);
					// populate the map object
					final int[] llIds = {
						R.id.online_tools_step10_callback1,
						R.id.online_tools_step10_callback2,
						R.id.online_tools_step10_callback3
					};
					int index = 0;
					for (int llId : llIds) {
						Hashtable<String, String> table = new Hashtable<String, String>();
						LinearLayout ll = (LinearLayout) findViewById(llId);
						table.put("date", getValue(ll, R.id.online_tools_callback_date));
						table.put("start", ((SelectItem) ((Spinner) ll.findViewById(R.id.online_access_startTime)).getSelectedItem()).getText());
						table.put("phoneType", ((SelectItem) ((Spinner) ll.findViewById(R.id.online_tools_phoneType)).getSelectedItem()).getText());
						table.put("end", getValue(ll, R.id.online_tools_endTime));
						table.put("phoneNumber", getValue(ll, R.id.online_tools_telephone));
						String leaveMsg = (((RadioButton) ll.findViewById(R.id.online_tools_leave_message_yes)).isChecked()) ?
								getResString(R.string.yes) : getResString(R.string.no);
						table.put("leaveMsg", leaveMsg);
						intent.putExtra(index + "", table);
						index++;
					}
					startActivity(intent);
				} else if (p.has("CallbackTime")) {
					// Only Status 1 proceeds. Any Errors entries are shown joined by line breaks
					// and stop the update, leaving the spinners as they were.
					int status = p.getInt("Status");
					if (status != 1) {
						displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
					} else {
						JSONArray array = p.getJSONArray("Errors");
						if (array != null && array.length() > 0) {
							String messages = "";
							for (int i = 0; i < array.length(); i++) {
								if ("".equalsIgnoreCase(messages)) {
									messages = (String) array.get(i);
								} else {
									messages += "\n" + (String) array.get(i);
								}
							}
							if (array.length() > 0) {
								displayAlert(messages);
								return;
							}
						}
						// Each block gets its own list: a null-valued placeholder, then every
						// returned time as both value and label, and that value is the text
						// calculateEndTime parses. With an empty time array, the spinners and the
						// hidden section are left untouched.
						array = p.getJSONArray("CallbackTime");
						ArrayList<SelectItem> times1 = new ArrayList<SelectItem>();
						ArrayList<SelectItem> times2 = new ArrayList<SelectItem>();
						ArrayList<SelectItem> times3 = new ArrayList<SelectItem>();
						times1.add(new SelectItem(null, getResString(R.string.online_access_select)));
						times2.add(new SelectItem(null, getResString(R.string.online_access_select)));
						times3.add(new SelectItem(null, getResString(R.string.online_access_select)));
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								String time = (String) array.get(i);
								times1.add(new SelectItem(time, time));
								times2.add(new SelectItem(time, time));
								times3.add(new SelectItem(time, time));
							}
							// load the spinner items
							loadSpinner(findViewById(R.id.online_tools_step10_callback1), 
									R.id.online_access_startTime, times1);
							loadSpinner(findViewById(R.id.online_tools_step10_callback2), 
									R.id.online_access_startTime, times2);
							loadSpinner(findViewById(R.id.online_tools_step10_callback3), 
									R.id.online_access_startTime, times3);
							LinearLayout llcc = (LinearLayout) findViewById(R.id.callback_layout);
							// The callback section becomes visible only once there are start times
							// to choose from.
							llcc.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
			}
		}

	}

	/**
	 * Checks province, city and postal code, then in each block the phone number, start time and
	 * phone type, and that the callback date is not before the current moment. verifyField marks
	 * every failing field before a single alert appears: the past-date message with the
	 * required-field message appended if fields are also missing, or the required-field message
	 * alone.
	 */
	@Override
	public boolean verifyFields() {
		final int[] ids = {
			R.id.online_tools_step10_callback1,
			R.id.online_tools_step10_callback2,
			R.id.online_tools_step10_callback3
		};

		boolean foundError = false;
		int[] fields = { 
			R.id.online_access_step10_province,
			R.id.online_tools_step10_city,
			R.id.online_tools_step10_postalcode,
		};

		int[] spinners = {
				R.id.online_tools_telephone,
				R.id.online_access_startTime,
				R.id.online_tools_phoneType,
		};

		boolean displayAlert = false;
		for (int id : fields) {
			if (verifyField(id, R.string.online_access_required_field) == false) {
				foundError = true;
				displayAlert = true;
			}
		}

		Calendar c = Calendar.getInstance();
		// today carries the current time of day as well, and compareTo returning more than zero
		// means the picker date is earlier than it.
		final Date today = new Date(c.getTimeInMillis());
		boolean foundDateError = false;
		for (int i = 0; i < ids.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(ids[i]);
			DatePicker dp = (DatePicker) ll.findViewById(R.id.online_tools_callback_date);
			Date dpDate = new Date(ScreenUtil.getDateFromDatePicket(dp).getTime());
			if (today.compareTo(dpDate) > 0) {
				foundError = true;
				foundDateError = true;
			}

			for (int id : spinners) {
				if (verifyField(ll, id, R.string.online_access_required_field) == false) {
					foundError = true;
					displayAlert = true;
				}
			} 
		}

		if (foundDateError) {
			String msg = getResString(R.string.callback_date_past);
			if (displayAlert) {
				msg += "\n" + getResString(R.string.screen_reg_requiredField);
			}
			displayAlert(msg);
			return false;
		} else if (displayAlert) {
			displayAlert(getResString(R.string.screen_reg_requiredField));
			return false;
		}

		// foundError is set only together with one of the alert flags, so reaching this line
		// returns true.
		return !foundError;
	}

	/**
	 * Sends the address fields, the notes only when non-empty, and a CallbackWindows array with
	 * one object per block carrying Index 0, 1 and 2 in block order. The reply is handled in
	 * taskComplete.
	 */
	@Override
	public boolean submitForm() throws Exception {
		JSONObject o = new JSONObject();
		o.put("City", getValue(R.id.online_tools_step10_city));
		o.put("Country", getValue(R.id.online_tools_step10_country));
		o.put("PostalCode", getValue(R.id.online_tools_step10_postalcode));
		o.put("Province", getValue(R.id.online_access_step10_province));
		String comment = getValue(R.id.online_tools_step10_notes);
		if (!StringUtil.isNullorEmpty(comment)) {
			o.put("CallBackNotes", comment);
		}
		JSONArray a = new JSONArray();
		final int[] ids = {
			R.id.online_tools_step10_callback1,
			R.id.online_tools_step10_callback2,
			R.id.online_tools_step10_callback3
		};
		int index = 0;
		for (int id : ids) {
			LinearLayout ll = (LinearLayout) findViewById(id);
			JSONObject m = new JSONObject();
			m.put("CallBackDate", getValue(ll, R.id.online_tools_callback_date));
			m.put("CallBackEndTime", getValue(ll, R.id.online_tools_endTime));
			m.put("CallBackStartTime", getValue(ll, R.id.online_access_startTime));
			m.put("PhoneNumber", getValue(ll, R.id.online_tools_telephone));
			m.put("PhoneType", getValue(ll, R.id.online_tools_phoneType));
			m.put("Index", index);
			m.put("LeaveMessage", ((RadioButton)ll.findViewById(R.id.online_tools_leave_message_yes)).isChecked());
			a.put(m);
			index++;
		}
		o.put("CallbackWindows", a);

		OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL);
		task.execute(o);
		// Returns false; the next screen opens from taskComplete after the save reply arrives.
		return false;
	}

	@Override
	public void startNextActivit() {
	}

	protected void loadSpinner(int id, List<SelectItem> list) {
		loadSpinner(null, id, list);
	}

	/**
	 * With a null view the spinner is looked up across the whole activity, otherwise inside the
	 * given block. This matters because each block repeats the same child ids.
	 */
	protected void loadSpinner(View view, int id, List<SelectItem> list) {
		Spinner spinner;
		if (view != null) {
			spinner = (Spinner) view.findViewById(id);
		} else {
			spinner = (Spinner) findViewById(id);
		}
		ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, list.toArray());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setFocusable(true);
		spinner.setAdapter(spinnerArrayAdapter);
		// Hides the soft keyboard when a spinner is touched, using the window token of the
		// activity's telephone field. Returning false leaves the touch to the spinner, so it still
		// opens.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				EditText et = (EditText) findViewById(R.id.online_tools_telephone);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * Adds three hours to a start time. In English, "10:30 AM" gives 13, which wraps to 1, and the
	 * meridiem flips, giving "1:30 PM"; "9:00 AM" gives "12:00 PM" and "12:00 PM" gives "3:00 PM".
	 * In other languages the hour precedes "h": "22h30" becomes "1h30", "21h30" becomes "0h30",
	 * and "21h00" stays "24h00".
	 */
	private String calculateEndTime(String startTime) {
		String result;

		// The language code resource picks the format: English times use a colon and AM or PM,
		// while others put "h" between hour and minutes.
		if ("en".equalsIgnoreCase(getResString(R.string.online_access_lanugage_code))) {
			// The hour is the text before the colon; everything from the colon on, minutes and
			// meridiem, is reused unchanged.
			int sH = Integer.parseInt(startTime.substring(0, startTime.indexOf(":")));
			sH = sH + 3;
			// Sums of 13 and 14 cross noon or midnight, so the hour drops by 12 and every A or P
			// in the text is swapped.
			if (sH > 12 && sH < 15) {
				sH = sH - 12;
				result = (sH + startTime.substring(startTime.indexOf(":")));
				if (startTime.toLowerCase().indexOf("am") != -1) {
					result = result.replace('A', 'P');
				} else {
					result = result.replace('P', 'A');
				}
			} else if (sH == 12) {
				// A 9 o'clock start reaches 12, which keeps its number but swaps the meridiem.
				result = (sH + startTime.substring(startTime.indexOf(":")));
				if (startTime.toLowerCase().indexOf("am") != -1) {
					result = result.replace('A', 'P');
				} else {
					result = result.replace('P', 'A');
				}
			} else {
				// The remaining sums, 4 to 11 and 15, keep their meridiem; 15 comes only from a 12
				// start and becomes 3.
				result = ((sH > 12 ? sH - 12 : sH) + startTime.substring(startTime.indexOf(":")));
			}
		} else {
			// The hour is the text before "h"; the "h" and the minutes are appended back after the
			// shift.
			int sH = Integer.parseInt(startTime.substring(0, startTime.indexOf("h")));
			sH = sH + 3;
			// Sums of 25 and 26 always drop by 24; a sum of 24 drops only when the start text
			// contains "30".
			if (sH >= 24) {
				if (sH == 24) {
					if (startTime.indexOf("30") != -1) {
						sH = sH - 24;
					}
				} else {
					sH = sH - 24;
				}
			}
			result = (sH + startTime.substring(startTime.indexOf("h")));
		}
		return result;
	}
}
