/*
 * Drives the online booking flow screen by screen under Robolectric against the stub server from
 * the shared test base. Each screen is built from the intent the previous screen started, so
 * extras carry over the way they would on a device. The helpers chain together: organisationSearch
 * reaches the search screen, personalInformation picks organisation, service, issue and modality,
 * fillPersonalInformation enters valid details, and form answers both survey screens and returns
 * whichever form the server picked. The tests check screen types, alert texts and what the stub
 * server recorded, and start from a reset session, user cache, booking singleton and dialog
 * record.
 */
package com.belnerix.morneau.onlinetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.OnlineToolsSplashActivity;
import com.belnerix.morneau.activity.OnlineToolsStep10AddressActivity;
import com.belnerix.morneau.activity.OnlineToolsStep10Online;
import com.belnerix.morneau.activity.OnlineToolsStep10Telephone;
import com.belnerix.morneau.activity.OnlineToolsStep11Address;
import com.belnerix.morneau.activity.OnlineToolsStep11Online;
import com.belnerix.morneau.activity.OnlineToolsStep11Telephone;
import com.belnerix.morneau.activity.OnlineToolsStep1Activity;
import com.belnerix.morneau.activity.OnlineToolsStep2Activity;
import com.belnerix.morneau.activity.OnlineToolsStep3Activity;
import com.belnerix.morneau.activity.OnlineToolsStep4Activity;
import com.belnerix.morneau.activity.OnlineToolsStep7Activity;
import com.belnerix.morneau.activity.OnlineToolsStep8Activity;
import com.belnerix.morneau.activity.OnlineToolsStep9Activity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.SelectItem;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.UserCache;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.OnlineToolsRoutes;
import com.belnerix.morneau.testing.AppTestBase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** Online tools booking (F1 to F6): from home's book-a-service button to each confirmation. */
public class OnlineToolsTest extends AppTestBase {
    /**
     * Row containers of the telephone form's three call-back windows, in order. Index i pairs with
     * starts[i], ends[i] and types[i] in the telephone test.
     */
    private static final int[] CALLBACK_ROWS = {R.id.online_tools_step10_callback1,
            R.id.online_tools_step10_callback2, R.id.online_tools_step10_callback3};

    @Before
    public void freshBooking() {
        SessionStore.getInstance().removeToken(context);
        UserCache.delete(context);
        OnlineAccessUser.getInstanceNew();
        // Forgets dialogs from earlier tests, so dialog() and settle() see only dialogs shown by
        // this test.
        ShadowDialog.reset();
    }

