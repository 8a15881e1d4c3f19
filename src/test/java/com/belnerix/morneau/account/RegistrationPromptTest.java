/*
 * Tests the registration prompt, StartUpUserInfoActivity, which is driven by the general row
 * stored in the database. store() writes a row with the disclaimer viewed plus a registration
 * status and count, and stored() reads it back. openPrompt() and launchHome() pass that row as the
 * "data" extra. Because the row is copied into the intent when the intent is built, store() must
 * run before a prompt or home is opened. Status writes happen after the click, so the tests poll
 * stored() until the expected value appears.
 */
package com.belnerix.morneau.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.StartUpUserInfoActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The registration prompt (A3): I agree posts dc.php and stores the status and the user cache;
 * Remind me defers the prompt five launches; Don't ask again ends it; from Profile it only cancels.
 */
public class RegistrationPromptTest extends AccountTestBase {

    /**
     * Opens and closes the adapter on each call, so polling always reads the latest row.
     */
    private GeneralData stored() {
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        GeneralData data = db.fetchGeneralData();
        db.close();
        return data;
    }

    /**
     * Later calls replace the stored values; the tests call this again partway through to set up a
     * new case.
     */
    private void store(int status, int count) {
        GeneralData row = new GeneralData();
        row.setDisclaimerViewed(true);
        row.setUserRegStatus(status);
        row.setUserRegStatusCount(count);
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        db.updateInsertGeneral(row);
        db.close();
    }

    /** Opens the prompt as home does, with the stored row. */
    private StartUpUserInfoActivity openPrompt(boolean fromProfile) {
        Intent intent = new Intent(context, StartUpUserInfoActivity.class);
        // The prompt gets the row as it is stored at this moment.
        intent.putExtra("data", stored());
        intent.putExtra("fromProfile", fromProfile);
        return Robolectric.buildActivity(StartUpUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void iAgreeRequiresTheThreeFieldsThenRegistersAndStoresTheCache() throws Exception {
        store(GeneralData.USER_REG_STATUS_NON_COMPLETED, 0);
        StartUpUserInfoActivity prompt = openPrompt(false);
        type(prompt, R.id.first_name, "Avery");
        type(prompt, R.id.emailAddress, "avery@example.com");
        type(prompt, R.id.company, "Northwind Traders");
        // The last name is left empty, so the fill-in message shows and nothing is posted to
        // dc.php.
        prompt.findViewById(R.id.iAgree).performClick();
        idle();
        assertEquals(context.getString(R.string.fill_in_fields), waitForMessage());
        assertTrue(server.received("/test/dc/dc.php").isEmpty());

        pressOk();
        type(prompt, R.id.last_name, "Lee");
        // With all fields filled, the prompt posts, closes, and the first registration sent
        // carries the typed values.
        prompt.findViewById(R.id.iAgree).performClick();
        waitFor("the prompt to close", prompt::isFinishing);
        JSONObject sent = server.account.contactRegistrations.get(0);
        assertEquals("Lee", sent.getString("LastName"));
        assertEquals("Northwind Traders", sent.getString("CompanyName"));
        // The completed status is written after the prompt closes, hence the wait.
        waitFor("the status saved", () -> stored().getUserRegStatus() == GeneralData.USER_REG_STATUS_COMPLETED);
        UserCache cache = UserCache.getInstance(context);
        assertEquals("Avery", cache.getFirstName());
        assertEquals("avery@example.com", cache.getEmail());
        assertEquals("Northwind Traders", cache.getCompany());
    }

    @Test
    public void aRefusedRegistrationShowsTheServersReasonAndKeepsThePrompt() {
        store(GeneralData.USER_REG_STATUS_NON_COMPLETED, 0);
        StartUpUserInfoActivity prompt = openPrompt(false);
        type(prompt, R.id.first_name, "Avery");
        type(prompt, R.id.last_name, "Lee");
        // The server checks this address; its refusal text is shown verbatim, the prompt stays
        // open and the status is unchanged.
        type(prompt, R.id.emailAddress, "not-an-address");
        prompt.findViewById(R.id.iAgree).performClick();
        assertEquals("EmailAddress is not a valid e-mail address", waitForMessage());
        assertTrue(!prompt.isFinishing());
        assertEquals(GeneralData.USER_REG_STATUS_NON_COMPLETED, stored().getUserRegStatus());
    }

    /** Starts home as the start-up does, with the stored row; returns the prompt if it opens. */
    private Intent launchHome() {
        Intent intent = new Intent(context, MyEAPTestActivity.class);
        intent.putExtra("data", stored());
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class, intent).setup().get();
        // Lets home's background tasks post, so any prompt it starts is recorded before the check.
        drainTasks();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void remindMeDefersThePromptFiveTimes() {
        store(GeneralData.USER_REG_STATUS_NON_COMPLETED, 0);
        StartUpUserInfoActivity prompt = openPrompt(false);
        // Remind me closes the prompt and saves REMIND_ME with the count at 0.
        prompt.findViewById(R.id.remindMe).performClick();
        assertTrue(prompt.isFinishing());
        waitFor("remind me saved", () -> stored().getUserRegStatus() == GeneralData.USER_REG_STATUS_REMIND_ME);
        assertEquals(0, stored().getUserRegStatusCount());

        // With the count at 4, a launch shows no prompt but stores 5. The next launch reads 5 and
        // opens the prompt.
        store(GeneralData.USER_REG_STATUS_REMIND_ME, 4);
        assertNull(launchHome());
        waitFor("the fifth deferral saved", () -> stored().getUserRegStatusCount() == 5);
        assertEquals(StartUpUserInfoActivity.class.getName(), launchHome().getComponent().getClassName());
    }

    @Test
    public void dontAskAgainEndsThePromptAndFromProfileItOnlyCancels() {
        store(GeneralData.USER_REG_STATUS_NON_COMPLETED, 0);
        // Opened from Profile, the prompt labels its button as cancel and hides don't ask again;
        // cancel only closes it.
        StartUpUserInfoActivity fromProfile = openPrompt(true);
        Button cancel = (Button) fromProfile.findViewById(R.id.remindMe);
        assertEquals(context.getString(R.string.cancel_all), cancel.getText().toString());
        assertEquals(View.INVISIBLE, fromProfile.findViewById(R.id.dontAskAgainBtm).getVisibility());
        cancel.performClick();
        assertTrue(fromProfile.isFinishing());

        StartUpUserInfoActivity prompt = openPrompt(false);
        // Don't ask again saves DECLINE, after which home no longer opens the prompt.
        prompt.findViewById(R.id.dontAskAgainBtm).performClick();
        assertTrue(prompt.isFinishing());
        waitFor("decline saved", () -> stored().getUserRegStatus() == GeneralData.USER_REG_STATUS_DECLINE);
        assertNull(launchHome());
    }
}
