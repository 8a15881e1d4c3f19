/*
 * Shows the user's cached details together with a checkbox for whether the user cache is kept. The
 * box starts from the cache-disabled flag in the stored GeneralData; when a session is logged in
 * it is forced on and locked. Otherwise each toggle logs the event, deletes the cached user when
 * switched off, and writes the new flag back to the database. The name, organization and email
 * fields are filled once from UserCache.
 */
package com.belnerix.morneau.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class ProfileDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBackButton = true;
        title = getResources().getString(R.string.my_info);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.screen_profile_detail);
        
        DatabaseAdapter dbHelper = new DatabaseAdapter(this);
        boolean check = false;
        try {
            // Open, read and close sit in try/finally so the database is closed even when open or
            // fetch throws; that exception still propagates, while a failing close is swallowed.
            dbHelper.open();
            GeneralData data = dbHelper.fetchGeneralData();
            // check is true when caching is on; it stays false only if the read above fails before
            // reaching here.
            check = !data.isCacheDisabled();
        } finally {
            try { dbHelper.close(); } catch(Exception e) {}
        }
        
        final CheckBox checkBox = (CheckBox) findViewById(R.id.check_box);
        // No listener is attached in this branch, so a logged-in user never changes the stored
        // flag from this screen.
        if (SessionStore.getInstance().isLoggedIn()) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
        } else {
	        checkBox.setChecked(check);
		    checkBox
		            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		                @Override
		                public void onCheckedChanged(CompoundButton buttonView,
		                        boolean isChecked) {
		                    if (!isChecked) {
		                        // The cached user is removed before the flag is stored, so
		                        // switching the box off clears the cached details even if the
		                        // write below fails.
		                        UserCache.delete(ProfileDetailActivity.this);
		                        LoggingTask logger = new LoggingTask();
		                        logger.execute("CacheOff", "Profile",
		                                LoggingTask.LOGGING_URL);
		                    } else {
		                        LoggingTask logger = new LoggingTask();
		                        logger.execute("CacheOn", "Profile",
		                                LoggingTask.LOGGING_URL);
		                    }
		                    // The row is fetched again so only the cache flag changes; any error
		                    // is swallowed, which can leave the box out of step with the database.
		                    DatabaseAdapter dbHelper = new DatabaseAdapter(ProfileDetailActivity.this);
		                    try {
		                        dbHelper.open();
		                        GeneralData data = dbHelper.fetchGeneralData();
		                        data.setCacheDisabled(!isChecked);
		                        dbHelper.updateInsertGeneral(data);
		                    } catch(Exception e) {}
		                    finally {
		                    	try { dbHelper.close(); } catch(Exception e) {}
		                    }
		                }
		            });
        }
        
        // user info
        View userInfoSection = findViewById(R.id.user_info_section);
        userInfoSection.setVisibility(View.VISIBLE);
        // Read once at creation, so switching the box off later does not clear these text views.
        final UserCache cache = UserCache.getInstance(this);

        final TextView orgTextView = (TextView) findViewById(R.id.organization);
        final TextView firstNameTextView = (TextView) findViewById(R.id.first_name);
        final TextView lastNameTextView = (TextView) findViewById(R.id.last_name);
        final TextView emailTextView = (TextView) findViewById(R.id.email);

        orgTextView.setText(cache.getCompany());
        firstNameTextView.setText(cache.getFirstName());
        lastNameTextView.setText(cache.getLastName());
        emailTextView.setText(cache.getEmail());
        
    }

}
