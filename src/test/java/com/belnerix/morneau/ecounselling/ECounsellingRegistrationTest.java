/*
 * Walks e-counselling registration screen by screen under Robolectric against a scripted server.
 * After each click, next(...) returns the screen it started, and the assertions check that
 * screen's type and what the server stored. The online-tools path runs through
 * registrationAccessScreen and ends with a login that reads the new user's mailbox through
 * MailBoxStore. The register.asp path runs steps 1 to 7 and checks the posted form fields.
 * fillAccount fills the account fields on both paths, and server.ecounselling.user(...) exposes
 * the stored user, whose details, stage and messages are compared after each step.
 */
package com.belnerix.morneau.ecounselling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.activity.ECounsellingLoginActivity;
import com.belnerix.morneau.activity.ECounsellingRegistrationDisclaimer;
import com.belnerix.morneau.activity.ECounsellingRegistrationSpash;
import com.belnerix.morneau.activity.ECounsellingRegistrationStep1;
import com.belnerix.morneau.activity.ECounsellingRegistrationStep3OnlineAccess;
import com.belnerix.morneau.activity.ECounsellingRegistrationStep4;
import com.belnerix.morneau.activity.ECounsellingRegistrationStep7;
import com.belnerix.morneau.activity.ECounsellingRegistrationUserGuide;
import com.belnerix.morneau.activity.MessagesActivity;
import com.belnerix.morneau.activity.OnlineToolsStep11EC;
import com.belnerix.morneau.activity.OnlineToolsStep12EC;
import com.belnerix.morneau.activity.OnlineToolsStep3Activity;
import com.belnerix.morneau.activity.OnlineToolsStep7Activity;
import com.belnerix.morneau.activity.OnlineToolsStep8Activity;
import com.belnerix.morneau.data.Message;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.ECounsellingRoutes;
import com.belnerix.morneau.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.com.dina.ui.widget.UITableView;

/**
 * E-counselling registration against the stand-in server: through the online-tools flow (E6),
 * through the register.asp form steps (E7), and the user guide (E8).
 */
public class ECounsellingRegistrationTest extends ECounsellingTestBase {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills the seven account fields with a fixed password, security question position 2 and a
     * matching email pair; that position later appears on the server as SelectedQuestionId "2".
     */
    private static void fillAccount(Activity screen, String login, String email) {
        type(screen, R.id.reg_step3_username, login);
        type(screen, R.id.reg_step3_password, "Secret123");
        type(screen, R.id.reg_step3_passwordAgain, "Secret123");
        ((Spinner) screen.findViewById(R.id.reg_step3_securityQuestion)).setSelection(2);
        type(screen, R.id.reg_step3_Answer, "Blue");
        type(screen, R.id.reg_step3_emailAddress, email);
        type(screen, R.id.reg_step3_emailAddressConfirm, email);
    }

    /**
     * Goes from the splash through the disclaimer and organisation search to the online-access
     * screen, checking each screen's type on the way. It returns that screen with only the names
     * typed, so callers add or break the account fields themselves.
     */
    private Activity registrationAccessScreen() {
        Activity splash = Robolectric.buildActivity(ECounsellingRegistrationSpash.class).setup().get();
        splash.findViewById(R.id.screen_ecounselling_register_continue).performClick();
        Activity disclaimer = next(splash);
        assertTrue(disclaimer instanceof ECounsellingRegistrationDisclaimer);
        assertEquals(context.getString(R.string.online_access_ec_disclaimer),
                ((TextView) disclaimer.findViewById(R.id.screen_online_tools_step2_disclaimer_txt)).getText().toString());
        disclaimer.findViewById(R.id.online_tools_next_btm).performClick();
        Activity search = next(disclaimer);
        assertTrue(search instanceof OnlineToolsStep3Activity);
        type(search, R.id.online_access_step3_search, "Northwind");
        search.findViewById(R.id.online_access_search_icon).performClick();
        final ListView organisations = search.findViewById(R.id.online_access_step3_list);
        // The search answers in the background, and the adapter being set marks the arrival of
        // results.
        waitFor("the organisations found", () -> organisations.getAdapter() != null);
        // The search request flags e-counselling with isEC true in its JSON body.
        assertTrue(server.received("/OnlineService/SearchOrganization").get(0).body.contains("\"isEC\":true"));
        shadowOf(organisations).performItemClick(0);
        Activity access = next(search);
        assertTrue(access instanceof ECounsellingRegistrationStep3OnlineAccess);
        type(access, R.id.reg_step3_first_name, "Jordan");
        type(access, R.id.reg_step3_last_name, "Lee");
        return access;
    }

