/*
 * Exercises the e-counselling mail flow under Robolectric against a scripted portal, from the
 * disclaimer through login, the inbox, a single message and sending. Login verifies the user, and
 * the app then fills the MailBoxStore singleton that the inbox, message and composer screens all
 * read. Each test therefore starts with an empty MailBox and, where it needs mail, opens the inbox
 * first. Tests change portal state through server.ecounselling between steps and then check the
 * server's recorded requests to prove what was sent and what was not.
 */
package com.belnerix.morneau.ecounselling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.MailBoxStore;
import com.belnerix.morneau.activity.ECounsellingDisclaimerActivity;
import com.belnerix.morneau.activity.ECounsellingLoginActivity;
import com.belnerix.morneau.activity.ECounsellingRegistrationDisclaimer;
import com.belnerix.morneau.activity.ECounsellingRegistrationSpash;
import com.belnerix.morneau.activity.MessageActivity;
import com.belnerix.morneau.activity.MessageComposerActivity;
import com.belnerix.morneau.activity.MessagesActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.OnlineToolsStep12EC;
import com.belnerix.morneau.data.MailBox;
import com.belnerix.morneau.data.Message;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.ECounsellingRoutes;
import com.belnerix.morneau.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * E-counselling mail against the stand-in portal: the disclaimer (E1), login and its branches
 * (E2), the inbox (E3), one message (E4) and sending (E5).
 */
public class ECounsellingMailTest extends ECounsellingTestBase {

    /**
     * Replaces the shared mailbox so that messages loaded by an earlier test cannot satisfy this
     * test's checks.
     */
    @Before
    public void emptyMailBox() {
        MailBoxStore.getInstance().setMailBox(new MailBox());
    }

