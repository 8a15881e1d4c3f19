/*
 * Collects pre-chat survey answers in one of two layouts, a short offline message form or a longer
 * online form, both prefilled from UserCache. It submits them by merging the answers into the JSON
 * held by PreChatSurveyData and running PreSurveySubmitTask. onCreate picks the layout from the
 * "offline" intent extra, starts a HeartBeatTask with this activity as its delegate, and wires the
 * buttons; submit clicks validate the form, then post it asynchronously. Results come back through
 * taskComplete, which either loads a new layout from fresh chat data, saves the offline answers
 * and returns to the main screen, or saves the online answers and shows a waiting dialog. From
 * then on heartBeatRun shares the onlineSurveySubmitted flag and the dialog with taskComplete
 * under a lock on this activity, and it either updates the queue position or opens ChatActivity
 * once the chat is accepted.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.HeartBeatDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.HeartBeatResult;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.HeartBeatTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.PreSurveySubmitTask;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Collect information before chat begins from an employee or a non employee. Either a form is shown or a
 * Window appears displaying information
 * 
 */
public class PreSurveyActivity extends BaseActivity implements GenericWithDataAsyncDelegate, HeartBeatDelegate
{
    private AlertDialog backWarning;
    // chat data
    private ChatData chatData;
    // pre chat survey data
    private PreChatSurveyData preSurvey;
    // heart beat used to display chat status and if a chat has been granted or denied in the case of an employee 
    private HeartBeatTask hb;
    // allow status dialog to be displayed to employee
    ProgressDialog pd = null;