    @Test
    public void onlineRegistrationMakesAUserWhoFindsTheFirstMessageInTheMailBox() throws Exception {
        Activity access = registrationAccessScreen();
        fillAccount(access, "jordan.lee", "jordan.lee@example.com");
        // Pressing next saves the user on the server before the issues screen opens, so the stored
        // details can be read right away.
        access.findViewById(R.id.reg_step3_next_btm).performClick();
        Activity issues = next(access);
        assertTrue(issues instanceof OnlineToolsStep7Activity);
        ECounsellingRoutes.ECounsellingUser user = server.ecounselling.user("jordan.lee");
        assertEquals("102", user.details.get("OrgId"));
        assertEquals("2", user.details.get("SelectedQuestionId"));

        ((UITableView) issues.findViewById(R.id.online_access_step_7_list)).getChildAt(0).performClick();
        Activity personal = next(issues);
        assertTrue(personal instanceof OnlineToolsStep8Activity);
        type(personal, R.id.online_tools_location, "Toronto");
        select(personal.getWindow().getDecorView(), R.id.online_tools_eligibility, "EMPLOYEE");
        select(personal.getWindow().getDecorView(), R.id.online_tools_requestType, "1");
        select(personal.getWindow().getDecorView(), R.id.online_tools_gender, "F");
        select(personal.getWindow().getDecorView(), R.id.online_tools_language, "en");
        select(personal.getWindow().getDecorView(), R.id.online_tools_preferred_method_contact, "email");
        ((DatePicker) personal.findViewById(R.id.online_tools_dateOfBirth)).updateDate(1985, 4, 20);
        // The phone row is its own view, so its type and number fields are looked up inside it.
        View phone = personal.findViewById(R.id.online_tools_telphone0);
        select(phone, R.id.online_tools_phoneType, "HOME");
        ((EditText) phone.findViewById(R.id.online_tools_telephone)).setText("4165550123");
        personal.findViewById(R.id.online_tools_next_btm).performClick();
        Activity confirm = next(personal);
        assertTrue(confirm instanceof OnlineToolsStep11EC);

        confirm.findViewById(R.id.online_tools_next_btm).performClick();
        Activity assessment = next(confirm);
        assertTrue(assessment instanceof OnlineToolsStep12EC);
        type(assessment, R.id.online_tools_step12_firstMsg, "I feel stressed at work.");
        // Each row holds a question's radio group, the radio button to check and the follow-up
        // field to fill, so all five questions get the same answer and text.
        int[][] answers = {{R.id.reg_step6_question3_RG, R.id.reg_step6_question3_RB_1, R.id.reg_step6_question3Yes},
                {R.id.reg_step6_question2_RG, R.id.reg_step6_question2_RB_1, R.id.reg_step6_question2Yes},
                {R.id.reg_step6_question6_RG, R.id.reg_step6_question6_RB_1, R.id.reg_step6_question6Yes},
                {R.id.reg_step6_question4_RG, R.id.reg_step6_question4_RB_1, R.id.reg_step6_question4Yes},
                {R.id.reg_step6_question5_RG, R.id.reg_step6_question5_RB_1, R.id.reg_step6_question5Yes}};
        for (int[] answer : answers) {
            ((RadioGroup) assessment.findViewById(answer[0])).check(answer[1]);
            type(assessment, answer[2], "For a month now");
        }
        assessment.findViewById(R.id.online_tools_next_btm).performClick();
        Activity done = next(assessment);
        assertTrue(done instanceof ECounsellingRegistrationStep7);
        // Completing the assessment moves the user's case to OPEN on the server.
        assertEquals(ECounsellingRoutes.Stage.OPEN, user.stage);

        done.findViewById(R.id.reg_step7_next_btm).performClick();
        Activity login = next(done);
        assertTrue(login instanceof ECounsellingLoginActivity);
        type(login, R.id.e_counselling_login_username, "jordan.lee");
        type(login, R.id.e_counselling_login_password, "Secret123");
        // Logging in as the new user reads its mailbox, where the first message written during
        // registration sits above the welcome message.
        login.findViewById(R.id.e_counselling_login_btm).performClick();
        assertTrue(next(login) instanceof MessagesActivity);
        List<Message> messages = MailBoxStore.getInstance().getMailBox().getMessages();
        assertEquals("First message", messages.get(0).getSubject());
        assertEquals("I feel stressed at work.", messages.get(0).getBody());
        assertEquals(ECounsellingRoutes.WELCOME_SUBJECT, messages.get(1).getSubject());
    }

