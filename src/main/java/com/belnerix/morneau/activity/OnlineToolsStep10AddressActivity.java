/*
 * Mailing address step: the province spinner is built from a JSON array passed in the data extra,
 * and Next validates the form and posts it to PostAddressServiceForm. A reply carrying
 * AddressModel, Status 1 and no Errors triggers a second request to Save. A reply carrying
 * ActivityId opens OnlineToolsStep11Address with the entered values. Both requests report back to
 * the same taskComplete, which tells the two replies apart by their keys.
 */
package com.belnerix.morneau.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineToolsStep10AddressActivity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

    String URL = "https://onlineaccess.example/OnlineService/PostAddressServiceForm";

    String URL_SAVE = "https://onlineaccess.example/OnlineService/Save";

    /**
     * Province entries parsed from the data extra; list holds the spinner content built from them.
     */
    private JSONArray array;

    private List<SelectItem> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.title = getResources().getString(R.string.screen_name_mailing_address);
        this.enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step10_addreses);

        String json = getIntent().getStringExtra("data");
        try {
            array = new JSONArray(json);
        }catch(Exception e){

        }

        list = new ArrayList<SelectItem>();

        // Entry 0 is the placeholder with a null value. verifyFields rejects position 0, and
        // getValue turns the null value into an empty string.
        list.add(new SelectItem(null, getResString(R.string.online_access_select) ));



        // Each element becomes a SelectItem of its Value and Text. An element missing either key
        // is skipped on its own, so a two-element array with one bad element yields the
        // placeholder plus one province.
        for(int i =0; i< array.length(); i++) {
            try {
                JSONObject o = array.getJSONObject(i);
                list.add(new SelectItem(o.getString("Value"), o.getString("Text")));
            } catch (JSONException e) {

            }
        }

        loadSpinner(R.id.online_access_step10_province, list);

        connectNavigationButtons();

        LoggingTask logging = new LoggingTask();
        logging.execute(new String[]{"AddressForm", "OnlineAccess", LoggingTask.LOGGING_URL});


    }

    @Override
    public boolean verifyFields() {

        boolean result = false;

        // The second address line is not in this list, so it is optional. The loop does not stop
        // at the first failure, so every empty field gets its error mark in one pass.
        int[] ids ={R.id.online_tools_step10_address,
                R.id.online_tools_step10_city,
                R.id.online_tools_step10_country,
                R.id.online_tools_step10_postalcode
            };

        boolean foundError  = false;
        for (int id :ids ) {
            if(!verifyField(id, R.string.online_access_required_field)){
                foundError = true;
            }
        }

        // The province is checked separately because verifyField shows no message for a spinner; a
        // dialog is shown here instead.
        final Spinner sp = (Spinner) findViewById(R.id.online_access_step10_province);
        if(  sp.getSelectedItemPosition() == 0){
            displayAlert(getResString(R.string.online_access_province_mandatory));
            foundError = true;
        }

        return foundError ? result : true;

    }

    @Override
    public boolean submitForm() throws Exception {


        JSONObject json = new JSONObject();

        json.put("City",getValue( R.id.online_tools_step10_city));
        json.put("Country",getValue( R.id.online_tools_step10_country));

        RadioButton packageYes = (RadioButton) findViewById(R.id.online_tools_step10_package_yes);
        // LeavePackage is Y only when the yes radio button is checked, and N otherwise.
        json.put("LeavePackage",packageYes.isChecked()? "Y" : "N" );


        json.put("MailingAddress",getValue( R.id.online_tools_step10_address));
        json.put("MailingAddress2",getValue( R.id.online_tools_step10_address2));
        json.put("PostalCode",getValue( R.id.online_tools_step10_postalcode));
        // The province is sent as the selected item's value; the next screen later gets its
        // display text instead.
        json.put("Province",getValue( R.id.online_access_step10_province));

        // The method returns before the reply arrives. Navigation happens in taskComplete, so
        // startNextActivit is left empty.
        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL );
        task.execute(json);

        // The next step is started from taskComplete
        return false;

    }

    @Override
    public void startNextActivit(){

    }


    @Override
    public void taskComplete(ResultData data) {
        if(data.getResult() != null && data.getResult() == ResultData.SUCCESSFUL && data.getData() != null){
            try {
                JSONObject json = (JSONObject) data.getData();
                // Replies are told apart by key: AddressModel marks the validation reply and
                // ActivityId the save reply. A reply with neither key does nothing.
                if (json.has("AddressModel")) {
                    int status = json.getInt("Status");
                    if (status == 1) {
                        // A missing Errors key throws and ends in the processing error. A
                        // non-empty array is shown with one message per line, e.g. ["a","b"] gives
                        // a, a newline, then b. An empty array means the form passed, and the Save
                        // request is sent.
                        JSONArray array = json.getJSONArray("Errors");
                        if( array != null && array.length() > 0){
                            //there are errors
                            String messages = "";
                            for( int i =0; i <array.length(); i++){
                                if( "".equalsIgnoreCase( messages ) ){
                                    messages = (String)array.get(i);
                                }else{
                                    messages = messages + "\n"+ (String)array.get(i);
                                }
                            }

                            if( array.length() > 0 ){
                                displayAlert( messages );
                            }

                        }else {
                            //success

                            OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(this, this, URL_SAVE, true);
                            // Sent with no JSON body; its reply is recognised by the ActivityId
                            // key.
                            task.execute();
                        }

                    } else {
                        //Error
                        displayAlert( getResString(R.string.general_msg_connecting_to_server_processing_error));
                    }
                } else if (json.has("ActivityId")) {
                    //Save operation done
                    //Go to next page

                    Intent intent = new Intent(this, OnlineToolsStep11Address.class);
                    // Values are read back from the form, which is still filled in. The province
                    // goes as its display text and the package choice as the localised yes/no
                    // string, not the Y/N sent to the server.
                    intent.putExtra("mailingAddress", getValue( R.id.online_tools_step10_address) );
                    intent.putExtra("city", getValue( R.id.online_tools_step10_city) );
                    intent.putExtra("country", getValue(R.id.online_tools_step10_country) );
                    intent.putExtra("postalCode", getValue( R.id.online_tools_step10_postalcode) );

                    final Spinner sp = (Spinner) findViewById(R.id.online_access_step10_province);
                    intent.putExtra("province",  ((SelectItem)sp.getSelectedItem()).getText() );

                    RadioButton packageYes = (RadioButton) findViewById(R.id.online_tools_step10_package_yes);

                    intent.putExtra("leavePackage",   packageYes.isChecked() ? this.getResString(R.string.yes) : this.getResString(R.string.no) );

                    startActivity(intent);


                }
            }catch (Exception e) {
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        } else {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
        }
    }

    protected void loadSpinner(int id , List<SelectItem> list){
        loadSpinner(null, id, list);
    }

    protected void loadSpinner(View view, int id , List<SelectItem> list){
        Spinner spinner;
        if( view != null ) {
            spinner = (Spinner)view.findViewById(id);
        }else{
            spinner = (Spinner) findViewById(id);
        }
        // ArrayAdapter shows each SelectItem through its toString. The dropdown rows use a
        // multi-line layout.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list.toArray()); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);

        spinner.setFocusable(true);

        spinner.setAdapter(spinnerArrayAdapter);

        // Touching the spinner hides the soft keyboard using the address field's window token.
        // Returning false lets the spinner still handle the touch and open.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText et = (EditText) findViewById(R.id.online_tools_step10_address);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                return false;
            }
        });
    }

}
