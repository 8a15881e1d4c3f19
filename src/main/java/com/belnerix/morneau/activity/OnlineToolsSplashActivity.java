/*
 * First online access screen: its continue button posts the location to the VerifyCountry service
 * through OnlineToolsGeneralSubmitTask. taskComplete moves on when the reply has Status 1 and
 * shows a refusal message otherwise. The EC flow flag on OnlineAccessUser decides whether step 2
 * or step 3 follows. The fromTest extra reroutes the home and back actions to leave().
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;

import org.json.JSONObject;

public class OnlineToolsSplashActivity extends OnlineToolsBaseActivity implements GenericWithDataAsyncDelegate {

    public static String URL = "https://onlineaccess.example/OnlineService/VerifyCountry";

    private boolean fromTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        title = getResources().getString(R.string.online_access);
        enableBackButton = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_online_tools_splash);

        // When this is true, onOptionsItemSelected and onKeyDown return to the test screen through
        // leave() instead of the default handling.
        fromTest = getIntent().getBooleanExtra("fromTest", false);

        Button btm = (Button) findViewById(R.id.screen_ecounselling_register_continue);
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request body is {"Location":"Canada"}. This activity is both the context and
                // the delegate whose taskComplete receives the reply.
                JSONObject json = new JSONObject();

                UserCache.getInstance(OnlineToolsSplashActivity.this);
                // The location is always sent as Canada
                String location = "Canada";

                try{
                    json.put("Location",location);
                    OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(OnlineToolsSplashActivity.this, OnlineToolsSplashActivity.this, URL );
                    task.execute(json);

                }catch (Exception e) {

                }
            }
        });

        // Records a visit to this screen under the names Intro and OnlineAccess.
        LoggingTask logging = new LoggingTask();
        logging.execute(new String[]{"Intro", "OnlineAccess", LoggingTask.LOGGING_URL});

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                if (fromTest) {

                    leave();
                    return true;

                } else {
                    return super.onOptionsItemSelected(item);
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Only the back key is intercepted, and only when fromTest is set; every other case uses
        // the default handling.
        if (fromTest && keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Both return false because this screen sends its request from its own continue button;
     * through doneClicked nothing would be submitted here.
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
    public void taskComplete(ResultData data) {
        // A missing or unsuccessful result, or null data, shows the processing error. Otherwise
        // Status 1 starts the next step and any other status shows the not-in-Canada message. A
        // reply without an integer Status falls to the catch and also shows the processing error.
        if(data.getResult() == null || data.getResult() != ResultData.SUCCESSFUL || data.getData() == null){
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            return;
        }

        try {
            JSONObject json = (JSONObject) data.getData();
            int status = json.getInt("Status");
            if(status == 1){
                //success
                startNextActivit();
            }else{
                //Error
                displayAlert( getResString(R.string.online_access_NotInCanada));
            }
        }catch (Exception e) {
            displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
        }

    }

    @Override
    public void startNextActivit(){

        // The EC flow skips step 2 and goes straight to step 3.
        if(OnlineAccessUser.getInstance().isEcFlow()){

            Intent intent = new Intent(this, OnlineToolsStep3Activity.class);
            startActivity(intent);
        }else {

            Intent intent = new Intent(this, OnlineToolsStep2Activity.class);
            startActivity(intent);
        }

    }

}