    @Test
    public void onlineAccessChecksItsNineFieldsAndTakenNames() {
        Activity access = registrationAccessScreen();
        fillAccount(access, "jordan.lee", "jordan.lee@example.com");
        // The screen needs nine fields, the first and last name plus the seven from fillAccount,
        // so emptying the last name must stop the save.
        type(access, R.id.reg_step3_last_name, "");
        access.findViewById(R.id.reg_step3_next_btm).performClick();
        assertEquals(context.getString(R.string.screen_reg_requiredField), waitForAlert("the required-field alert"));
        assertTrue(server.received(ECounsellingRoutes.SAVE_EC_USER).isEmpty());

        // Clears the alert so that the next wait sees the new one.
        noDialogs();
        type(access, R.id.reg_step3_last_name, "Lee");
        // Both the seeded username and this email are taken, and the alert gives the email line,
        // then a newline, then the username line.
        fillAccount(access, ECounsellingRoutes.EC_USER_NAME, "casey.morgan@example.com");
        access.findViewById(R.id.reg_step3_next_btm).performClick();
        assertEquals(context.getString(R.string.online_access_email_taken) + "\n" + context.getString(R.string.online_access_username_taken),
                waitForAlert("the taken-names alert"));
        assertNull(shadowOf(access).getNextStartedActivity());
    }

    @Test
    public void formRegistrationGoesThroughRegisterAspToStep7() {
        // The company name typed at step 1 is stored on the server lowercased as ec__org once step
        // 3 is saved.
        Activity step1 = Robolectric.buildActivity(ECounsellingRegistrationStep1.class).setup().get();
        type(step1, R.id.reg_step1_company_name, "Northwind Health Services");
        step1.findViewById(R.id.reg_step1_next_btm).performClick();
        Activity step2 = next(step1);
        ((CheckBox) step2.findViewById(R.id.reg_step2_agree_check_box)).setChecked(true);
        step2.findViewById(R.id.reg_step2_next_btm).performClick();
        Activity step3 = next(step2);
        fillAccount(step3, "sam.rivera", "sam.rivera@example.com");
        step3.findViewById(R.id.reg_step3_next_btm).performClick();
        Activity step4 = next(step3);
        assertTrue(step4 instanceof ECounsellingRegistrationStep4);
        ECounsellingRoutes.ECounsellingUser user = server.ecounselling.user("sam.rivera");
        assertEquals("northwind health services", user.details.get("ec__org"));

        type(step4, R.id.reg_step4_firstName, "Sam");
        type(step4, R.id.reg_step4_lastName, "Rivera");
        type(step4, R.id.reg_step4_telephoneBus, "4165550100");
        type(step4, R.id.reg_step4_telephoneHome, "4165550111");
        type(step4, R.id.reg_step4_addresStreet, "1 King St");
        type(step4, R.id.reg_step4_addresCity, "Toronto");
        type(step4, R.id.reg_step4_addresPostalCode, "M5H 1A1");
        type(step4, R.id.reg_step4_addresProvince, "ON");
        type(step4, R.id.reg_step4_addresCountry, "Canada");
        type(step4, R.id.reg_step4_emergencyInformationName, "Alex Rivera");
        type(step4, R.id.reg_step4_emergencyInformationTelephone, "4165550122");
        // Picks position 1 in each of these spinners; for gender, position 1 is sent as Male.
        for (int id : new int[] {R.id.reg_step4_gender, R.id.reg_step4_clientCategory, R.id.reg_step4_workStatus, R.id.reg_step4_yearsOfService}) {
            ((Spinner) step4.findViewById(id)).setSelection(1);
        }
        type(step4, R.id.reg_step4_occuption, "Analyst");
        type(step4, R.id.reg_step4_location, "Head office");
        ((DatePicker) step4.findViewById(R.id.reg_step3_dateOfBirth)).updateDate(1980, 0, 15);
        step4.findViewById(R.id.reg_step4_next_btm).performClick();
        Activity step5 = next(step4);
        // The home phone is split into a three-digit area code and the remaining seven digits, so
        // 4165550111 becomes 416 and 5550111.
        assertEquals("416", user.details.get("ec__telephone_home_ac"));
        assertEquals("5550111", user.details.get("ec__telephone_home"));
        assertEquals("Male", user.details.get("ec__gender"));
        assertEquals("1980", user.details.get("ec__dobYYYY"));

        ((RadioGroup) step5.findViewById(R.id.reg_step5_question1_RG)).check(R.id.reg_step5_question1_RB_2);
        ((RadioGroup) step5.findViewById(R.id.reg_step5_question2_RG)).check(R.id.reg_step5_question2_RB_2);
        type(step5, R.id.reg_step5_firstMsg, "I would like to talk about my workload.");
        ((RadioButton) step5.findViewById(R.id.reg_step5_notifyMsg_RB_1)).setChecked(true);
        step5.findViewById(R.id.reg_step5_next_btm).performClick();
        Activity step6 = next(step5);

        // Questions 4 and 6 are left unanswered; question 3's follow-up text is stored as ec__q3a.
        type(step6, R.id.reg_step6_question1, "Talk it through");
        type(step6, R.id.reg_step6_question2, "Less sleep");
        ((RadioGroup) step6.findViewById(R.id.reg_step6_question3_RG)).check(R.id.reg_step6_question3_RB_1);
        type(step6, R.id.reg_step6_question3Yes, "Most days");
        ((RadioGroup) step6.findViewById(R.id.reg_step6_question5_RG)).check(R.id.reg_step6_question5_RB_1);
        type(step6, R.id.reg_step6_question5Yes, "Shouting at home");
        step6.findViewById(R.id.reg_step6_next_btm).performClick();
        assertTrue(next(step6) instanceof ECounsellingRegistrationStep7);
        assertEquals(ECounsellingRoutes.Stage.OPEN, user.stage);
        assertEquals("Most days", user.details.get("ec__q3a"));
        // The first message typed at step 5 becomes the user's latest stored message.
        assertEquals("I would like to talk about my workload.", user.messages.get(user.messages.size() - 1).body);
    }