    @After
    public void fakeSpinnerSelection() {
        // The telephone test sets this property partway through. Clearing it in @After gives every
        // other test Robolectric's default spinner behaviour, even when that test fails before its
        // end.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---------------------------------------------------------------- helpers

    private Activity next(Activity from) {
        // Builds the screen the previous one started. It resolves the component class by name and
        // sets it up with the same intent, so the new screen gets the previous screen's extras.
        Intent intent = waitForNextStarted(from);
        try {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so without the exclusion a loading spinner would
        // count as an alert. Returns null when the latest dialog is not a showing alert, which
        // tests use to assert that no alert is up.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    /** Waits for an alert, closes it and returns its message. */
    private String alert(String what) {
        // dialog() is called again after the wait because the wait only tells that an alert
        // exists. The dismiss call below needs that alert to be non-null.
        waitFor(what, () -> dialog() != null);
        AlertDialog alert = dialog();
        alert.dismiss();
        // Lets dismissal listeners run before the test goes on. The shadow still holds the message
        // after dismissal.
        idle();
        return String.valueOf(shadowOf(alert).getMessage());
    }

    /** Waits until no progress dialog shows: the reply has been handled. */
    private void settle() {
        // Also holds when no dialog has ever been shown, because instanceof is false for null. In
        // that case settle returns at once.
        waitFor("the reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    private void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs work posted by the click handler before the caller asserts anything.
        idle();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static View root(Activity screen) {
        // The decor view spans the whole window, so type() and select() can find any field on the
        // screen.
        return screen.getWindow().getDecorView();
    }

    /** Taps the row of a service, issue or modality list that holds the key. */
    private Activity pick(Activity screen, String key) {
        // The service, issue and modality screens share this list id. Rows are matched by key, not
        // position, so the order of the server's list does not matter.
        ListView list = (ListView) screen.findViewById(R.id.online_access_step_4_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((OnlineToolsListData) list.getItemAtPosition(i)).getKey())) {
                // No row view is passed. The position serves as both position and id.
                list.performItemClick(null, i, i);
                return next(screen);
            }
        }
        // Fails the test when no row holds the key, rather than tapping the wrong row.
        throw new AssertionError("no " + key);
    }

    /** Home, book a service, splash, disclaimer: the organisation search. */
    private Activity organisationSearch() {
        storeGeneralRow();
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class,
                new Intent(context, MyEAPTestActivity.class).putExtra("data", new GeneralData())).setup().get();
        idle();
        home.findViewById(R.id.bookAServiceButton).performClick();
        Activity splash = next(home);
        assertTrue(splash instanceof OnlineToolsSplashActivity);
        press(splash, R.id.screen_ecounselling_register_continue);
        Activity disclaimer = next(splash);
        assertTrue(disclaimer instanceof OnlineToolsStep2Activity);
        // The disclaimer must show some text before Next is pressed.
        assertTrue(((TextView) disclaimer.findViewById(R.id.screen_online_tools_step2_disclaimer_txt)).length() > 0);
        press(disclaimer, R.id.online_tools_next_btm);
        Activity search = next(disclaimer);
        assertTrue(search instanceof OnlineToolsStep3Activity);
        return search;
    }

    /**
     * The search screen opens with a risk question. The negative button lets the search go on,
     * while three positive answers send the user home (see the cancel test).
     */
    private void answerRiskQuestion(String expected) {
        AlertDialog question = dialog();
        assertEquals(expected, String.valueOf(shadowOf(question).getMessage()));
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private Activity personalInformation(String organisation, String service, String issue, String modality) {
        Activity search = organisationSearch();
        answerRiskQuestion(context.getString(R.string.screen_reg_step5_question1));
        type(root(search), R.id.online_access_step3_search, organisation);
        press(search, R.id.online_access_search_icon);
        ListView organisations = (ListView) search.findViewById(R.id.online_access_step3_list);
        // The organisation list gets its adapter only when the search reply has been handled.
        waitFor("the organisations found", () -> organisations.getAdapter() != null);
        organisations.performItemClick(null, 0, 0);
        // The innermost pick chooses the service, then the issue, then the modality, which leaves
        // the sub-issue screen.
        Activity issues = pick(pick(pick(next(search), service), issue), modality);
        ((UITableView) issues.findViewById(R.id.online_access_step_7_list)).getChildAt(0).performClick();
        return next(issues);
    }

    private void fillPersonalInformation(Activity personal) {
        View root = root(personal);
        type(root, R.id.online_tools_location, "Toronto");
        type(root, R.id.online_tools_firstName, "Jordan");
        type(root, R.id.online_tools_lastName, "Lee");
        type(root, R.id.online_tools_email, "jordan.lee@example.com");
        ((DatePicker) root.findViewById(R.id.online_tools_dateOfBirth)).updateDate(1985, 4, 20);
        select(root, R.id.online_tools_eligibility, "EMPLOYEE");
        select(root, R.id.online_tools_requestType, "1");
        select(root, R.id.online_tools_gender, "F");
        select(root, R.id.online_tools_language, "en");
        select(root, R.id.online_tools_preferred_method_contact, "email");
        // A branch spinner with one entry offers nothing to pick. The no-branches test shows such
        // a booking is sent without a BranchId.
        if (((Spinner) root.findViewById(R.id.online_tools_branch)).getCount() > 1) {
            select(root, R.id.online_tools_branch, "1");
        }
        // Every phone row uses the same field ids, so fields are looked up inside the first row's
        // container to reach that row's fields.
        View phone = root.findViewById(R.id.online_tools_telphone0);
        select(phone, R.id.online_tools_phoneType, "HOME");
        type(phone, R.id.online_tools_telephone, "4165550123");
    }

    /** Answers every question of the survey screen. */
    private void answerSurvey(Activity survey) {
        // Children without an answer spinner are skipped.
        ViewGroup questions = (ViewGroup) survey.findViewById(R.id.screen_online_tools_step9_ll);
        for (int i = 0; i < questions.getChildCount(); i++) {
            Spinner answer = (Spinner) questions.getChildAt(i).findViewById(R.id.online_tools_question_answer);
            if (answer != null) {
                // Position 1 counts as an answer. With the spinner left at position 0, Next raises
                // the complete-all-questions alert, as the main test shows.
                answer.setSelection(1);
            }
        }
        idle();
    }

    /** Goes the whole way with valid answers to the form the server picks. */
    private Activity form(String service, String issue, String modality) {
        // A search for "Acme" returns two organisations, and this takes the first.
        Activity personal = personalInformation("Acme Logistics", service, issue, modality);
        fillPersonalInformation(personal);
        press(personal, R.id.online_tools_next_btm);
        Activity survey = next(personal);
        // The flow has two survey screens before the form, as the main test checks.
        for (int set = 0; set < 2; set++) {
            answerSurvey(survey);
            press(survey, R.id.online_tools_next_btm);
            survey = next(survey);
        }
        // Returns the screen after the second survey. Its type depends on the modality: address,
        // online or telephone.
        return survey;
    }

    private void doneLeavesHome(Activity confirmation) {
        press(confirmation, R.id.online_tools_next_btm);
        // Read straight after press with no wait, so Done must start home within the click.
        Intent home = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MyEAPTestActivity.class.getName(), home.getComponent().getClassName());
        // Defaults to 0, so a missing tab extra fails the check.
        assertEquals(2, home.getIntExtra("tab", 0));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void bookingFromHomeAsksEachStepAndReachesTheFormTheServerPicks() throws Exception {
        Activity search = organisationSearch();
        // The splash and disclaimer path has already posted VerifyCountry, and its body must name
        // Canada.
        assertTrue(server.received("/OnlineService/VerifyCountry").get(0).body.contains("Canada"));
        answerRiskQuestion(context.getString(R.string.screen_reg_step5_question1));

        type(root(search), R.id.online_access_step3_search, "Zenith");
        press(search, R.id.online_access_search_icon);
        settle();
        ListView organisations = (ListView) search.findViewById(R.id.online_access_step3_list);
        // A search with no match leaves the list without an adapter and shows no alert, so
        // settle() is needed to know the reply was handled.
        assertNull(organisations.getAdapter());
        assertNull(dialog());
        type(root(search), R.id.online_access_step3_search, "Acme");
        press(search, R.id.online_access_search_icon);
        waitFor("the organisations found", () -> organisations.getAdapter() != null);
        assertEquals(2, organisations.getCount());
        organisations.performItemClick(null, 0, 0);

        Activity services = next(search);
        assertTrue(services instanceof OnlineToolsStep4Activity);
        ListView list = (ListView) services.findViewById(R.id.online_access_step_4_list);
        assertEquals(3, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Every service row carries an image.
            assertNotNull(((OnlineToolsListData) list.getItemAtPosition(i)).getImage());
        }
        Activity financialIssues = pick(services, "FINANCIAL");
        ListView issueList = (ListView) financialIssues.findViewById(R.id.online_access_step_4_list);
        // Builds row 0 and then reuses the same row view for row 1. This checks that a recycled
        // row drops the first item's picture.
        View row = issueList.getAdapter().getView(0, null, issueList);
        TextView learnMore = (TextView) row.findViewById(R.id.row_layout_online_tools_learn_more);
        assertEquals(View.VISIBLE, learnMore.getVisibility());
        assertEquals("Learn more", learnMore.getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.row_layout_online_tools_image);
        assertNotNull(image.getDrawable());
        issueList.getAdapter().getView(1, row, issueList);
        assertNull(image.getDrawable());
        // DEBT, then PACKAGE, leads to the sub-issue screen.
        Activity issues = pick(pick(financialIssues, "DEBT"), "PACKAGE");
        assertTrue(issues instanceof OnlineToolsStep7Activity);
        UITableView subIssues = (UITableView) issues.findViewById(R.id.online_access_step_7_list);
        assertEquals(2, subIssues.getChildCount());
        subIssues.getChildAt(1).performClick();
        // The intent is kept so the personal-information screen can be rebuilt later to check
        // which choices were kept.
        Intent personalIntent = waitForNextStarted(issues);
        Activity personal = Robolectric.buildActivity(OnlineToolsStep8Activity.class, personalIntent).setup().get();
        // The second sub-issue row is the one recorded on the booking.
        assertEquals("DEBT_BUDGET", server.onlineTools.latest().subIssue);
        // Opening the personal-information screen makes no GetPersonalInformation request.
        assertTrue(server.received("/OnlineService/GetPersonalInformation").isEmpty());

        press(personal, R.id.online_tools_next_btm);
        // Next with every field empty is stopped on the device with the required-field alert.
        assertEquals(context.getString(R.string.screen_reg_requiredField), alert("the required-field alert"));
        fillPersonalInformation(personal);
        LinearLayout phones = (LinearLayout) personal.findViewById(R.id.online_tools_telephone_list);
        int rows = phones.getChildCount();
        // Adding a phone row and deleting it brings the count back to where it started.
        press(personal, R.id.online_tools_telephone_add);
        assertEquals(rows + 1, phones.getChildCount());
        press(personal, R.id.online_tools_telephone_delete);
        assertEquals(rows, phones.getChildCount());
        // A five-digit number passes the local checks, so the rejection comes from the server's
        // reply.
        type(root(personal), R.id.online_tools_telephone, "12345");
        press(personal, R.id.online_tools_next_btm);
        assertEquals("Telephone 1: a valid number is required.", alert("the server's errors"));
        type(root(personal), R.id.online_tools_telephone, "4165550123");
        ((RadioButton) personal.findViewById(R.id.online_tools_leave_message_yes)).setChecked(true);
        ((RadioButton) personal.findViewById(R.id.online_tools_email_consent_yes)).setChecked(true);
        press(personal, R.id.online_tools_next_btm);
        Activity survey = next(personal);
        assertTrue(survey instanceof OnlineToolsStep9Activity);
        // Two submissions are recorded: the one the server rejected and the one it accepted.
        assertEquals(2, server.received("/OnlineService/SubmitPersonalInformation").size());

        // Rebuilding from the same intent shows that both radio choices were kept.
        Activity again = Robolectric.buildActivity(OnlineToolsStep8Activity.class, personalIntent).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.online_tools_leave_message_yes)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.online_tools_email_consent_yes)).isChecked());

