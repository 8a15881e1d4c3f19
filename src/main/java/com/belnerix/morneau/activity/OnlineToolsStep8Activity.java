/*
 * Collects the requester's personal details, phones and optional additional individuals, then
 * posts them as JSON and moves to a later screen based on what the server returns. onCreate parses
 * the "data" extra into o, copies its select lists onto the user object, builds spinners and
 * listeners, merges cached values into the user and then copies the user into the views.
 * submitForm writes the view values into o and starts a submit task, and taskComplete either
 * chains the survey or form request or saves the cache and starts the next activity. phoneList and
 * individualList must mirror the row views, because validation and submission read only the rows
 * held in those lists.
 */
package com.belnerix.morneau.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the delegate to each OnlineToolsGeneralSubmitTask, so taskComplete receives
 * every response from the submit, survey and form requests.
 */
public class OnlineToolsStep8Activity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {
    /**
     * Posted by submitForm with the filled-in o. A response carrying ErrorFound is handled in
     * taskComplete's first branch.
     */
    public static String URL = "https://onlineaccess.example/OnlineService/SubmitPersonalInformation";
    /**
     * Requested with no body once the submit response reports no errors. A response carrying
     * SurveyComplete decides between this screen's next request and the questions screen.
     */
    public static String URL_SURVEY = "https://onlineaccess.example/OnlineService/GetSurveyQuestions";
    /**
     * Requested when SurveyComplete is true. The "Form" value in its response picks the next
     * activity.
     */
    public static String URL_SELECT_FORM = "https://onlineaccess.example/OnlineService/GetSelectForm";

