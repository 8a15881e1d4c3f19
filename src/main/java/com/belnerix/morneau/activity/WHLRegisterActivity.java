/*
 * Registers a new user for the organization named in the launching intent. onCreate wires the
 * form: each check box swaps its own check-mark drawable on every tap, and the register button
 * packs the fields into a JSON object and starts WHLRegisterTask. The task posts that object on a
 * background thread and turns the JSON reply into a ResultData. It then hands the result to
 * registerComplete on the UI thread. On success that method cross-fades from the form to a result
 * message; otherwise it keeps the form and shows an error dialog.
 */
package com.belnerix.morneau.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WHLRegisterActivity extends BaseActivity {

    /**
     * Organization name from the intent extra, shown at the top and sent as OrganizationName; it
     * is null in the request if the extra was absent.
     */
    private String orgName;
    private EditText mFirstname, mLastname, mEmail, mRetypeEmail, mPassword, mPasswordRetype;
    private CheckedTextView mRoles, mCommunication;
    /**
     * The form and the result panel share the screen, and registerComplete decides which of the
     * two is visible.
     */
    private View mRegisterView, mRegisterResultView;
    private TextView mRegisterResultDesc;

    /**
     * Length in milliseconds of both fade animations, read once from the platform's short
     * animation time.
     */
    private int mShortAnimationDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_whlregister);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        orgName = getIntent().getStringExtra("organization_name");

        TextView orgNameTextView = (TextView) findViewById(R.id.organization);
        orgNameTextView.setText(orgName);

        mRegisterView = findViewById(R.id.register_view);
        mRegisterResultView = findViewById(R.id.register_result_view);
        mRegisterResultDesc = (TextView)findViewById(R.id.register_result_desc);

        // Start on the form with the result panel removed from layout, the same state the error
        // path in registerComplete returns to.
        mRegisterView.setVisibility(View.VISIBLE);
        mRegisterResultView.setVisibility(View.GONE);

        mFirstname = (EditText) findViewById(R.id.firstname);
        mLastname = (EditText) findViewById(R.id.lastname);
        mEmail = (EditText) findViewById(R.id.email);
        mRetypeEmail = (EditText) findViewById(R.id.retype_email);
        mPassword = (EditText) findViewById(R.id.password);
        mPasswordRetype = (EditText) findViewById(R.id.retype_password);

        mRoles = (CheckedTextView) findViewById(R.id.roles);

        mRoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle flips the checked state first, so the drawable chosen below matches the
                // new state, which is what the request later reads as IsManager.
                mRoles.toggle();
                if(mRoles.isChecked()) {
                    mRoles.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                } else {
                    mRoles.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                }
            }
        });

        mCommunication = (CheckedTextView) findViewById(R.id.communication);

        mCommunication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunication.toggle();
                if(mCommunication.isChecked()) {
                    mCommunication.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                } else {
                    mCommunication.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                }
            }
        });

        Button registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateFields()) {
                    try {
                        JSONObject obj = new JSONObject();

                        // Both check boxes go in as booleans, and the language code is lowercased
                        // before sending, so a value such as EN is sent as en.
                        obj.put("ContactCollectorConsent", mCommunication.isChecked());
                        obj.put("Email", mEmail.getText());
                        obj.put("FirstName", mFirstname.getText());
                        obj.put("IsManager", mRoles.isChecked());
                        obj.put("LastName", mLastname.getText());
                        obj.put("Locale", LanguageUtil.getLanguage().toLowerCase());
                        obj.put("OrganizationName", orgName);
                        obj.put("Password", mPassword.getText());

                        // A new task is built on each click because an AsyncTask instance can run
                        // only once; the progress shown here is removed in registerComplete.
                        WHLRegisterTask task = new WHLRegisterTask(WHLRegisterActivity.this);
                        task.execute(obj);
                        showProgress();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        Button loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, so Back from the login screen does not return to the
                // form.
                startActivity(new Intent(WHLRegisterActivity.this, LoginActivity.class));
                finish();
            }
        });

    }

    private boolean validateFields() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whlregister, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the registration JSON off the UI thread and reduces the reply to a ResultData. Its
     * result code says success, error, parse error or connection error, and its data holds the
     * service's RegisterResult when one was read.
     */
    private class WHLRegisterTask extends AsyncTask<JSONObject, Void, ResultData> {

        private Context context;

        public WHLRegisterTask (Context c) {
            context = c;
        }

        @Override
        protected ResultData doInBackground(JSONObject... args) {
            // Starts as SUCCESSFUL, but every path below overwrites the code before returning.
            ResultData result = new ResultData();
            result.setResult(ResultData.SUCCESSFUL);

            String url = "https://registration.example/WHLService/Register";

            try {
                ResponseData respData = HTTPServices.executeHttpPostJSON(StandardHttpContext.getHttpContext(), url, args[0]);

                // The reply must be a JSON object with integer RegisterResult and Status fields; a
                // body that is not JSON or lacks either field throws JSONException and ends as
                // ERROR_PARSING_RESPONSE.
                JSONObject obj = new JSONObject(respData.getData());
                ResultData.RegisterResult registerResult = ResultData.RegisterResult.valueOf(obj.getInt("RegisterResult"));
                // Data is set before Status is checked, so a reply rejected below still carries
                // its RegisterResult to the error dialog.
                result.setData(registerResult);

                // Success needs both Status 1 and one of the three accepting results; for example,
                // Status 1 with BAD_PASSWORD, or Status 0 with SUCCESSFUL, both become ERROR.
                if (obj.getInt("Status") == 1 &&
                    (registerResult == ResultData.RegisterResult.SUCCESSFUL ||
                     registerResult == ResultData.RegisterResult.REGISTERED_AND_VERIFIED ||
                     registerResult == ResultData.RegisterResult.REGISTERED_AND_NOT_VERIFIED)
                        ) {
                    result.setResult(ResultData.SUCCESSFUL);
                } else {
                    result.setResult(ResultData.ERROR);
                }

            } catch(JSONException e) {
                result.setResult(ResultData.ERROR_PARSING_RESPONSE);
            } catch (Exception e) {
                // Any other failure, such as the HTTP call throwing, is reported as a connection
                // error, usually with no RegisterResult attached.
                result.setResult(ResultData.ERROR_CONNECTING);
            }

            return result;
        }

        /**
         * Runs on the UI thread, so registerComplete may touch views; a screen already destroyed
         * shows nothing.
         */
        protected void onPostExecute(ResultData resultData) {
            if (!isDestroyed()) {
                registerComplete(resultData);
            }
        }
    }

    private void registerComplete(ResultData resultData) {
        // Progress is removed first, on both the success and the error path.
        removeProgress();

        if(resultData.getResult().equals(ResultData.SUCCESSFUL)) {
            // A SUCCESSFUL code is only set after setData in the task, so the data here is a
            // RegisterResult.
            ResultData.RegisterResult data = (ResultData.RegisterResult) resultData.getData();

            String message;

            // The two REGISTERED results get their own text; plain SUCCESSFUL falls through to the
            // generic success message.
            switch(data) {
                case REGISTERED_AND_VERIFIED:
                    message = getString(R.string.WHLREG_RESULT_REGISTERED_AND_VERIFIED);
                    break;
                case REGISTERED_AND_NOT_VERIFIED:
                    message = getString(R.string.WHLREG_RESULT_REGISTERED_AND_NOT_VERIFIED);
                    break;
                default:
                    message = getString(R.string.RegisterSuccess);
                    break;
            }

            mRegisterResultDesc.setText(message);

            // Alpha is zeroed before the panel becomes visible, so it fades in rather than
            // flashing at full opacity.
            mRegisterResultView.setAlpha(0f);
            mRegisterResultView.setVisibility(View.VISIBLE);

            // Clearing the listener keeps a listener left from an earlier animation on this view
            // from firing at the end of this one.
            mRegisterResultView.animate()
                    .alpha(1f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(null);

            mRegisterView.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The form is set GONE only after its fade ends, so it disappears
                            // smoothly and then stops taking space and touches.
                            mRegisterView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Show error
            mRegisterView.setVisibility(View.VISIBLE);
            mRegisterResultView.setVisibility(View.GONE);

            // Both password fields are cleared so they must be typed again, while the other fields
            // keep their text.
            mPassword.setText("");
            mPasswordRetype.setText("");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ERROR));

            ResultData.RegisterResult errorData = (ResultData.RegisterResult) resultData.getData();
            String message;
            // No register result is set when the request or parsing failed
            if (errorData == null) {
                message = getString(R.string.ERROR);
            } else {
                // INVALID_POST, FAILED and BAD_PASSWORD get specific text; any other result, such
                // as an accepting result with Status not 1, shows the generic error.
                switch(errorData) {
                    case INVALID_POST:
                        message = getString(R.string.WHLREG_RESULT_INVALID_POST);
                        break;
                    case FAILED:
                        message = getString(R.string.WHLREG_FAILED);
                        break;
                    case BAD_PASSWORD:
                        message = getString(R.string.WHLPasswordComplexity);
                        break;
                    default:
                        message = getString(R.string.ERROR);
                }
            }

            builder.setMessage(message);
            // The OK button only closes the dialog.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }
}