    /* (non-Javadoc)
     * @see com.belnerix.morneau.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so any use of title during the base class's setup
        // already sees this screen's name.
        title = getResources().getString(R.string.screen_name_pre_chat_survey);
        super.onCreate(savedInstanceState);
        // The intent carries the ChatData and PreChatSurveyData that the later submit and
        // heartbeat steps rely on; chatData must be read here before the heartbeat task is created
        // from it.
        Intent i = getIntent();
        // info regarding the type of chat request
        i.getStringExtra("queue");        
        // chat data
        chatData = (ChatData)i.getSerializableExtra("chatData");
        // survey data
        preSurvey = (PreChatSurveyData)i.getSerializableExtra("survey");
        // kick off heart beat task
        hb = HeartBeatTask.getInstance(chatData, this, true);
        // THREAD_POOL_EXECUTOR lets the heartbeat run alongside the logging and submit tasks
        // instead of queuing behind them on the default serial executor.
        hb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        // log event
        LoggingTask loggingTask = new LoggingTask();
        // A missing "offline" extra defaults to true, so the offline form is shown unless the
        // caller explicitly passes false.
        if(i.getBooleanExtra("offline", true))
        {
            // log
            loggingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"OfflineSurvey", "FirstChat", LoggingTask.LOGGING_URL});
            // load offline
            setContentView(R.layout.screen_survey_offline);
                 
            // wipdata from the user cache and load in the values stored
            UserCache cache = UserCache.getInstance(this);
            // Only name, email and company are prefilled; subject and message start empty and must
            // be typed before verifyOfflineSurvey passes.
            EditText firstName = (EditText)findViewById(R.id.chat_survey_offline_ef_first_name);
            firstName.setText(cache.getFirstName());            
            EditText lastName = (EditText)findViewById(R.id.chat_survey_offline_ef_last_name);
            lastName.setText(cache.getLastName());
            EditText email = (EditText)findViewById(R.id.chat_survey_offline_ef_email);
            email.setText(cache.getEmail());
            EditText company = (EditText)findViewById(R.id.chat_survey_offline_ef_company);
            company.setText(cache.getCompany());
            //wire up the button logic
            wireButtons(R.id.survey_offline_cancel_btm, R.id.survey_offline_submit_btm);
        }
        else
        {
            // log
            loggingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"OnlineSurvey", "FirstChat", LoggingTask.LOGGING_URL});
            // The online layout uses its own view ids, so every later lookup in the online paths
            // must use the chat_survey_online ids, not the offline ones.
            setContentView(R.layout.screen_survey_online);
            UserCache cache = UserCache.getInstance(this);
            EditText firstName = (EditText)findViewById(R.id.chat_survey_online_ef_first_name);
            firstName.setText(cache.getFirstName());            
            EditText lastName = (EditText)findViewById(R.id.chat_survey_online_ef_last_name);
            lastName.setText(cache.getLastName());
            EditText company = (EditText)findViewById(R.id.chat_survey_online_ef_company_name);
            company.setText(cache.getCompany());
            //wire up the button logic
            wireButtons(R.id.survey_online_cancel_btm, R.id.survey_online_submit_btm);
            // Adapters must be attached before the setSelection calls below, since a spinner
            // without items has no position to select.
            wireOnlineSurvey();
            // Only the first cached phone is restored. Its type is matched against the phone type
            // options without regard to case; for example, if the stored type equals the entry at
            // position 2, the spinner selects 2. With no match the spinner keeps its default
            // position.
            if(cache.getPhones() != null && cache.getPhones().size() > 0)
            {
                String[] phoneTypeOptions = getResources().getStringArray(R.array.chat_survey_online_phone_type_options);
                UserCache.PhoneIndividuals ind = cache.getPhones().get(0);
                for(int x=0;x<phoneTypeOptions.length;x++)
                {
                    if(phoneTypeOptions[x].equalsIgnoreCase(ind.getPhoneType()))
                    {
                        Spinner typeDropDown = (Spinner)findViewById(R.id.chat_survey_online_dd_phone_type);
                        typeDropDown.setSelection(x);
                        break;
                    }
                }
                EditText phoneNumber = (EditText)findViewById(R.id.chat_survey_online_ef_phone_number);
                phoneNumber.setText(ind.getPhoneNumber());                
            }
            // Same matching for the stored requestor type; a null or empty value skips the search
            // and leaves the spinner at its default position.
            if(!StringUtil.isNullorEmpty(cache.getRequestorType()))
            {
                String[] employeeOptions = getResources().getStringArray(R.array.chat_survey_online_employee_type_options);
                for(int x=0;x<employeeOptions.length;x++)
                {
                    if(employeeOptions[x].equalsIgnoreCase(cache.getRequestorType()))
                    {
                        Spinner empTypeSpinner = (Spinner)findViewById(R.id.chat_survey_online_dd_employee_type);
                        empTypeSpinner.setSelection(x);
                        break;
                    }
                } 
            }
            if(!StringUtil.isNullorEmpty(cache.getSelectedGender()))
            {
                String[] genderOptions = getResources().getStringArray(R.array.chat_survey_online_gender_options);
                for(int x=0;x<genderOptions.length;x++)
                {
                    if(genderOptions[x].equalsIgnoreCase(cache.getSelectedGender()))
                    {
                        Spinner genderSpinner = (Spinner)findViewById(R.id.chat_survey_online_dd_gender);
                        genderSpinner.setSelection(x);
                        break;
                    }
                }
                                     
            }
            // Calendar.MONTH and DatePicker months are both zero-based, so the month is passed
            // through without adjustment.
            if(cache.getDob() != null)
            {
                DatePicker dob = (DatePicker)findViewById(R.id.chat_survey_online_dp_date_of_birth);
                Calendar cal = Calendar.getInstance();
                cal.setTime(cache.getDob());
                dob.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }            
            // put disclaimer on top of the survey
            Intent intent = new Intent(this, ChatDisclaimerActivity.class);
            // The disclaimer is started after the survey is built, so it appears on top, and the
            // filled survey shows again when the disclaimer closes.
            startActivity(intent);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean success = true;
        // The back key is consumed (true is returned) and replaced by the warning dialog from
        // ScreenUtil; every other key falls through to the default handling, and that result is
        // returned.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            ScreenUtil.backButtonDialog(this, this, R.string.back_warning, true);
        }        
        else
            success = super.onKeyDown(keyCode, event);
        return success;
    }
    
    /**
     * Based on screen, wire up the buttons
     * @param cancelBtm
     * @param submitBtm
     */
    private void wireButtons(int cancelBtm, int submitBtm)
    {
        // back button dialog is for canceling back to the main menu
        ScreenUtil.setCancelButton(this, this, cancelBtm, true);
        // The mode is read from chatData at click time rather than from the layout on screen, so
        // after taskComplete replaces chatData the next click follows the new data's offline flag.
        Button submitButton = (Button)findViewById(submitBtm);
        submitButton.setOnClickListener( 
        new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                if(chatData.isOffline())
                {
                    // Verification runs before submission so the server is not called with a
                    // required field empty; both modes show the same required-fields alert on
                    // failure.
                    if(verifyOfflineSurvey())
                        submitOfflineSurvey();
                    else
                        ScreenUtil.displayAlert(PreSurveyActivity.this, getResources().getString(R.string.chat_survey_required_fields));
                }
                else
                {
                    if(verifyOnlineSurvey())
                        submitOnlineSurvey();
                    else
                        ScreenUtil.displayAlert(PreSurveyActivity.this, getResources().getString(R.string.chat_survey_required_fields));
                }
            }
        }
        );
    }
    
    /**
     * Offline has fields that are required. Check that all have data
     * @return
     */
    public boolean verifyOfflineSurvey()
    {
        // Each of the six text fields must be non-null and non-empty; the first empty one
        // short-circuits the whole check to false.
        if(
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_first_name)) ||                
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_last_name)) || 
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_company)) || 
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_email)) || 
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_subject)) || 
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_offline_ef_message))
                )
        {
            return false;
        }
        else
            return true;
    }
    
    /**
     * Send off message to submit offline data
     */
    public void submitOfflineSurvey()
    {
        // Any exception while building or starting the submit, such as a JSON parse failure of the
        // survey source, falls to the catch and shows the general submit error.
        try
        {
            // Log
            LoggingTask logTask = new LoggingTask();
            logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"SubmitOfflineSurvey", "FirstChat", LoggingTask.LOGGING_URL});
            // pre chat source object to modify
            JSONObject object = new JSONObject(preSurvey.getPreSurveySource());
            // The parsed survey source keeps all its other fields; only these keys are overwritten
            // with the escaped field values before sending.
            object.put("FirstName", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_first_name));
            object.put("LastName", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_last_name));  
            object.put("Company", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_company));
            object.put("EmailAddress", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_email)); 
            object.put("Subject", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_subject));
            object.put("Message", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_offline_ef_message)); 
            // submit data
            PreSurveySubmitTask task = new PreSurveySubmitTask(this, this);
            // The task reports back to this activity through taskComplete; nothing waits here, so
            // the method returns before the server answers.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{object});
        }
        catch(Exception ex)
        {
            // if any error, just displaying general error
            ScreenUtil.displayAlert(this, getResources().getString(R.string.chat_survey_submiting_error));
        }
    }
    
    /**
     * check that required fields for the online version of the survey are present 
     * @return
     */
    public boolean verifyOnlineSurvey()
    {
        // Text fields must be filled and each spinner must be off position 0, which counts as no
        // choice; for example, a gender spinner still at 0 fails the check even when all text is
        // present. Date of birth and the radio questions are not checked.
        if(
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_online_ef_first_name)) ||                
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_online_ef_last_name)) || 
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_online_ef_company_name)) || 
                ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_employee_type) == 0 ||
                StringUtil.isNullorEmpty(ScreenUtil.getFieldValue(this, R.id.chat_survey_online_ef_phone_number)) ||
                ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_phone_type) == 0 ||
                ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_gender) == 0 
                )
        {
            return false;
        }
        else
            return true;
    }
    
    /**
     * Submit the answers provided to server side
     */
    public void submitOnlineSurvey()
    {
        try
        {   // Log
            LoggingTask logTask = new LoggingTask();
            logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"SubmitOnlineSurvey", "FirstChat", LoggingTask.LOGGING_URL});
            // pre chat source object to modify
            JSONObject object = new JSONObject(preSurvey.getPreSurveySource());
            object.put("FirstName", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_online_ef_first_name));            
            object.put("LastName", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_online_ef_last_name));  
            object.put("Company", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_online_ef_company_name));
            // value starts as null and the employee type switch has no default, so an index
            // outside 1 to 4 leaves it null; org.json's put with a null value removes the key
            // instead of storing it.
            String value = null;
            int index = ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_employee_type); 
            // Maps the spinner position to the fixed string the payload uses; for example position
            // 2 yields "PartTime", so reordering the options array changes what is sent.
            switch(index)
            {
                case 1:
                    value = "FullTime";
                    break;
                case 2:
                    value = "PartTime";
                    break;
                case 3:
                    value = "Dependant";
                    break;
                case 4:
                    value = "Other";
                    break;
            }
            object.put("EmployeeType", value);
            object.put("PhoneNumber", ScreenUtil.getFieldValueEscapeString(this, R.id.chat_survey_online_ef_phone_number));
            // Phone type positions 1 to 3 map to "Home", "Work" and "Cell"; any other position,
            // including 0, sets value to null so the key is dropped.
            index = ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_phone_type); 
            switch(index)
            {
                case 1:
                    value = "Home";
                    break;
                case 2:
                    value = "Work";
                    break;
                case 3:
                    value = "Cell";
                    break;
                default:
                    value = null;
            }
            object.put("PhoneNumberType", value);
            // The date of birth is always sent, even if the picker was never touched, formatted
            // with the device's locale short date format from DateFormat.getDateFormat, so the
            // string's layout depends on the user's settings.
            DatePicker dob = (DatePicker)findViewById(R.id.chat_survey_online_dp_date_of_birth);
            Date dobDate = ScreenUtil.getDateFromDatePicket(dob);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dobDate);
            value = DateFormat.getDateFormat(this).format(dobDate);
            object.put("DateOfBirth", value);
            // Gender position 1 is "male" and 2 is "female"; anything else yields null and removes
            // the key.
            index = ScreenUtil.getDropDownValue(this, R.id.chat_survey_online_dd_gender);
            switch(index)
            {
                case 1:
                    value = "male";
                    break;
                case 2:
                    value = "female";
                    break;
                default:
                    value = null;
            }
            object.put("Gender", value);
            // The risk and drug answers are sent as booleans read from the yes buttons only.
            boolean boolValue = ScreenUtil.getRadioButtonValue(this, R.id.chat_survey_online_rb_risk_yes);
            object.put("RiskQuestion", boolValue);
            boolValue = ScreenUtil.getRadioButtonValue(this, R.id.chat_survey_online_rb_drug_yes);
            object.put("DrugUse", boolValue);
            // submit data
            PreSurveySubmitTask task = new PreSurveySubmitTask(this, this);
            // As in the offline path, the result returns through taskComplete, which in this mode
            // saves the answers and waits on the heartbeat.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{object});
        }
        catch(Exception ex)
        {
            // if any error, just displaying general error
            ScreenUtil.displayAlert(this, getResources().getString(R.string.chat_survey_submiting_error));
        }
    }
    
    /**
     * Wire up comboboxes for the online survey
     */
    public void wireOnlineSurvey()
    {
        //wire up first drop down for employee type
        Spinner spinner = (Spinner) findViewById(R.id.chat_survey_online_dd_employee_type);
        // Each spinner is bound to a string-array resource with the platform's stock item and
        // drop-down layouts; onCreate searches the same arrays to restore cached choices, so
        // positions line up in both places.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.chat_survey_online_employee_type_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        //wire up second drop down form phone type
        spinner = (Spinner) findViewById(R.id.chat_survey_online_dd_phone_type);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.chat_survey_online_phone_type_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        //wire up third drop down for gender
        spinner = (Spinner) findViewById(R.id.chat_survey_online_dd_gender);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.chat_survey_online_gender_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    
    /* (non-Javadoc)
     * @see com.belnerix.morneau.GenericWithDataAsyncDelegate#taskComplete(com.belnerix.morneau.data.ResultData)
     */
    @Override
    public void taskComplete(ResultData result)
    {
       // Any result other than SUCCESSFUL, compared without regard to case, shows the connecting
       // error and leaves the screen as it is.
       if(result.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL))
       {
           // A Hashtable result carries fresh chat and survey data under PreSurveyTask's keys;
           // other successful results answer a submit and are handled below by the current mode.
           if(result.getData() instanceof Hashtable<?,?>)
           {
               // process if this is an online request
               Hashtable<String, Object> obj = (Hashtable<String, Object>)result.getData();
               // Replacing chatData and preSurvey changes the mode that later submit clicks check
               // and the JSON source that later submits merge into.
               chatData = (ChatData)obj.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
               preSurvey = (PreChatSurveyData)obj.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);
               // kick off new heart beat task
               hb = HeartBeatTask.getInstance(chatData, this, true);
               hb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);               
               // The layout is rebuilt and the buttons rewired because setContentView replaces the
               // previous views along with their listeners.
               if(chatData.isOffline())
               {
                   // offline
                   // update layout
                   setContentView(R.layout.screen_survey_offline);                    
                   //wire up the button logic
                   wireButtons(R.id.survey_offline_cancel_btm, R.id.survey_offline_submit_btm);      
               }
               else
               {
                   // online   
                   // update layout
                   setContentView(R.layout.screen_survey_online);
                   //wire up the button logic
                   wireButtons(R.id.survey_online_cancel_btm, R.id.survey_online_submit_btm);
                   // Only the online layout needs spinner adapters, and its disclaimer is shown on
                   // top, as in onCreate.
                   wireOnlineSurvey();
                   // put disclaimer on top of the survey
                   Intent intent = new Intent(this, ChatDisclaimerActivity.class);
                   startActivity(intent);                   
               }
           }
           else if(chatData.isOffline())
           {
               // process if this is an offline request
               // Update offline compnent 
               UserCache cache = UserCache.getInstance(this);
               // Stores what was typed so the next onCreate can prefill it; subject and message
               // are not kept.
               EditText firstName = (EditText)findViewById(R.id.chat_survey_offline_ef_first_name);
               cache.setFirstName(firstName.getText().toString());            
               EditText lastName = (EditText)findViewById(R.id.chat_survey_offline_ef_last_name);
               cache.setLastName(lastName.getText().toString());
               EditText email = (EditText)findViewById(R.id.chat_survey_offline_ef_email);
               cache.setEmail(email.getText().toString());
               EditText company = (EditText)findViewById(R.id.chat_survey_offline_ef_company);
               cache.setCompany(company.getText().toString());
               // Saved before leaving, so the values are on hand when onCreate next reads the
               // cache.
               cache.save(this);
               // go back to beginning
               Intent backIntent = new Intent(this, MyEAPTestActivity.class);   
               // Returns to MyEAPTestActivity with a tab extra of 2; FLAG_ACTIVITY_CLEAR_TOP
               // closes any activities above an existing instance of it in the task, this survey
               // included.
               backIntent.putExtra("tab", 2);
               backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(backIntent);
           }
           else
           {
               // Employee
               synchronized (this) 
               {
                   // This is the same lock heartBeatRun takes, so a heartbeat cannot act on
                   // onlineSurveySubmitted while pd is still unassigned.
                   UserCache cache = UserCache.getInstance(this);
                   EditText firstName = (EditText)findViewById(R.id.chat_survey_online_ef_first_name);
                   cache.setFirstName(firstName.getText().toString());            
                   EditText lastName = (EditText)findViewById(R.id.chat_survey_online_ef_last_name);
                   cache.setLastName(lastName.getText().toString());
                   EditText company = (EditText)findViewById(R.id.chat_survey_online_ef_company_name);
                   cache.setCompany(company.getText().toString());
                   
                   Spinner employeeTypeSpinner = (Spinner) findViewById(R.id.chat_survey_online_dd_employee_type);
                   // Spinner items come from string arrays, so the selected item is stored as a
                   // String that onCreate later matches against the same arrays.
                   cache.setRequestorType((String)employeeTypeSpinner.getSelectedItem());
                   Spinner genderSpinner = (Spinner) findViewById(R.id.chat_survey_online_dd_gender);
                   cache.setSelectedGender((String)genderSpinner.getSelectedItem());
                   
                   UserCache.PhoneIndividuals ind = null;
                   // With no cached phones a one-entry list is created, so the cache then holds a
                   // first phone that onCreate can restore next time.
                   if(cache.getPhones() != null && cache.getPhones().size() > 0)
                       ind = cache.getPhones().get(0);
                   else
                   {
                       ArrayList<UserCache.PhoneIndividuals> allPhones = new ArrayList<UserCache.PhoneIndividuals>(1);
                       ind = cache.new PhoneIndividuals();
                       allPhones.add(ind);
                       cache.setPhones(allPhones);
                   }
                   if(ind != null)
                   {           
                       EditText phoneNumber = (EditText)findViewById(R.id.chat_survey_online_ef_phone_number);
                       ind.setPhoneNumber(phoneNumber.getText().toString());
                       Spinner phoneTypeSpinner = (Spinner) findViewById(R.id.chat_survey_online_dd_phone_type);
                       ind.setPhoneType((String)phoneTypeSpinner.getSelectedItem());             
                   }
                   DatePicker dob = (DatePicker)findViewById(R.id.chat_survey_online_dp_date_of_birth);
                   // Stored as a Date, which onCreate reads back into the picker through a
                   // Calendar.
                   Date dobDate = ScreenUtil.getDateFromDatePicket(dob);
                   cache.setDob(dobDate);
                   cache.save(this);
                   
                   // From here heartbeats are acted on; before this, heartBeatRun ignores every
                   // result.
                   onlineSurveySubmitted = true;
                   // The dialog stays up until an accepted heartbeat dismisses it; on other beats
                   // its message is replaced with the queue position.
                   pd = new ProgressDialog(this);                   
                   pd.setMessage(getResources().getString(R.string.wait_for_chat_acceptance));
                   pd.show();
               }
           }
       }    
       else
       {
           ScreenUtil.displayAlert(this, getResources().getString(R.string.chat_survey_connecting_error));
       }
    }

    /**
     * A constant false; this screen has no chat input whose typing the heartbeat could report.
     */
    @Override
    public boolean isUserTyping()
    {
        // not used
        return false;
    }
    
    // flag to allow heartbeat events to be processed
    private boolean onlineSurveySubmitted = false;
    /* (non-Javadoc)
     * @see com.belnerix.morneau.HeartBeatDelegate#heartBeatRun(com.belnerix.morneau.data.HeartBeatResult)
     */
    @Override
    public void heartBeatRun(final HeartBeatResult hbData)
    {
        // Runs under the same lock as the online branch of taskComplete and acts only once both
        // the submitted flag and the dialog are set.
        synchronized (this) 
        {
            if(onlineSurveySubmitted)
            {
                if(pd != null)
                {
                    // View work is posted with runOnUiThread so the dialog update and activity
                    // start happen on the main thread, whatever thread delivers the heartbeat.
                    if(hbData.isChatAccepted())
                    {
                        runOnUiThread(new Runnable() {
                            public void run() 
                            {
                                pd.dismiss();
                                // The sender name is taken from the online form's last name field
                                // on screen, not from the cache.
                                chatData.setSenderName(ScreenUtil.getFieldValue(PreSurveyActivity.this, R.id.chat_survey_online_ef_last_name));
                                // The heartbeat is detached from this activity before chatData is
                                // handed to ChatActivity.
                                hb.setHeartBeatDelegate(null);
                                Intent chatIntent = new Intent(PreSurveyActivity.this, ChatActivity.class);
                                chatIntent.putExtra("chatData", chatData);
                                startActivity(chatIntent);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() 
                            {
                                // The dialog text becomes the waiting message, a space and the
                                // queue position; for position 3 it ends in " 3".
                                pd.setMessage(getResources().getString(R.string.wait_for_chat_acceptance_position) + " " + hbData.getQueuePosition());                                
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A constant false, like isUserTyping.
     */
    @Override
    public boolean isAgentTyping()
    {
        // not used
        return false;
    }
}
