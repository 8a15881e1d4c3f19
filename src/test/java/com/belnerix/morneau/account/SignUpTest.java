/*
 * Drives sign-up against the stub server: a name typed into the organisation search, a picked
 * result, the registration form, then a login with the new account. The helpers chain. search
 * opens the search screen through the Intent that drawerRow gives for position 3 of a home screen,
 * then submits a name. results waits for rows. fill types every registration field and presses
 * register. Tests check the screens and dialogs shown, and also what reached the server, such as
 * the organisation stored for the new user or the body of the select-organisation request.
 */
package com.belnerix.morneau.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.LoginActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.WHLOrgSearchActivity;
import com.belnerix.morneau.activity.WHLRegisterActivity;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;
import com.belnerix.morneau.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign-up (A9): organisation search, its expanded search, registration, then login. */
public class SignUpTest extends AccountTestBase {

    /**
     * Opens a fresh home screen each time, reaches the search screen from it and presses the
     * search icon, so the lookup has started by the time this returns.
     */
    private WHLOrgSearchActivity search(String name) {
        WHLOrgSearchActivity search = open(WHLOrgSearchActivity.class, drawerRow(home(), 3));
        type(search, R.id.online_access_step3_search, name);
        search.findViewById(R.id.online_access_search_icon).performClick();
        return search;
    }

    private ListView results(WHLOrgSearchActivity search) {
        final ListView list = (ListView) search.findViewById(R.id.online_access_step3_list);
        // Results arrive after the search call, so the wait needs an adapter holding at least one
        // row; the null check comes first because getCount on a missing adapter would throw.
        waitFor("the organisations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Each confirmation field gets the same value as its original, so only the rule a test aims at
     * can refuse the form: a taken user name, a weak password or a malformed email.
     */
    private void fill(WHLRegisterActivity register, String email, String password) {
        type(register, R.id.firstname, "Avery");
        type(register, R.id.lastname, "Lee");
        type(register, R.id.email, email);
        type(register, R.id.retype_email, email);
        type(register, R.id.password, password);
        type(register, R.id.retype_password, password);
        register.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void aNewUserFindsTheOrganisationRegistersAndLogsIn() throws Exception {
        WHLOrgSearchActivity search = search("northwind");
        ListView list = results(search);
        // The stub answers "northwind" with exactly two organisations; the first is Northwind
        // Traders, as the register screen shows next.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        WHLRegisterActivity register = open(WHLRegisterActivity.class, waitForNextStarted(search));
        // The search screen closes once it has handed over to registration, so Back does not
        // return to it.
        assertTrue(search.isFinishing());
        assertEquals("Northwind Traders", ((TextView) register.findViewById(R.id.organization)).getText().toString());

        fill(register, "avery.lee@example.com", "Evening77");
        final View result = register.findViewById(R.id.register_result_view);
        waitFor("the registration result", () -> result.getVisibility() == View.VISIBLE);
        // Checks the server side: the new user is linked to the seeded organisation id, not only
        // shown a success view.
        assertEquals(AccountRoutes.SEEDED_ORGANIZATION_ID, server.account.user("avery.lee@example.com").organization.id);

        register.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // submitLogin returns the screen used to log in; the Intent that screen starts next must
        // lead to home.
        Intent toHome = waitForNextStarted(submitLogin("avery.lee@example.com", "Evening77"));
        assertEquals(MyEAPTestActivity.class.getName(), toHome.getComponent().getClassName());
    }

    @Test
    public void aRefusedRegistrationSaysWhyAndClearsThePasswords() {
        // Opens registration directly with only the organisation name extra, skipping the search,
        // because each refusal below needs only the form.
        Intent intent = new Intent(context, WHLRegisterActivity.class).putExtra("organization_name", "Northwind Traders");
        ActivityController<WHLRegisterActivity> screen = Robolectric.buildActivity(WHLRegisterActivity.class, intent).setup();
        WHLRegisterActivity register = screen.get();
        fill(register, AccountRoutes.USER_NAME, "Evening77");
        assertEquals(context.getString(R.string.WHLREG_FAILED), waitForMessage());
        // After a refusal the password field is emptied, so the user must type it again.
        assertEquals("", ((EditText) register.findViewById(R.id.password)).getText().toString());
        pressOk();
        fill(register, "avery.lee@example.com", "weak");
        assertEquals(context.getString(R.string.WHLPasswordComplexity), waitForMessage());
        pressOk();
        // "avery.lee" has no domain part, which the register screen reports as an invalid post and
        // does not turn into a success view.
        fill(register, "avery.lee", "Evening77");
        assertEquals(context.getString(R.string.WHLREG_RESULT_INVALID_POST), waitForMessage());
        assertEquals(View.GONE, register.findViewById(R.id.register_result_view).getVisibility());
        pressOk();

        // A screen closed before the reply comes shows nothing more.
        fill(register, AccountRoutes.USER_NAME, "Evening77");
        // Destroys the screen while the request is still pending; drainTasks then runs the reply,
        // and no dialog may appear for the closed screen.
        screen.pause().stop().destroy();
        drainTasks();
        assertNull(dialog());
    }

    /** A global contract: expand, not on assignment, pick the country, select. */
    private WHLOrgSearchActivity expandToCountry(int country) {
        // Steps, in order: the first dialog's positive button asks for a wider search, the
        // negative answer to the international-assignment question means not on assignment, the
        // country is chosen by list position, and the first result is clicked.
        WHLOrgSearchActivity search = search("contoso");
        waitForMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.interantional_assignment), waitForMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the country list", () -> dialog() != null && dialog().getListView() != null);
        shadowOf(dialog()).clickOnItem(country);
        results(search).performItemClick(null, 0, 0);
        return search;
    }

    @Test
    public void anExpandedSearchPicksTheCountrysServiceArea() throws Exception {
        // Country position 1 is the United States, whose service area the stub gives as 920; both
        // reach the select request body.
        WHLOrgSearchActivity search = expandToCountry(1);
        Intent toRegister = waitForNextStarted(search);
        assertEquals("Contoso Global - United States", toRegister.getStringExtra("organization_name"));
        // The first request recorded on the select-organisation route is the one the click above
        // sent.
        StubServer.Request select = server.received(AccountRoutes.SELECT_ORGANIZATION).get(0);
        JSONObject sent = new JSONObject(select.body);
        assertEquals("US", sent.getString("CountryCode"));
        assertEquals(920, sent.getInt("ServiceAreaId"));
    }

    @Test
    public void aCountryServedElsewhereOffersTheProvidersSite() {
        // Country position 2 is served by its provider's own site, so a message offers that site
        // instead of registration.
        WHLOrgSearchActivity search = expandToCountry(2);
        assertEquals(context.getString(R.string.DedicatedGlobalSite), waitForMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent site = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site address is built on the stub server for country GB; the search screen closes
        // once the browser Intent is sent.
        assertEquals(server.url("/provider/GB/index.html"), site.getDataString());
        assertTrue(search.isFinishing());
    }
}
