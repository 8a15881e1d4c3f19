/*
 * Writes one GeneralData record to the local database in the background, making at most two
 * attempts. The task returns nothing and has no callback, so a caller cannot learn whether the
 * save succeeded.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.database.DatabaseAdapter;

public class SaveGeneralDataTask extends AsyncTask<Void, Void, Void> {

    private GeneralData data = null;
    private Context context;

    public SaveGeneralDataTask(Context context, GeneralData data) {
        this.data = data;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... args) {

        // Retry once after a short pause if saving fails
        int i = 0;
        // i counts failures, and a success sets it to 3 to end the loop. Two failures take i from
        // 0 to 1 to 2 and stop after the second attempt, with a one-second sleep after each
        // failure.
        while (i < 2) {
            DatabaseAdapter helper = null;

            try {
                helper = new DatabaseAdapter(context);
                helper.open();
                helper.updateInsertGeneral(data);
                i = 3;
            } catch (Exception e) {
                i++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                }
            } finally {
                // Each attempt opens its own adapter, and this closes it even when open or the
                // write threw.
                if (helper != null)
                    helper.close();
            }
        }
        return null;
    }

}
