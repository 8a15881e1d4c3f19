/*
 * Clears the saved user settings and resets the local database off the UI thread, then calls the
 * delegate's resetComplete. Preferences are wiped first, then the database is opened, reset and
 * closed. The delegate is notified even when the database reset throws, because that path also
 * returns normally.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.belnerix.morneau.ResetAsyncDelegate;
import com.belnerix.morneau.database.DatabaseAdapter;

public class ResetDataTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ResetAsyncDelegate delegate;

    public ResetDataTask(Context context, ResetAsyncDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... args) {
        SharedPreferences settings = context.getSharedPreferences(
                "MyEAPGeneralUserData", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the preferences are already empty before the database
        // step starts.
        settings.edit().clear().commit();

        DatabaseAdapter dbHelper = new DatabaseAdapter(context);
        dbHelper.open();
        // The finally block closes the adapter on both paths, including the early return from the
        // catch.
        try {
            dbHelper.resetData();
        } catch (Exception e) {
            Log.d("@32", "fsadas");
            return null;
        } finally {
            dbHelper.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void args) {
        delegate.resetComplete();
    }
}
