/*
 * Reads the stored general settings row from the database off the main thread and passes it,
 * possibly null, to the delegate's generalDataFetched.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.database.DatabaseAdapter;

public class FetchGeneralDataTask extends AsyncTask<Void, Void, GeneralData> {

    private Context context;
    private AppStartUpAsyncDelegate delegate;
    private boolean returnDefault = false;

    public FetchGeneralDataTask(Context context, AppStartUpAsyncDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public FetchGeneralDataTask(Context context, AppStartUpAsyncDelegate delegate, boolean returnDefault) {
        this.context = context;
        this.delegate = delegate;
        this.returnDefault = returnDefault;
    }

    @Override
    protected GeneralData doInBackground(final Void... args) {
        DatabaseAdapter dbHelper = null;
        // Attempt counter. Success sets it to 3 to leave the loop; after two failures the loop
        // ends with generalData still null.
        int count = 0;
        GeneralData generalData = null;
        // Retry once, pausing a second after a failed read
        while (count < 2) {
            try {
                dbHelper = new DatabaseAdapter(context);
                // A read-only open is enough, since this task only queries.
                dbHelper.openReadOnly();
                generalData = dbHelper.fetchGeneralData();
                count = 3;
            } catch (Exception e) {
                count++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                }
            } finally {
                // The adapter is closed after every attempt, success or failure. Close errors are
                // ignored so they cannot cut the retry short.
                try {
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        // Null here means either no stored row or two failed attempts; the delegate cannot tell
        // which.
        return generalData;
    }

    @Override
    protected void onPostExecute(GeneralData resultData) {
        delegate.generalDataFetched(resultData);
    }

}