    /**
     * Types both fields and presses login without waiting, so the caller chooses whether to wait
     * for an alert or for the next screen.
     */
    private ECounsellingLoginActivity typeLogin(String user, String password) {
        ECounsellingLoginActivity login = Robolectric.buildActivity(ECounsellingLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.e_counselling_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.e_counselling_login_password)).setText(password);
        login.findViewById(R.id.e_counselling_login_btm).performClick();
        return login;
    }

    /** Logs in as the user and returns the inbox it opens. */
    private MessagesActivity openInbox(String user, String password) {
        // Login finishes in the background, so this waits for the started intent before building
        // the inbox from it.
        Intent next = waitForNextStarted(typeLogin(user, password));
        assertEquals(MessagesActivity.class.getName(), component(next));
        return Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
    }

    /**
     * Reads the shared mailbox at call time, so polling this method sees a later reload.
     */
    private static List<Message> messages() {
        return MailBoxStore.getInstance().getMailBox().getMessages();
    }

    /**
     * Builds a fresh row view through the adapter, with nothing to recycle, and reads one TextView
     * from it; this works whether or not the ListView has laid the row out.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void disclaimerOpensLoginAndRegistration() {
        Activity disclaimer = Robolectric.buildActivity(ECounsellingDisclaimerActivity.class).setup().get();
        // The first button leads to login and the second to registration.
        disclaimer.findViewById(R.id.e_counselling_disclaimer_btm1).performClick();
        assertEquals(ECounsellingLoginActivity.class.getName(), component(shadowOf(disclaimer).getNextStartedActivity()));
        disclaimer.findViewById(R.id.e_counselling_disclaimer_btm2).performClick();
        assertEquals(ECounsellingRegistrationSpash.class.getName(), component(shadowOf(disclaimer).getNextStartedActivity()));
    }

    @Test
    public void loginVerifiesThenReadsTheMailBoxIntoTheInbox() {
        openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        // One verify call comes before the portal login, whose form action is ec__LOGIN.
        assertEquals(1, server.received(ECounsellingRoutes.VERIFY_EC_USER).size());
        assertEquals("ec__LOGIN", server.received(ECounsellingRoutes.LOGIN_PAGE).get(0).params().get("action"));
        MailBox mailBox = MailBoxStore.getInstance().getMailBox();
        assertEquals(ECounsellingRoutes.NEW_MESSAGE_URL, mailBox.getNewMessageURL());
        ECounsellingRoutes.ECounsellingUser user = server.ecounselling.user(ECounsellingRoutes.EC_USER_NAME);
        assertEquals(user.caseId, mailBox.getCaseId());
        assertEquals(user.clientId, mailBox.getClientId());
        // The mailbox holds the seeded messages in seeded order, newest first, with sender, date
        // and body parsed.
        assertEquals(ECounsellingRoutes.SEEDED_SUBJECTS.length, messages().size());
        for (int i = 0; i < ECounsellingRoutes.SEEDED_SUBJECTS.length; i++) {
            assertEquals(ECounsellingRoutes.SEEDED_SUBJECTS[i], messages().get(i).getSubject());
        }
        Message newest = messages().get(0);
        assertEquals(ECounsellingRoutes.COUNSELLOR, newest.getFrom());
        assertEquals("03/06/2024 02:30 PM", newest.getDate());
        assertTrue(messages().get(2).getBody().startsWith("Hello Casey,\nThank you"));
    }

    @Test
    public void blankFieldsWarnAndSendNothing() {
        typeLogin(ECounsellingRoutes.EC_USER_NAME, "");
        // An empty password raises the required-field alert, and the server records no request for
        // "/".
        assertEquals(context.getString(R.string.screen_reg_requiredField), waitForAlert("the required-field alert"));
        assertTrue(server.received("/").isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedByThePortal() {
        typeLogin(ECounsellingRoutes.EC_USER_NAME, "wrong-password");
        assertEquals(context.getString(R.string.screen_e_counselling_login_username_password_wrong),
                waitForAlert("the wrong-credentials alert"));
        // The portal, not the app, refuses the password: the login page was posted exactly once.
        assertEquals(1, server.received(ECounsellingRoutes.LOGIN_PAGE).size());
    }

    @Test
    public void loginResultsOpenCaseResumeAndAccountError() {
        String login = ECounsellingRoutes.EC_USER_NAME;
        String password = ECounsellingRoutes.EC_PASSWORD;

        // A closed case makes login offer to open a new one; accepting starts the registration
        // disclaimer with openCase set to true.
        server.ecounselling.closeCase(login);
        ECounsellingLoginActivity noCase = typeLogin(login, password);
        assertEquals(context.getString(R.string.online_access_ECNoOpenCase), waitForAlert("the open-a-case question"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent register = waitForNextStarted(noCase);
        assertEquals(ECounsellingRegistrationDisclaimer.class.getName(), component(register));
        assertTrue(register.getBooleanExtra("openCase", false));

        // Verify result 4 leads to the assessment screen, while results 5 and 6 both give the
        // account error.
        server.ecounselling.setVerifyResult(login, 4);
        assertEquals(OnlineToolsStep12EC.class.getName(), component(waitForNextStarted(typeLogin(login, password))));

        for (int result : new int[] {5, 6}) {
            // Clears the recorded dialogs so the wait sees this round's alert rather than the
            // previous round's identical one.
            ShadowDialog.reset();
            server.ecounselling.setVerifyResult(login, result);
            typeLogin(login, password);
            assertEquals(context.getString(R.string.online_access_ec_account_error), waitForAlert("the account error"));
        }
        // None of these branches reaches the portal login page.
        assertTrue(server.received(ECounsellingRoutes.LOGIN_PAGE).isEmpty());
    }

    @Test
    public void inboxListsRefreshesAndLogsOut() {
        MessagesActivity inbox = openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        ListView list = inbox.findViewById(R.id.eap_services_sr_list);
        // The three seeded messages give three rows, with the newest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(ECounsellingRoutes.COUNSELLOR, row(list, 0, R.id.row_layout_inbox_from));
        assertEquals(ECounsellingRoutes.SEEDED_SUBJECTS[0], row(list, 0, R.id.row_layout_inbox_subject));
        assertEquals("03/06/2024 02:30 PM", row(list, 0, R.id.row_layout_inbox_date));
        assertTrue(row(list, 1, R.id.row_layout_inbox_body_preview).startsWith("I have not slept well"));

        // The counsellor answers while the inbox is open: refresh shows it on top.
        server.ecounselling.answer(ECounsellingRoutes.EC_USER_NAME, "Keep a diary", "Write down when you wake up.");
        // Refreshing rereads the mailbox, so the new answer becomes row 0 and the row count goes
        // from three to four.
        shadowOf(inbox).clickMenuItem(R.id.menu_e_counselling_inbox_refresh);
        waitFor("the refreshed list", () -> list.getAdapter().getCount() == 4);
        assertEquals("Keep a diary", row(list, 0, R.id.row_layout_inbox_subject));

        shadowOf(inbox).clickMenuItem(R.id.menu_e_counselling_inbox_logout);
        Intent home = waitForNextStarted(inbox);
        assertEquals(MyEAPTestActivity.class.getName(), component(home));
        // Logging out returns home with the tab extra set to 2.
        assertEquals(2, home.getIntExtra("tab", 0));
        // Login and refresh each read the member page, so index 2 is the third request, the
        // logoff.
        StubServer.Request logoff = server.received(ECounsellingRoutes.MEMBER_PAGE).get(2);
        assertEquals("ec__MEM_LOGOFF", logoff.params().get("action"));
    }

    @Test
    public void emptyMemberPageOnLoginAndRefreshIsAConnectionError() {
        String error = context.getString(R.string.general_msg_connecting_to_server_error);
        // An empty member page counts as a connection error both at login and on refresh.
        server.ecounselling.emptyMemberPage = true;
        typeLogin(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        assertEquals(error, waitForAlert("the login's connection error"));

        // Clears the login's alert so that the refresh's alert is the one waited for.
        noDialogs();
        server.ecounselling.emptyMemberPage = false;
        MessagesActivity inbox = openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        server.ecounselling.emptyMemberPage = true;
        shadowOf(inbox).clickMenuItem(R.id.menu_e_counselling_inbox_refresh);
        assertEquals(error, waitForAlert("the refresh's connection error"));
    }

    @Test
    public void messageShowsOneAndReplyOpensTheComposer() {
        MessagesActivity inbox = openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        ListView list = inbox.findViewById(R.id.eap_services_sr_list);
        // The clicked position travels as an int extra, and the message screen uses it to show the
        // second seeded message.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals(ECounsellingRoutes.SEEDED_SUBJECTS[1], ((TextView) message.findViewById(R.id.e_counselling_message_subject)).getText().toString());
        assertEquals("Casey Morgan", ((TextView) message.findViewById(R.id.e_counselling_message_from)).getText().toString());
        assertEquals("03/05/2024 10:15 PM", ((TextView) message.findViewById(R.id.e_counselling_message_date)).getText().toString());
        assertTrue(((TextView) message.findViewById(R.id.e_counselling_message_body)).getText().toString().startsWith("I have not slept"));
        // Reply passes the same position on to the composer.
        message.findViewById(R.id.e_counselling_message_btm_reply).performClick();
        Intent reply = shadowOf(message).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), component(reply));
        assertEquals(1, reply.getIntExtra("position", -1));
    }

    @Test
    public void sendingPostsTwiceAndTheInboxShowsTheNewMessage() {
        MessagesActivity inbox = openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        // Position 0 makes this a reply to the newest message, which is why the subject is "Re: "
        // followed by that message's subject.
        final MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class,
                new Intent(context, MessageComposerActivity.class).putExtra("position", 0)).setup().get();
        ((EditText) composer.findViewById(R.id.e_counselling_messgage_composer_input)).setText("Three good nights in a row.");
        composer.findViewById(R.id.e_counselling_message_composer_btm_send).performClick();
        // Sending runs in the background, and the composer finishes once it is done.
        waitFor("the composer to close", composer::isFinishing);

        List<StubServer.Request> posts = server.received("/ec/" + ECounsellingRoutes.NEW_MESSAGE_URL);
        // The new-message page receives two posts; the second carries opA MSG_SEND and the reply
        // subject.
        assertEquals(2, posts.size());
        assertEquals("MSG_SEND", posts.get(1).params().get("opA"));
        assertEquals("Re: " + ECounsellingRoutes.SEEDED_SUBJECTS[0], posts.get(1).params().get("ec__msg_subject"));

        // A newly built inbox reloads the mailbox, which then lists the sent message first with
        // its body.
        Robolectric.buildActivity(MessagesActivity.class).setup();
        waitFor("the refreshed mailbox", () -> messages().size() == 4);
        assertEquals("Re: " + ECounsellingRoutes.SEEDED_SUBJECTS[0], messages().get(0).getSubject());
        assertEquals("Three good nights in a row.", messages().get(0).getBody());
    }

    @Test
    public void sendingAnEmptyMessageShowsTheError() {
        openInbox(ECounsellingRoutes.EC_USER_NAME, ECounsellingRoutes.EC_PASSWORD);
        MessageComposerActivity composer = Robolectric.buildActivity(MessageComposerActivity.class).setup().get();
        // Sending with no text raises the sending error, and the server still holds only its three
        // messages.
        composer.findViewById(R.id.e_counselling_message_composer_btm_send).performClick();
        assertEquals(context.getString(R.string.screen_e_counselling_message_composer_error_sending_msg),
                waitForAlert("the sending error"));
        assertEquals(3, server.ecounselling.user(ECounsellingRoutes.EC_USER_NAME).messages.size());
    }
}
