/*
 * Logs the user out by sending the stored session token to WHLLogoutTask, which reports back
 * through LogoutTaskComplete. Only a successful result clears the token, deletes the user cache
 * when the stored settings disable caching, and finishes the screen. Any other result leaves the
 * screen open.
 */
package com.belnerix.morneau.activity;

import android.os.Bundle;

import com.belnerix.morneau.LogoutAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.WHLLogoutTask;

public class LogoutActivity extends BaseActivity implements LogoutAsyncDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_logout);
        setTitle("");

        // perform logout
        String token = SessionStore.getInstance().getToken(this);
        WHLLogoutTask task = new WHLLogoutTask(this, this);
        // The token is the task's only argument; this activity serves as both context and
        // delegate.
        task.execute(new String[]{token});

    }

    public void LogoutTaskComplete(ResultData resultData) {
        // This comparison is case-sensitive, unlike the equalsIgnoreCase checks in the messaging
        // screens.
        if (ResultData.SUCCESSFUL.equals(resultData.getResult())) {

            SessionStore.getInstance().removeToken(this);

            // delete cached user data
            DatabaseAdapter dbHelper = new DatabaseAdapter(this);
            // The finally block closes the adapter even if fetching the settings or deleting the
            // cache throws.
            try {
                dbHelper.open();
                GeneralData generalData = dbHelper.fetchGeneralData();
                if (generalData.isCacheDisabled()) {
                    // delete the user cache
                    UserCache userCache = UserCache.getInstance(this);
                    userCache.delete(this);
                }
            } finally {
                dbHelper.close();
            }

            finish();
        }
    }

}