    @Test
    public void formRegistrationShowsTheErrorTheServerAnswers() {
        Activity step1 = Robolectric.buildActivity(ECounsellingRegistrationStep1.class).setup().get();
        type(step1, R.id.reg_step1_company_name, "Northwind");
        step1.findViewById(R.id.reg_step1_next_btm).performClick();
        Activity step2 = next(step1);
        // Pressing next without ticking the agree box raises the terms alert.
        step2.findViewById(R.id.reg_step2_next_btm).performClick();
        assertEquals(context.getString(R.string.screen_reg_step2_agreeToTerms), waitForAlert("the terms alert"));
        ((CheckBox) step2.findViewById(R.id.reg_step2_agree_check_box)).setChecked(true);
        step2.findViewById(R.id.reg_step2_next_btm).performClick();
        Activity step3 = next(step2);
        noDialogs();
        fillAccount(step3, ECounsellingRoutes.EC_USER_NAME, "someone@example.com");
        step3.findViewById(R.id.reg_step3_next_btm).performClick();
        // The server's error text is shown as it is; the step-3 post carries the action ec__STEP3
        // and no ec__case_id.
        assertEquals("The username " + ECounsellingRoutes.EC_USER_NAME + " is already taken.", waitForAlert("the server's error"));
        StubServer.Request post = server.received(ECounsellingRoutes.REGISTER_PAGE).get(0);
        assertEquals("ec__STEP3", post.params().get("action"));
        assertFalse(post.params().containsKey("ec__case_id"));
    }

    @Test
    public void userGuideOpensFromTheRegistrationScreens() {
        // Both step-3 variants open the user guide through the same button id.
        for (Class<? extends Activity> screen : new Class[] {ECounsellingRegistrationStep3OnlineAccess.class,
                com.belnerix.morneau.activity.ECounsellingRegistrationStep3.class}) {
            Activity registration = Robolectric.buildActivity(screen).setup().get();
            registration.findViewById(R.id.reg_step3_userGuide).performClick();
            assertTrue(next(registration) instanceof ECounsellingRegistrationUserGuide);
        }
    }
}
