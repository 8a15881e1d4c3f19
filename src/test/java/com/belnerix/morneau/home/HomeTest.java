/*
 * Checks what home's buttons do: the shortcut buttons either start an activity or swap the content
 * fragment, chat asks for a queue and calls the chat service before PreSurvey, and the call button
 * dials the number chosen in a picker. The call test follows a round trip through
 * GlobalNumbersActivity, feeding its result back to home by hand, and expects a disclaimer before
 * dialling that country's number. The logged-in test adds the organisation's number to the picker.
 * press clicks a view and idles, so every check after it sees the click's effects.
 */
package com.belnerix.morneau.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belnerix.morneau.activity.ArticlesAndResourcesActivity;
import com.belnerix.morneau.activity.AssessMeActivity;
import com.belnerix.morneau.activity.DefaultActivity;
import com.belnerix.morneau.activity.GlobalNumbersActivity;
import com.belnerix.morneau.activity.LoginActivity;
import com.belnerix.morneau.activity.MobileProgramsActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.MyServicesActivity;
import com.belnerix.morneau.activity.OnlineToolsSplashActivity;
import com.belnerix.morneau.activity.PreSurveyActivity;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home (A5): the shortcut buttons and the login popup; the call button and its numbers (A4). */
public class HomeTest extends HomeTestSupport {

    /**
     * Class name of the activity the Intent targets, for comparing with Class.getName().
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void press(MyEAPTestActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
    }

    @Test
    public void shortcutButtonsAndLoginPopupOpenTheirScreens() {
        MyEAPTestActivity home = openHome();
        View popup = home.findViewById(R.id.login_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        press(home, R.id.login_popup_btn);
        assertEquals(LoginActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));

        press(home, R.id.bookAServiceButton);
        assertEquals(OnlineToolsSplashActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        press(home, R.id.myservicesButton);
        assertEquals(MyServicesActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));

        press(home, R.id.chatNowButton);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(PreSurveyActivity.class.getName(), started(waitForNextStarted(home)));
        // Exactly one GetInstanceData request, so choosing a queue calls the service once.
        assertEquals(1, server.received("/ChatService/GetInstanceData/").size());

        int[] buttons = {R.id.assessMeButton, R.id.articlesButton, R.id.mobileProgramsButton};
        Class<?>[] screens = {AssessMeActivity.class, ArticlesAndResourcesActivity.class, MobileProgramsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            press(home, buttons[i]);
            assertTrue(screens[i].isInstance(content(home)));
            // Drawer row 1 restores DefaultActivity, so each shortcut is pressed from home's
            // default content.
            clickDrawerRow(home, 1);
            idle();
        }
    }

    /**
     * Opens the number picker and clicks the item at index; the picker stays the latest dialog, so
     * the item counts can be read afterwards.
     */
    private void chooseNumber(MyEAPTestActivity home, int index) {
        press(home, R.id.changeNumberButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private String callButton(MyEAPTestActivity home) {
        return ((Button) home.findViewById(R.id.callButton)).getText().toString();
    }

    private Intent call(MyEAPTestActivity home) {
        press(home, R.id.callButton);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void callButtonDialsTheNumberChosenAndWarnsForABlockedCountry() {
        MyEAPTestActivity home = openHome();
        // The default label is callNumber formatted with the Canada number and the North America
        // region.
        assertEquals(context.getString(R.string.callNumber, context.getString(R.string.contact_us_fromCanadaNumber),
                context.getString(R.string.northAmerica)), callButton(home));

        chooseNumber(home, 1);
        // Logged out the picker offers 3 numbers; logged in (303) it offers 4, the organisation's
        // being index 3.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        Intent dial = call(home);
        // ACTION_CALL dials at once rather than opening the dialler.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + context.getString(R.string.contact_us_outsideCanadaNumber), dial.getDataString());

        // Index 2 does not change the number; it starts GlobalNumbersActivity for a result.
        chooseNumber(home, 2);
        Intent toGlobal = shadowOf(home).getNextStartedActivity();
        assertEquals(GlobalNumbersActivity.class.getName(), started(toGlobal));
        Activity global = Robolectric.buildActivity(GlobalNumbersActivity.class, toGlobal).setup().get();
        ListView list = (ListView) global.findViewById(R.id.globalList_listView);
        int argentina = 0;
        // Scans the list until the Argentina entry, so the test does not depend on the list's
        // order.
        while (!"Argentina".equals(((GlobalNumbersActivity.ModelItem) list.getItemAtPosition(argentina)).getCountry())) {
            argentina++;
        }
        shadowOf(list).performItemClick(argentina);
        assertTrue(global.isFinishing());
        // The two activities are built separately, so the global screen's result code and Intent
        // are handed to home by hand.
        shadowOf(home).receiveResult(toGlobal, shadowOf(global).getResultCode(), shadowOf(global).getResultIntent());
        idle();
        assertTrue(callButton(home).contains("Argentina"));

        // Cleared so that the latest dialog after the call is the disclaimer, not the number
        // picker.
        ShadowAlertDialog.reset();
        // For this country the call button starts nothing and shows the global disclaimer instead.
        assertEquals(null, call(home));
        AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.contact_us_globalDisclaimer), shadowOf(disclaimer).getMessage());
        // Only the disclaimer's neutral button goes on to dial the chosen country's number.
        disclaimer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("tel:00-800-5550-0100", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void loggedInTheOrganisationIsOfferedAndItsNumberDialled() throws Exception {
        server.content.registerToken("home-token", AccountRoutes.USER_NAME, "Northwind Traders", "1-800-555-0101", "101");
        logIn("home-token");
        MyEAPTestActivity home = openHome();
        // The login popup is hidden once a token is stored.
        assertEquals(View.GONE, home.findViewById(R.id.login_popup).getVisibility());
        chooseNumber(home, 3);
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        assertTrue(callButton(home).contains("Northwind Traders"));
        assertEquals("tel:1-800-555-0101", call(home).getDataString());
        // Dialling leaves home's content as DefaultActivity.
        assertTrue(content(home) instanceof DefaultActivity);
    }
}