        press(survey, R.id.online_tools_next_btm);
        // An unanswered survey shows the alert and posts nothing.
        assertEquals(context.getString(R.string.online_access_CompleteALLSurveyQuestion), alert("the survey alert"));
        assertTrue(server.received("/OnlineService/PostSurveyQuestions").isEmpty());
        answerSurvey(survey);
        press(survey, R.id.online_tools_next_btm);
        Activity second = next(survey);
        assertTrue(second instanceof OnlineToolsStep9Activity);
        answerSurvey(second);
        press(second, R.id.online_tools_next_btm);
        Activity form = next(second);
        assertTrue(form instanceof OnlineToolsStep10AddressActivity);
        assertEquals(14, ((Spinner) form.findViewById(R.id.online_access_step10_province)).getCount());
        // The booking now holds two survey answers.
        assertEquals(2, server.onlineTools.latest().surveyAnswers.size());

        // Points the app at a loopback port where nothing listens, so the next submission cannot
        // connect.
        System.setProperty("morneau.server", "http://127.0.0.1:1");
        fillPersonalInformation(again);
        press(again, R.id.online_tools_next_btm);
        settle();
        int alerts = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            alerts += shown.isShowing() && !(shown instanceof ProgressDialog) ? 1 : 0;
        }
        // Counts showing alerts other than progress dialogs. A failed connection must raise
        // exactly one.
        assertEquals(1, alerts);
        assertEquals(context.getString(R.string.general_msg_connecting_to_server_processing_error), alert("the connection alert"));
    }

    @Test
    public void organisationWithoutBranchesBooksWithoutChoosingOne() {
        Activity personal = personalInformation("Northwind", "COUNSELLING", "STRESS", "TELEPHONE");
        // Northwind has no branches, so the branch spinner holds a single entry.
        assertEquals(1, ((Spinner) personal.findViewById(R.id.online_tools_branch)).getCount());
        fillPersonalInformation(personal);
        press(personal, R.id.online_tools_next_btm);
        assertTrue(next(personal) instanceof OnlineToolsStep9Activity);
        // fillPersonalInformation skipped the branch, and no BranchId key reaches the server.
        assertFalse(server.onlineTools.latest().personalInformation.has("BranchId"));
    }

    @Test
    public void addressFormSavesAndConfirmsTheValuesEntered() {
        Activity form = form("FINANCIAL", "DEBT", "PACKAGE");
        View root = root(form);
        type(root, R.id.online_tools_step10_address, "1 King St W");
        type(root, R.id.online_tools_step10_city, "Toronto");
        type(root, R.id.online_tools_step10_country, "Canada");
        type(root, R.id.online_tools_step10_postalcode, "M5H 1A1");
        press(form, R.id.online_tools_step10_package_yes);
        press(form, R.id.online_tools_next_btm);
        // With the province still unselected, the form is stopped before anything is saved.
        assertEquals(context.getString(R.string.online_access_province_mandatory), alert("the province alert"));
        select(root, R.id.online_access_step10_province, "ON");
        press(form, R.id.online_tools_next_btm);
        Activity done = next(form);
        assertTrue(done instanceof OnlineToolsStep11Address);
        assertEquals("Please confirm your request for Financial advice",
                ((TextView) done.findViewById(R.id.online_access_confirm_address_header)).getText().toString());
        // The province is chosen by code "ON", and the confirmation shows its name.
        assertEquals("Ontario", ((TextView) done.findViewById(R.id.online_tools_confirm_province)).getText().toString());
        assertEquals("M5H 1A1", ((TextView) done.findViewById(R.id.online_tools_confirm_potal_code)).getText().toString());
        assertEquals(context.getString(R.string.yes), ((TextView) done.findViewById(R.id.online_tools_confirm_leave_package)).getText().toString());
        OnlineToolsRoutes.Booking booking = server.onlineTools.saved.get(0);
        // The yes button is saved as "Y".
        assertEquals("Y", booking.form.optString("LeavePackage"));
        doneLeavesHome(done);
    }

    @Test
    public void onlineToolsFormShowsTheServersErrorsThenConfirms() {
        Activity form = form("COUNSELLING", "STRESS", "ONLINE");
        assertTrue(form instanceof OnlineToolsStep10Online);
        EditText email = (EditText) form.findViewById(R.id.online_tools_step10_online_email);
        // The online form comes pre-filled with the email entered on the personal-information
        // screen.
        assertEquals("jordan.lee@example.com", email.getText().toString());
        email.setText("jordan.lee");
        press(form, R.id.online_tools_next_btm);
        // "jordan.lee" is rejected by the server, and its message is shown as the alert.
        assertEquals("A valid e-mail address is required.", alert("the server's error"));
        email.setText("jordan@example.org");
        press(form, R.id.online_tools_next_btm);
        Activity done = next(form);
        assertTrue(done instanceof OnlineToolsStep11Online);
        assertEquals("jordan@example.org", ((TextView) done.findViewById(R.id.online_tools_confirm_email)).getText().toString());
        // English, chosen as "en" on the personal-information screen, carries through to the
        // confirmation.
        assertEquals(context.getString(R.string.online_access_preferred_english),
                ((TextView) done.findViewById(R.id.online_tools_confirm_preferred_language)).getText().toString());
        assertEquals("onlinetools", server.onlineTools.saved.get(0).formType);
        doneLeavesHome(done);
    }

    @Test
    public void telephoneCallBackOffersTheServersWindowsAndRefusesPastDates() throws Exception {
        Activity form = form("COUNSELLING", "STRESS", "TELEPHONE");
        assertTrue(form instanceof OnlineToolsStep10Telephone);
        View root = root(form);
        type(root, R.id.online_tools_step10_city, "Toronto");
        select(root, R.id.online_access_step10_province, "ON");
        type(root, R.id.online_tools_step10_postalcode, "M5H 2N2");
        // The call-back rows show only once the server's windows have arrived.
        waitFor("the call-back windows", () -> form.findViewById(R.id.callback_layout).getVisibility() == View.VISIBLE);
        // Robolectric's spinner calls its listener at once with no item view; the app's listener
        // reads the view, as the platform gives it after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        String[] starts = {"9:00 AM", "12:00 PM", "3:00 PM"};
        String[] ends = {"12:00 PM", "3:00 PM", "6:00 PM"};
        String[] types = {"HOME", "CELL", "WORK"};
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps every call-back date in the future.
        day.add(Calendar.DAY_OF_MONTH, 2);
        for (int i = 0; i < 3; i++) {
            View row = form.findViewById(CALLBACK_ROWS[i]);
            Spinner start = (Spinner) row.findViewById(R.id.online_access_startTime);
            // Four entries: position 0 and the three windows. setSelection(i + 1) picks window i.
            assertEquals(4, start.getCount());
            start.setSelection(i + 1);
            // Advances the main looper so the real spinner selection can reach the app's listener,
            // which fills in the end time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals(starts[i], ((SelectItem) start.getSelectedItem()).getValue());
            assertEquals(ends[i], ((EditText) row.findViewById(R.id.online_tools_endTime)).getText().toString());
            select(row, R.id.online_tools_phoneType, types[i]);
            // Gives each row its own number, 4165550100 to 4165550102.
            type(row, R.id.online_tools_telephone, "416555010" + i);
            ((DatePicker) row.findViewById(R.id.online_tools_callback_date)).updateDate(
                    day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        DatePicker first = (DatePicker) form.findViewById(CALLBACK_ROWS[0]).findViewById(R.id.online_tools_callback_date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Moves only the first row to yesterday. A single past date is enough to stop the form
        // before PostCallBack is sent.
        first.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        press(form, R.id.online_tools_next_btm);
        assertEquals(context.getString(R.string.callback_date_past), alert("the past-date alert"));
        assertTrue(server.received("/OnlineService/PostCallBack").isEmpty());
        // Restores the first row to two days ahead so the next press goes through.
        first.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(form, R.id.online_tools_next_btm);

        Activity done = next(form);
        assertTrue(done instanceof OnlineToolsStep11Telephone);
        for (int i = 0; i < 3; i++) {
            View row = done.findViewById(new int[] {R.id.online_tools_step11_callback1,
                    R.id.online_tools_step11_callback2, R.id.online_tools_step11_callback3}[i]);
            assertEquals(starts[i], ((TextView) row.findViewById(R.id.online_tools_confirm_start_time)).getText().toString());
            assertEquals(ends[i], ((TextView) row.findViewById(R.id.online_tools_confirm_end_time)).getText().toString());
            assertEquals("416555010" + i, ((TextView) row.findViewById(R.id.online_tools_confirm_phone_number)).getText().toString());
        }
        // All three windows reach the saved form.
        JSONArray windows = server.onlineTools.saved.get(0).form.getJSONArray("CallbackWindows");
        assertEquals(3, windows.length());
        doneLeavesHome(done);
    }

    @Test
    public void cancelConfirmedAndRiskOfHarmLeaveToHome() {
        Activity disclaimer = Robolectric.buildActivity(OnlineToolsStep2Activity.class).setup().get();
        press(disclaimer, R.id.online_tools_cancel_btm);
        // The negative button on the cancel question keeps the user on the disclaimer.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        press(disclaimer, R.id.online_tools_cancel_btm);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent home = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(MyEAPTestActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP, so the screens above home are dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Activity search = Robolectric.buildActivity(OnlineToolsStep3Activity.class).setup().get();
        // Built directly, the search screen asks its risk questions. Answering all three
        // positively sends the user home.
        for (int answer = 0; answer < 3; answer++) {
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(MyEAPTestActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationStepVerifiesTheCountryBeforeTheDisclaimer() {
        Activity location = Robolectric.buildActivity(OnlineToolsStep1Activity.class).setup().get();
        // An empty location makes no VerifyCountry request.
        press(location, R.id.online_tools_next_btm);
        assertTrue(server.received("/OnlineService/VerifyCountry").isEmpty());
        type(root(location), R.id.online_tools_step1_country, "Paris");
        press(location, R.id.online_tools_next_btm);
        // A place outside Canada shows the not-in-Canada alert.
        assertEquals(context.getString(R.string.online_access_NotInCanada), alert("the not-in-Canada alert"));
        type(root(location), R.id.online_tools_step1_country, "Toronto");
        press(location, R.id.online_tools_next_btm);
        assertTrue(next(location) instanceof OnlineToolsStep2Activity);
        // An accepted location is kept in the user cache.
        assertEquals("Toronto", UserCache.getInstance(context).getLocation());
    }
}