    /**
     * True while request type "2" has the individuals section built. The request-type listener
     * uses it so the section is built or torn down only once for each change.
     */
    private boolean displayIndividuals = false;
    /**
     * Rows of the additional-individuals section, in screen order. verifyFields and submitForm
     * read only these rows, so any row view added to or removed from the layout must be added to
     * or removed from this list too.
     */
    private List<LinearLayout> individualList;
    /**
     * Phone rows in screen order. Index 0 is the static row from the layout, and the delete button
     * only removes a row when more than one exists, so the list is never empty.
     */
    private List<LinearLayout> phoneList;
    /**
     * Parsed from the "data" extra. It is both the source of the select lists and the request
     * body, so any keys already in the incoming JSON are sent along unless submitForm overwrites
     * them.
     */
    private JSONObject o = null;
    private OnlineAccessUser user = null;
    /**
     * Set by the eligibility listener. When true, the employee name fields are validated, and the
     * employee fields are added to the request.
     */
    private boolean employeeDisplay = false;
    /**
     * Generated once per activity instance. It becomes the id of the first individual row and is
     * the starting tag addIndividuals uses when individualList is empty.
     */
    private int viewId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Title and back-button flag are assigned before super.onCreate is called, so keep them
        // ahead of it if the base activity reads them while it creates.
        super.title = getResources().getString(R.string.screen_reg_step4_title);
        super.enableBackButton = true;
        this.viewId = View.generateViewId();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step8);

        // A missing extra or invalid JSON is caught and ignored below, leaving o at null.
        String json = getIntent().getStringExtra("data");
        try {
            this.o = new JSONObject(json);
        } catch (Exception e) {
        }

        // The list is seeded with the static first phone row because addPhone inserts each new row
        // after the last entry and needs one to exist.
        this.phoneList = new ArrayList<LinearLayout>();
        LinearLayout phone0 = (LinearLayout)findViewById(R.id.online_tools_telphone0);
        this.phoneList.add(phone0);
        this.individualList = new ArrayList<LinearLayout>();

        // NOTE you have to call this before loadSpinner
        user = OnlineAccessUser.getInstance();
        // Select lists must be on the user before loadUI, because loadUI binds each spinner to
        // those lists.
        loadOnlineAccessUserFromJSON(this.o, user);

        // Adapters and listeners are set here, before populateUIFields selects values in the same
        // spinners.
        loadUI(user);

        wireTelephoneAddRemoveBtm(user);
        connectNavigationButtons();

        // Only empty user fields take cached values, so values already on the user win. The merged
        // result is then copied into the views, and that step may add phone and individual rows.
        loadCachedDate();
        populateUIFields(user);

        // Records a visit to this screen, passing the screen name, the section and the logging
        // endpoint as string arguments.
        LoggingTask logging = new LoggingTask();
        logging.execute(new String[] {"PersonalInfo", "OnlineAccess", LoggingTask.LOGGING_URL});
    }

    /**
     * For each field, the cached value is copied only when the user's value is null or empty. For
     * example, a user first name of "Ann" is kept over a cached "Bob", while an empty last name
     * takes the cached one. Phones and individuals are copied only when the user's list is null or
     * empty.
     */
    private void loadCachedDate() {
        UserCache cache = UserCache.getInstance(this);
        OnlineAccessUser user = this.user;

        if (StringUtil.isNullorEmpty(user.getFirstName()))
            user.setFirstName(cache.getFirstName());
        if (StringUtil.isNullorEmpty(user.getLastName()))
            user.setLastName(cache.getLastName());
        if (StringUtil.isNullorEmpty(user.getLocation()))
            user.setLocation(cache.getLocation());
        if (user.getDob() == null)
            user.setDob(cache.getDob());
        if (StringUtil.isNullorEmpty(user.getRequestorType()))
            user.setRequestorType(cache.getRequestorType());
        if (StringUtil.isNullorEmpty(user.getRequestType()))
            user.setRequestType(cache.getRequestType());
        if (StringUtil.isNullorEmpty(user.getSelectedGender()))
            user.setSelectedGender(cache.getSelectedGender());
        if (StringUtil.isNullorEmpty(user.getSelectedPreferredLanguage()))
            user.setSelectedPreferredLanguage(cache.getSelectedPreferredLanguage());
        if (StringUtil.isNullorEmpty(user.getEmail()))
            user.setEmail(cache.getEmail());
        if (StringUtil.isNullorEmpty(user.getPreferredMethodContact()))
            user.setPreferredMethodContact(cache.getPreferredMethodContact());
        // Overwritten unconditionally, unlike the other fields, because a boolean has no empty
        // state to test.
        user.setReceivePromotionEmail(cache.isReceivePromotionEmail());
        if (StringUtil.isNullorEmpty(user.getBranch()))
            user.setBranch(cache.getBranch());

        // The cache and the user use different PhoneIndividuals inner classes, so each entry is
        // rebuilt into a new list rather than shared.
        if (user.getPhones()==null || user.getPhones().size() ==0) {
            if (cache.getPhones() != null) {
                user.setPhones(new ArrayList<OnlineAccessUser.PhoneIndividuals>(cache.getPhones().size()));
                for (int i = 0; i < cache.getPhones().size(); i++) {
                    UserCache.PhoneIndividuals cachedPhone = cache.getPhones().get(i);
                    // An inner-class instance needs an enclosing OnlineAccessUser; this.user is
                    // the same object as the local user here.
                    user.getPhones().add(this.user.new PhoneIndividuals(
                            cachedPhone.getPhoneNumber(),
                            cachedPhone.getPhoneType(),
                            cachedPhone.isLeaveMsg()
                    ));
                }
            }
        }
        // Same rebuild as for phones, converting each cached individual into the user's own inner
        // class.
        if (user.getIndividuals() == null || user.getIndividuals().size() == 0) {
            if (cache.getIndividuals() != null) {
                user.setIndividuals(new ArrayList<OnlineAccessUser.AdditionalIndividuals>(cache.getIndividuals().size()));
                for (int i = 0; i < cache.getIndividuals().size(); i++) {
                    UserCache.AdditionalIndividuals cachedIndividual = cache.getIndividuals().get(i);
                    user.getIndividuals().add(this.user.new AdditionalIndividuals(
                            cachedIndividual.getFirstName(),
                            cachedIndividual.getLastName(),
                            cachedIndividual.getDependentType(),
                            cachedIndividual.getDob()
                    ));
                }
            }
        }
    }

    /**
     * Reads names, location, date of birth, spinner choices, email and consent straight from the
     * views, but reads phones from user.getPhones(). submitForm refreshes that list from the rows
     * before any request whose response leads here. Request type and additional individuals are
     * not written by this method.
     */
    private void saveToCachedDate() {
        UserCache cache = UserCache.getInstance(this);
        OnlineAccessUser user = this.user;

        cache.setFirstName(((EditText)findViewById(R.id.online_tools_firstName)).getText().toString());
        cache.setLastName(((EditText)findViewById(R.id.online_tools_lastName)).getText().toString());
        cache.setLocation(((EditText)findViewById(R.id.online_tools_location)).getText().toString());
        DatePicker datePicker = (DatePicker) findViewById(R.id.online_tools_dateOfBirth);
        // ScreenUtil converts the picker's current year, month and day into the value stored as
        // the cached date of birth.
        cache.setDob(ScreenUtil.getDateFromDatePicket(datePicker));
        Spinner eligibilitySpinner = (Spinner)findViewById(R.id.online_tools_eligibility);
        // Stores the selected item's text, not its value. With the placeholder selected, that is
        // the "select" string.
        cache.setRequestorType(((SelectItem)eligibilitySpinner.getSelectedItem()).getText());
        Spinner genderSpinner = (Spinner)findViewById(R.id.online_tools_gender);
        cache.setSelectedGender(((SelectItem)genderSpinner.getSelectedItem()).getText());
        Spinner languageSpinner = (Spinner)findViewById(R.id.online_tools_language);
        cache.setSelectedPreferredLanguage(((SelectItem)languageSpinner.getSelectedItem()).getText());
        Spinner contactSpinner = (Spinner)findViewById(R.id.online_tools_preferred_method_contact);
        cache.setPreferredMethodContact(((SelectItem)contactSpinner.getSelectedItem()).getText());
        Spinner branchSpinner = (Spinner)findViewById(R.id.online_tools_branch);
        cache.setBranch(((SelectItem)branchSpinner.getSelectedItem()).getText());

        cache.setEmail(((EditText)findViewById(R.id.online_tools_email)).getText().toString());
        cache.setReceivePromotionEmail(((RadioButton) findViewById(R.id.online_tools_email_consent_yes)).isChecked());

        // user.getPhones() must be non-null here. A fresh list is built so the cache holds its own
        // copies of the phones.
        cache.setPhones(new ArrayList<UserCache.PhoneIndividuals>(user.getPhones().size()));
        for (int i = 0; i < user.getPhones().size(); i++) {
            OnlineAccessUser.PhoneIndividuals phone = user.getPhones().get(i);
            cache.getPhones().add(cache.new PhoneIndividuals(
                    phone.getPhoneNumber(),
                    phone.getPhoneType(),
                    phone.isLeaveMsg()
            ));
        }

        // Writes the updated cache out; the setters above only change the cache object in memory.
        cache.save(this);
    }


    /**
     * Fills the user with fixed sample values, for testing only.
     *
     * @param user
     */
    public void populateSampleData(OnlineAccessUser user) {
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so 1982 -
        // 1900, 2, 14 gives 14 March 1982.
        user.setLocation("Toronto");
        user.setFirstName("TesterDev01");
        user.setLastName("TesterLast");
        user.setDob(new Date(1982 - 1900, 2, 14));
        user.addIndividuals("1231231231", "HOME", false);
        user.setReceivePromotionEmail(true);
        user.setEmail("tester@mail.example");

        user.setSelectedGender("M"); // valid values are M or F
        user.setSelectedPreferredLanguage("en");// valid values are en or fr
        user.setPreferredMethodContact("email");

        user.setRequestorType("FULLTIME");
        user.setRequestType("1"); //1=Myself, 2=Myself and Family

        // only set when the list holds more than the placeholder item
        if (user.getBranchList() != null && user.getBranchList().size() > 1)
            user.setBranch(user.getBranchList().get(1).getValue());
    }

    /**
     * Populates the Spinners and all other fields from the user object
     *
     * @param user
     */
    public void populateUIFields(OnlineAccessUser user) {
        // A null first argument makes populdateField look the view up in the activity instead of
        // inside a row.
        populdateField(null, R.id.online_tools_location, user.getLocation());
        populdateField(null, R.id.online_tools_firstName, user.getFirstName());
        populdateField(null, R.id.online_tools_lastName, user.getLastName());
        populdateField(null, R.id.online_tools_eligibility, user.getRequestorType());
        populdateField(null, R.id.online_tools_requestType, user.getRequestType());
        populdateField(null, R.id.online_tools_gender, user.getSelectedGender());
        populdateField(null, R.id.online_tools_email, user.getEmail());
        // With no language chosen yet, the language spinner is set by value to the code in the
        // online_access_lanugage_code string resource.
        if (StringUtil.isNullorEmpty(user.getSelectedPreferredLanguage()))
            populdateFieldByValue(null, R.id.online_tools_language, getString(R.string.online_access_lanugage_code));
        else
            populdateField(null, R.id.online_tools_language, user.getSelectedPreferredLanguage());
        populdateField(null, R.id.online_tools_preferred_method_contact, user.getPreferredMethodContact());
        populdateField(null, R.id.online_tools_branch, user.getBranch());

        if (user.getPhones() != null) {
            for (int i = 0; i < user.getPhones().size(); i++) {
                OnlineAccessUser.PhoneIndividuals phone = user.getPhones().get(i);
                // Rows are added on demand. For three phones and one existing row, i=0 fills the
                // static row, i=1 adds and fills row 2, and i=2 adds and fills row 3.
                if (i + 1 > phoneList.size())
                    addPhone();
                LinearLayout phoneLayout = phoneList.get(i);
                populdateField(phoneLayout, R.id.online_tools_phoneType, phone.getPhoneType());
                populdateField(phoneLayout, R.id.online_tools_telephone, phone.getPhoneNumber());
                // Both radio buttons are set explicitly, so the result does not depend on them
                // being grouped.
                if (phone.isLeaveMsg()) {
                    ((RadioButton) phoneLayout.findViewById(R.id.online_tools_leave_message_yes)).setChecked(true);
                    ((RadioButton) phoneLayout.findViewById(R.id.online_tools_leave_message_no)).setChecked(false);
                } else {
                    ((RadioButton) phoneLayout.findViewById(R.id.online_tools_leave_message_yes)).setChecked(false);
                    ((RadioButton) phoneLayout.findViewById(R.id.online_tools_leave_message_no)).setChecked(true);
                }
            }
        }

        // One Calendar is reused to split each Date into year, month and day. Calendar.MONTH is
        // zero-based, which matches what DatePicker.updateDate expects.
        Calendar cal = Calendar.getInstance();
        if (user.getIndividuals() != null) {
            for (int i = 0; i < user.getIndividuals().size(); i++) {
                OnlineAccessUser.AdditionalIndividuals ind = user.getIndividuals().get(i);
                // Rows are added straight into online_tools_individuals_list, whatever state the
                // request-type listener has left the section in.
                if (i + 1 > individualList.size())
                    addIndividuals();
                LinearLayout indLayout = individualList.get(i);
                populdateField(indLayout, R.id.online_tools_individual_first_name, ind.getFirstName());
                populdateField(indLayout, R.id.online_tools_individual_last_name, ind.getLastName());
                populdateField(indLayout, R.id.online_tools_individual_dependentType, ind.getDependentType());
                if (ind.getDob() != null) {
                    DatePicker dp = (DatePicker) indLayout.findViewById(R.id.online_tools_individual_dateOfBirth);
                    cal.setTime(ind.getDob());
                    dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        // The main date picker keeps whatever date it starts with when the user has no date of
        // birth.
        if (user.getDob() != null) {
            DatePicker dp = (DatePicker) findViewById(R.id.online_tools_dateOfBirth);
            cal.setTime(user.getDob());
            dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }


        // Sets both consent buttons explicitly, as the phone rows do, so exactly one shows as
        // checked.
        if (user.isReceivePromotionEmail()) {
            ((RadioButton) findViewById(R.id.online_tools_email_consent_yes)).setChecked(true);
            ((RadioButton) findViewById(R.id.online_tools_email_consente_no)).setChecked(false);
        } else {
            ((RadioButton) findViewById(R.id.online_tools_email_consent_yes)).setChecked(false);
            ((RadioButton) findViewById(R.id.online_tools_email_consente_no)).setChecked(true);
        }
    }


    //======================================================================================================================
    // INTERFACE METHODS
    //======================================================================================================================

    @Override
    public void taskComplete(ResultData data) {
        // Covers a missing or unsuccessful result and an empty payload. Any of these shows the
        // generic processing error and stops.
        if (data.getResult()==null || data.getResult()!=ResultData.SUCCESSFUL || data.getData()==null) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            return;
        }
        try {
            // The payload type decides the step. ErrorFound is checked first, then SurveyComplete,
            // then Form, so a payload holding more than one of these keys takes the earliest
            // branch.
            JSONObject payload = (JSONObject)data.getData();
            if (payload.has("ErrorFound")) {
                // A Status other than 1 is treated as a processing error even when ErrorFound is
                // present.
                if (payload.getInt("Status")==1) {
                    boolean errorFound = payload.getBoolean("ErrorFound");
                    if (errorFound) {
                        JSONArray array = payload.getJSONArray("ErrorMessages");
                        String messages = "";
                        // Joins the messages with newlines, so ["A","B"] becomes "A\nB". An empty
                        // first message leaves messages empty, so the next one starts the text
                        // without a leading newline.
                        for (int i = 0; i < array.length(); i++) {
                            if ("".equalsIgnoreCase(messages)) {
                                messages = (String)array.get(i);
                            } else {
                                messages = messages + "\n" + (String)array.get(i);
                            }
                        }
                        // An empty error list shows no alert and starts no request, so the user
                        // stays on this screen.
                        if (array.length()>0)
                            displayAlert(messages);
                    } else {
                        // get questions
                        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL_SURVEY);
                        // An empty parameter array means the survey request is sent with no body
                        // from this screen.
                        task.execute(new JSONObject[]{});
                    }
                } else {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                }
            } else if (payload.has("SurveyComplete")) {
                // A completed survey moves on to requesting the form. An incomplete survey saves
                // the cache and hands the whole payload to the questions screen.
                if (payload.getBoolean("SurveyComplete")) {
                    // get form
                    OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL_SELECT_FORM);
                    task.execute(new JSONObject[]{});
                } else {
                    // questions
                    saveToCachedDate();
                    Intent intent = new Intent(this, OnlineToolsStep9Activity.class);
                    intent.putExtra("data", payload.toString());
                    startActivity(intent);
                }
            } else if (payload.has("Form")) {
                String form = payload.getString("Form");
                // The cache is saved before the form name is checked, so even the error case at
                // the end of this chain has already saved it.
                saveToCachedDate();
                // The form name is matched case-insensitively. The address and callback screens
                // also need ProvinceList, and getJSONArray throws when that key is missing, which
                // ends in the catch below.
                if ("address".equalsIgnoreCase(form)) {
                    Intent intent = new Intent(this, OnlineToolsStep10AddressActivity.class);
                    intent.putExtra("data", payload.getJSONArray("ProvinceList").toString());
                    startActivity(intent);
                } else if ("onlinetools".equalsIgnoreCase(form)) {
                    Intent intent = new Intent(this, OnlineToolsStep10Online.class);
                    startActivity(intent);
                } else if ("callback".equalsIgnoreCase(form)) {
                    Intent intent = new Intent(this, OnlineToolsStep10Telephone.class);
                    intent.putExtra("data", payload.getJSONArray("ProvinceList").toString());
                    startActivity(intent);
                } else if (OnlineAccessUser.getInstance().isEcFlow()) {
                    Intent intent = new Intent(this, OnlineToolsStep11EC.class);
                    startActivity(intent);
                } else {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                }
            } else {
                // A payload with none of the three keys saves the cache and goes straight to the
                // EC screen.
                saveToCachedDate();
                Intent intent = new Intent(this, OnlineToolsStep11EC.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
        }
    }

    @Override
    public boolean verifyFields() {
        boolean valid = true;
        boolean foundError = false;

        int[] ids = {R.id.online_tools_location, R.id.online_tools_firstName, R.id.online_tools_lastName,
                R.id.online_tools_eligibility, R.id.online_tools_requestType,
                R.id.online_tools_gender,  R.id.online_tools_language, R.id.online_tools_email,
                R.id.online_tools_preferred_method_contact};
        for (int id : ids) {
            if (!verifyField(id, R.string.online_access_required_field))
                foundError = true;
        }

        // Each individual row and each phone row is checked with the same required-field rule,
        // looked up inside that row.
        int[] ids1 = {R.id.online_tools_individual_first_name, R.id.online_tools_individual_last_name,
                R.id.online_tools_individual_dependentType};
        for (LinearLayout individual : individualList) {
            for (int id : ids1)
                if (!verifyField(individual, id, R.string.online_access_required_field))
                    foundError = true;
        }

        int[] ids2 = {R.id.online_tools_phoneType, R.id.online_tools_telephone};
        for (LinearLayout phone : phoneList) {
            for (int id : ids2) {
                if (!verifyField(phone, id, R.string.online_access_required_field))
                    foundError = true;
            }
        }

        // The branch spinner is required only when the server sent at least one real branch
        // besides the placeholder.
        if (user.getBranchList()!=null && user.getBranchList().size()>1) {
            if (!verifyField(R.id.online_tools_branch, R.string.online_access_required_field))
                foundError = true;
        }
        // Employee name fields count only while the eligibility choice shows the employee section.
        if (employeeDisplay) {
            int[] ids3 = {R.id.online_tools_employee_firstName, R.id.online_tools_employee_lastName};
            for (int id : ids3) {
                if (!verifyField(id, R.string.online_access_required_field))
                    foundError = true;
            }
        }

        if (foundError)
            displayAlert(getResString(R.string.screen_reg_requiredField));

        valid = !foundError;

        return valid;
    }

    @Override
    public boolean submitForm() throws Exception {
        o.put("FirstName", getValue(R.id.online_tools_firstName));
        o.put("EmailAddress", getValue(R.id.online_tools_email));
        o.put("LastName", getValue(R.id.online_tools_lastName));
        o.put("Gender", getValue(R.id.online_tools_gender));
        // BranchId is sent only when real branches exist. Integer.parseInt throws
        // NumberFormatException on a non-numeric value, and that exception leaves this method.
        if (OnlineAccessUser.getInstance().getBranchList().size() > 1)
            o.put("BranchId", Integer.parseInt(getValue(R.id.online_tools_branch)));
        o.put("Location", getValue(R.id.online_tools_location));
        o.put("OrganizationId", OnlineAccessUser.getInstance().getOrganizationId());
        o.put("PreferredLanguage", getValue(R.id.online_tools_language));
        o.put("PreferredMethodContact", getValue(R.id.online_tools_preferred_method_contact));

        o.put("BirthDate", getValue(R.id.online_tools_dateOfBirth));

        o.put("PromotionalLiteratureEmailConsent", ((RadioButton) findViewById(R.id.online_tools_email_consent_yes)).isChecked());

        o.put("RequestType", getValue(R.id.online_tools_requestType));
        o.put("RequestorType", getValue(R.id.online_tools_eligibility));

        // Employee fields are included only while employeeDisplay is true, so hiding the section
        // drops them from the request.
        if (employeeDisplay) {
            o.put("EmployeeFirstName", getValue(R.id.online_tools_employee_firstName));
            o.put("EmployeeLastName", getValue(R.id.online_tools_employee_lastName));
            o.put("EmployeeBirthDate", getValue(R.id.online_tools_employee_dateOfBirth));
        }

        // Sends an empty AdditionalRequestors array when there are no rows, so the key is always
        // present.
        if (individualList != null && individualList.size() > 0) {
            JSONArray array = new JSONArray();
            for (LinearLayout ll : individualList) {
                JSONObject entry = new JSONObject();
                entry.put("BirthDate", getValue(ll, R.id.online_tools_individual_dateOfBirth));
                entry.put("FirstName", getValue(ll, R.id.online_tools_individual_first_name));
                entry.put("LastName", getValue(ll, R.id.online_tools_individual_last_name));
                entry.put("RelationType", getValue(ll, R.id.online_tools_individual_dependentType));
                array.put(entry);
            }
            o.put("AdditionalRequestors", array);
        } else
            o.put("AdditionalRequestors", new JSONArray());


        OnlineAccessUser user = OnlineAccessUser.getInstance();
        user.setSelectedPreferredLanguage(
                getValue(R.id.online_tools_language)
        );
        user.setEmail(getValue(R.id.online_tools_email));

        // Built in parallel with PhoneInfoList from the same rows. The JSON entries use getValue
        // while the user's copies use getTextValue on the same views.
        List<OnlineAccessUser.PhoneIndividuals> phones = new ArrayList<OnlineAccessUser.PhoneIndividuals>();

        if (phoneList != null && phoneList.size() > 0) {
            JSONArray array = new JSONArray();
            for (LinearLayout ll : phoneList) {
                JSONObject entry = new JSONObject();
                entry.put("PhoneType", getValue(ll, R.id.online_tools_phoneType));
                entry.put("PhoneNumber", getValue(ll, R.id.online_tools_telephone));
                entry.put("LeaveMessage", ((RadioButton) ll.findViewById(R.id.online_tools_leave_message_yes)).isChecked());
                array.put(entry);
                phones.add(user.new PhoneIndividuals(
                        getTextValue(ll, R.id.online_tools_telephone),
                        getTextValue(ll, R.id.online_tools_phoneType),
                        ((RadioButton) ll.findViewById(R.id.online_tools_leave_message_yes)).isChecked()
                ));
            }
            o.put("PhoneInfoList", array);
        } else
            o.put("PhoneInfoList", new JSONArray());
        // Replaces the user's phones with the rows as submitted, or with an empty list when there
        // are no rows. saveToCachedDate later copies this list.
        user.setPhones(phones);

        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL);
        // Runs asynchronously; the response comes back through taskComplete.
        task.execute(new JSONObject[]{o});

        return false;
    }

    @Override
    public void startNextActivit() {

    }


    //======================================================================================================================
    // Utility Methods
    //======================================================================================================================
    private void loadOnlineAccessUserFromJSON(JSONObject o, OnlineAccessUser user) {
        // Each list comes from getSelectItems, so it has a "select" placeholder at index 0, and
        // only that when its key is missing.
        user.setBranchList(getSelectItems(o, "BranchList"));
        // Missing keys still produce a list holding only the placeholder, so loadUI never gets a
        // null list from these setters.
        user.setRelationTypes(getSelectItems(o, "RelationTypes"));
        user.setRequestorTypeList(getSelectItems(o, "RequestorTypeList"));
        user.setRequestTypeList(getSelectItems(o, "RequestTypeList"));

        // Gender, language, contact method and phone type are built locally and do not depend on
        // o.
        loadOnlineAccessUser(user);
    }

    private void loadOnlineAccessUser(OnlineAccessUser user) {
        // Each fixed list puts a placeholder with a null value at index 0 and the real codes after
        // it, so a new spinner starts on the placeholder.
        List<SelectItem> genderList = new ArrayList<SelectItem>(3);
        genderList.add(new SelectItem(null, getResString(R.string.online_access_select)));
        genderList.add(new SelectItem("M", getResString(R.string.online_access_male)));
        genderList.add(new SelectItem("F", getResString(R.string.online_access_female)));
        user.setGender(genderList);

        List<SelectItem> languageList = new ArrayList<SelectItem>(3);
        languageList.add(new SelectItem(null, getResString(R.string.online_access_select)));
        languageList.add(new SelectItem("en", getResString(R.string.online_access_preferred_english)));
        languageList.add(new SelectItem("fr", getResString(R.string.online_access_preferred_french)));
        user.setPreferredLanguage(languageList);

        List<SelectItem> contactList = new ArrayList<SelectItem>(3);
        contactList.add(new SelectItem(null, getResString(R.string.online_access_select)));
        contactList.add(new SelectItem("email", getResString(R.string.online_access_preferred_method_email)));
        contactList.add(new SelectItem("phone", getResString(R.string.online_access_preferred_method_phone)));
        user.setPreferredContactMethod(contactList);

        List<SelectItem> phoneTypeList = new ArrayList<SelectItem>(4);
        phoneTypeList.add(new SelectItem(null, getResString(R.string.online_access_select)));
        phoneTypeList.add(new SelectItem("HOME", getResString(R.string.online_access_phone_type_home)));
        phoneTypeList.add(new SelectItem("CELL", getResString(R.string.online_access_phone_type_cell)));
        phoneTypeList.add(new SelectItem("OFFICE", getResString(R.string.online_access_phone_type_office)));
        user.setPhoneType(phoneTypeList);
    }

    private void loadUI(final OnlineAccessUser user) {
        // The branch spinner is bound here even when the list holds only the placeholder;
        // verifyFields and submitForm skip it in that case.
        loadSpinner(R.id.online_tools_branch, user.getBranchList());

        loadSpinner(R.id.online_tools_eligibility, user.getRequestorTypeList());
        loadSpinner(R.id.online_tools_requestType, user.getRequestTypeList());
        loadSpinner(R.id.online_tools_gender, user.getGender());
        loadSpinner(R.id.online_tools_language, user.getPreferredLanguage());
        loadSpinner(R.id.online_tools_preferred_method_contact, user.getPreferredContactMethod());

        // Only the static first phone row is bound here; addPhone binds each row it adds.
        loadSpinner((LinearLayout)findViewById(R.id.online_tools_telphone0), R.id.online_tools_phoneType, user.getPhoneType());


        Spinner eligibilitySpinner = (Spinner)findViewById(R.id.online_tools_eligibility);
        eligibilitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        SelectItem item = (SelectItem)parent.getItemAtPosition(pos);
                        LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_employee_details_ll);
                        // DEPEND and SPOUSEPR, in any case, show the employee section. Any other
                        // item hides it, and so does the placeholder, whose null value never
                        // matches.
                        if ("DEPEND".equalsIgnoreCase(item.getValue())
                                || "SPOUSEPR".equalsIgnoreCase(item.getValue())) {
                            employeeDisplay = true;
                            ll.setVisibility(View.VISIBLE);
                        } else {
                            employeeDisplay = false;
                            ll.setVisibility(View.GONE);
                        }
                    }

                    public void onNothingSelected(AdapterView parent) {}
                }
        );

        Spinner requestTypeSpinner = (Spinner)findViewById(R.id.online_tools_requestType);
        requestTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        SelectItem item = (SelectItem)parent.getItemAtPosition(pos);
                        // "1" tears the individuals section down and "2" builds it. The
                        // placeholder or any other value leaves the section as it is.
                        if ("1".equalsIgnoreCase(item.getValue())) {
                            if (displayIndividuals) {
                                RelativeLayout rl = (RelativeLayout)findViewById(R.id.online_tools_individuals_controls);
                                rl.setVisibility(View.GONE);
                                LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_individuals_list);
                                // The row views are removed and a new empty list replaces the old
                                // one, keeping the list in line with the now-empty layout.
                                ll.removeAllViews();
                                individualList = new ArrayList<>();
                                ll.setVisibility(View.GONE);
                                displayIndividuals = false;
                            }
                        } else if ("2".equalsIgnoreCase(item.getValue())) {
                            if (!displayIndividuals) {
                                RelativeLayout rl = (RelativeLayout)findViewById(R.id.online_tools_individuals_controls);
                                rl.setVisibility(View.VISIBLE);
                                LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_individuals_list);
                                individualList = new ArrayList<>();
                                // The first row is placed at position 0 and given viewId as its
                                // id. Rows added later go after it.
                                LinearLayout newIndividual = (LinearLayout)getLayoutInflater().inflate(R.layout.screen_online_tools_individual, null, true);
                                loadSpinner(newIndividual, R.id.online_tools_individual_dependentType, user.getRelationTypes());
                                newIndividual.setId(viewId);
                                ll.addView(newIndividual, 0);
                                individualList.add(newIndividual);
                                ll.setVisibility(View.VISIBLE);
                                displayIndividuals = true;
                                // setOnClickListener replaces any earlier listener, so showing the
                                // section again does not stack duplicate handlers.
                                wireAdditionalIndividualBtm();
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView parent) {}
                }
        );
    }

    private void wireTelephoneAddRemoveBtm(OnlineAccessUser user) {
        ImageButton ibtm = (ImageButton)findViewById(R.id.online_tools_telephone_add);
        ibtm.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        addPhone();
                        // The add button stops responding once four rows exist. For example, the
                        // static row plus three clicks gives four rows.
                        if (phoneList.size() >= 4) {
                            ImageButton ibtm = (ImageButton) findViewById(R.id.online_tools_telephone_add);
                            ibtm.setClickable(false);
                        }
                    }
                }
        );
        ImageButton ibtm1= (ImageButton)findViewById(R.id.online_tools_telephone_delete);
        ibtm1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The last row is removed only when more than one exists, which keeps the
                        // static first row. Removing a row makes the add button clickable again.
                        if (phoneList.size() > 1) {
                            LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_telephone_list);
                            ll.removeView(phoneList.get(phoneList.size()-1));
                            phoneList.remove(phoneList.size()-1);

                            ImageButton addBtm = (ImageButton)findViewById(R.id.online_tools_telephone_add);
                            addBtm.setClickable(true);
                        }
                    }
                }
        );
    }

    private void addPhone() {
        LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_telephone_list);
        // The new row goes right after the last phone row. If that row is not a child of this
        // layout, indexOfChild returns -1 and the new row goes to position 0.
        int index = ll.indexOfChild(phoneList.get(phoneList.size()-1));
        LinearLayout newPhone = (LinearLayout)getLayoutInflater().inflate(R.layout.screen_online_tools_telephone, null, true);
        // The tag is the last row's id plus one.
        newPhone.setTag(phoneList.get(phoneList.size()-1).getId()+1);
        ll.addView(newPhone, index+1);
        // The phone-type spinner is bound only after the row is added to the layout and before it
        // joins phoneList.
        loadSpinner(newPhone, R.id.online_tools_phoneType, user.getPhoneType());
        phoneList.add(newPhone);
    }

    private void wireAdditionalIndividualBtm() {
        ImageButton ibtm = (ImageButton)findViewById(R.id.online_tools_individuals_add);
        ibtm.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        addIndividuals();
                        // Same scheme as the phone buttons, with a limit of six rows.
                        if (individualList.size() >= 6) {
                            ImageButton ibtm = (ImageButton) findViewById(R.id.online_tools_individuals_add);
                            ibtm.setClickable(false);
                        }
                    }
                }
        );
        ImageButton ibtm1= (ImageButton)findViewById(R.id.online_tools_individuals_delete);
        ibtm1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The last row is removed only when more than one exists, so the first row
                        // stays until request type "1" is chosen. Removing a row makes the add
                        // button clickable again.
                        if (individualList.size() > 1) {
                            LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_individuals_list);
                            ll.removeView(individualList.get(individualList.size()-1));
                            individualList.remove(individualList.size()-1);

                            ImageButton addBtm = (ImageButton)findViewById(R.id.online_tools_individuals_add);
                            addBtm.setClickable(true);
                        }
                    }
                }
        );
    }

    private void addIndividuals() {
        LinearLayout ll = (LinearLayout)findViewById(R.id.online_tools_individuals_list);
        int index = 0;
        int id = viewId;
        // With rows present, the new row goes after the last one and takes that row's id plus one
        // as its tag. With none, the position and tag start from 0 and viewId.
        if (individualList.size() != 0) {
            index = ll.indexOfChild(individualList.get(individualList.size()-1));
            id = individualList.get(individualList.size()-1).getId()+1;
        }
        LinearLayout newIndividual = (LinearLayout)getLayoutInflater().inflate(R.layout.screen_online_tools_individual, null, true);
        newIndividual.setTag(id);
        ll.addView(newIndividual, index+1);
        loadSpinner(newIndividual, R.id.online_tools_individual_dependentType, user.getRelationTypes());
        individualList.add(newIndividual);
    }

    /**
     * Returns the placeholder alone when the key is absent, and leaves out an entry that lacks
     * Value or Text. Three entries give four items, with the real ones at indexes 1 to 3.
     */
    private List<SelectItem> getSelectItems(JSONObject o, String key) {
        List<SelectItem> list = new ArrayList<SelectItem>();
        list.add(new SelectItem(null, getResString(R.string.online_access_select)));
        // A JSONException partway through keeps the items parsed so far. A missing "Selected" flag
        // becomes false through optBoolean.
        if (!o.has(key))
            return list;
        JSONArray array = null;
        try {
            array = o.getJSONArray(key);
            for (int i=0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.has("Value") && item.has("Text"))
                    list.add(new SelectItem(
                            item.getString("Value"),
                            item.getString("Text"),
                            item.optBoolean("Selected")));
            }
        } catch (JSONException e) {
        }

        return list;
    }

    protected void loadSpinner(int id, List<SelectItem> list) {
        // A null view makes the spinner lookup go through the activity rather than a row.
        loadSpinner(null, id, list);
    }

    protected void loadSpinner(View view, int id, List<SelectItem> list) {
        Spinner spinner = null;
        if (view!=null)
            spinner = (Spinner)view.findViewById(id);
        else
            spinner = (Spinner)findViewById(id);

        // The adapter is built over list.toArray(), a new array, so later changes to the list do
        // not reach an existing spinner; call loadSpinner again to refresh it.
        ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this,
                android.R.layout.simple_spinner_item, list.toArray());
        spinnerArrayAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        spinner.setFocusable(true);
        spinner.setAdapter(spinnerArrayAdapter);
        // Each touch hides the soft keyboard using the last-name field's window token. Returning
        // false lets the spinner still handle the touch and open.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText et = ((EditText)findViewById(R.id.online_tools_lastName));
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                return false;
            }
        });
    }
}
