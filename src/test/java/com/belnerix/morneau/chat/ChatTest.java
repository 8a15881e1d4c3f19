/*
 * Drives the live-chat screens end to end under Robolectric against a scripted chat server. Each
 * test sets the server's flags (fail, offline, acceptAfterBeats) before it acts. Most tests enter
 * through pickQueue, which opens home and answers the queue dialog; openSurvey or openChat then
 * carry the flow on to the survey or to an accepted chat. waitFor and waitForNextStarted poll
 * until background replies have been applied. The alert helpers always read the most recent
 * AlertDialog, so each alert check must follow the action that raised it. The @After step shuts
 * down the HeartBeatTask singleton that a queued or open chat leaves running.
 */
package com.belnerix.morneau.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerix.morneau.activity.ChatActivity;
import com.belnerix.morneau.activity.ChatDisclaimerActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.PostSurveyActivity;
import com.belnerix.morneau.activity.PreSurveyActivity;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.ChatMessage;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.ChatRoutes;
import com.belnerix.morneau.task.HeartBeatTask;
import com.belnerix.morneau.testing.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Live chat (D1-D5), from home's chat button through the stand-in chat service. */
public class ChatTest extends AppTestBase {

    /**
     * Each test starts logged out, with default version data and no recorded alerts, so
     * latestAlert only sees dialogs raised by that test.
     */
    @Before
    public void loggedOutHome() {
        SessionStore.getInstance().removeToken(context);
        SessionStore.getInstance().setVersionData(new VersionData());
        ShadowAlertDialog.reset();
        storeGeneralRow();
    }

    /** Stops this test's heartbeat so that it sends nothing to the next test's server. */
    @After
    public void stopHeartBeat() {
        final HeartBeatTask hb = HeartBeatTask.getInstance();
        // There is no heartbeat singleton when the test never reached the queue or a chat, so
        // there is nothing to stop.
        if (hb == null) return;
        hb.setRunHeartBeat(false);
        // notifyAll must be called while holding hb's monitor or it throws
        // IllegalMonitorStateException; it wakes the task if it is waiting on that monitor, so the
        // task sees the cleared flag.
        synchronized (hb) {
            hb.notifyAll();
        }
        // Clearing the flag does not prove the loop has exited, so this polls the AsyncTask status
        // until it reaches FINISHED.
        waitFor("the heartbeat to stop", () -> hb.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Presses home's chat button and picks a queue (neutral: service, positive: clinical). */
    private MyEAPTestActivity pickQueue(int button) {
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class,
                new Intent(context, MyEAPTestActivity.class).putExtra("data", new GeneralData())).setup().get();
        // The first idle lets setup work run before the chat button is pressed; the second lets
        // the queue dialog appear so that getLatestAlertDialog finds it.
        idle();
        home.findViewById(R.id.chatNowButton).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        return home;
    }

    /**
     * The survey reply arrives in the background, so this waits for the started intent; the
     * assertion fails the test if picking a queue opened some other screen first.
     */
    private PreSurveyActivity openSurvey(int button) {
        Intent intent = waitForNextStarted(pickQueue(button));
        assertEquals(PreSurveyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreSurveyActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    /**
     * Returns null when no alert has been shown or the latest one has no message, so callers can
     * compare with assertEquals or poll with equals without a null check.
     */
    private String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /**
     * Idling after the click lets the click's handlers, and any dialog they open, run before the
     * next assertion.
     */
    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The spinner positions 1, 3 and 2 are the ones the queue test expects to arrive as FullTime,
     * Cell and female; gender position 0 leaves the form incomplete.
     */
    private void fillOnlineForm(PreSurveyActivity survey) {
        type(survey, R.id.chat_survey_online_ef_first_name, "Ann");
        type(survey, R.id.chat_survey_online_ef_last_name, "Lee");
        type(survey, R.id.chat_survey_online_ef_company_name, "Acme");
        type(survey, R.id.chat_survey_online_ef_phone_number, "5551234567");
        select(survey, R.id.chat_survey_online_dd_employee_type, 1);
        select(survey, R.id.chat_survey_online_dd_phone_type, 3);
        select(survey, R.id.chat_survey_online_dd_gender, 2);
    }

    /** A clinical chat that the agent accepts at once: the chat screen, greeting shown. */
    private ChatActivity openChat() {
        // With zero beats the server accepts the chat straight away, so no queue-position dialog
        // gets in the way.
        server.chat.acceptAfterBeats = 0;
        PreSurveyActivity survey = openSurvey(DialogInterface.BUTTON_POSITIVE);
        // The survey screen starts the disclaimer first; taking that intent off the queue skips
        // the disclaimer, so the wait below returns the chat intent.
        shadowOf(survey).getNextStartedActivity();
        fillOnlineForm(survey);
        survey.findViewById(R.id.survey_online_submit_btm).performClick();
        Intent intent = waitForNextStarted(survey);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The greeting, built from the typed first name, shows that the chat screen has joined the
        // session.
        waitForRow(chat, "Hello Ann, my name is Alex. How can I help you today?", false);
        return chat;
    }

    /**
     * Scans the adapter rows in order and returns the first whose text equals the given text
     * exactly, or null when none does.
     */
    private static ChatMessage row(ChatActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.chat_messagesList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMessage m = (ChatMessage) list.getAdapter().getItem(i);
            if (m.getMessageText().equals(text)) return m;
        }
        return null;
    }

    /**
     * Polls until the row appears, then checks which side sent it, so a row with the right text
     * from the wrong side fails here instead of timing out.
     */
    private void waitForRow(ChatActivity chat, String text, boolean fromUser) {
        waitFor("the row " + text, () -> row(chat, text) != null);
        assertEquals(fromUser, row(chat, text).isFromUser());
    }

    /** Fails the chat service until a few heartbeats have failed, then lets it answer again. */
    private void failSomeHeartBeats() {
        // The count taken before failing is the baseline, so at least two more heartbeat requests
        // must reach the failing server; the flow is expected to carry on once fail is cleared.
        int before = server.received("/ChatService/SurveyHeartBeat/").size();
        server.chat.fail = true;
        waitFor("failed heartbeats", () -> server.received("/ChatService/SurveyHeartBeat/").size() >= before + 2);
        server.chat.fail = false;
    }

    @Test
    public void serviceQueueOfflineMessageNeedsEveryFieldThenReturnsHome() throws Exception {
        // With offline set, the service queue leads to the offline message form.
        server.chat.offline = true;
        PreSurveyActivity survey = openSurvey(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button picked the service queue, as the request path shows.
        assertTrue(server.received("/ChatService/GetInstanceData/").get(0).path.endsWith("/service/bb"));
        type(survey, R.id.chat_survey_offline_ef_first_name, "Ann");
        type(survey, R.id.chat_survey_offline_ef_last_name, "Lee");
        type(survey, R.id.chat_survey_offline_ef_company, "Acme");
        type(survey, R.id.chat_survey_offline_ef_email, "ann@acme.example");
        type(survey, R.id.chat_survey_offline_ef_subject, "Stress");
        survey.findViewById(R.id.survey_offline_submit_btm).performClick();
        // Five of the six offline fields are filled, so the missing message must stop the submit
        // with the required-fields alert.
        assertEquals(survey.getString(R.string.chat_survey_required_fields), latestAlert());

        // The quotes and backslash check that the message survives JSON escaping unchanged in the
        // received survey.
        type(survey, R.id.chat_survey_offline_ef_message, "Please call me back \"after 5\" \\ thanks.");
        survey.findViewById(R.id.survey_offline_submit_btm).performClick();
        Intent home = waitForNextStarted(survey);
        assertEquals(MyEAPTestActivity.class.getName(), home.getComponent().getClassName());
        JSONObject sent = server.chat.latest().survey;
        assertEquals("Please call me back \"after 5\" \\ thanks.", sent.getString("Message"));
        assertEquals("ann@acme.example", sent.getString("EmailAddress"));
        // An offline message is recorded but never put into the chat queue.
        assertFalse(server.chat.latest().queued);
    }

    /** Picks the clinical queue and, before the survey arrives, goes home through the drawer. */
    private void pickQueueAndLeave(MyEAPTestActivity home) {
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // The drawer click comes before idling, so home is left while the survey request is still
        // in flight.
        idle();
        // The latest dialog is now the survey request's progress dialog; when it closes the reply
        // has arrived, and nothing should have been started.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the survey", () -> !progress.isShowing());
    }

    @Test
    public void leavingHomeProgramsOrContactBeforeTheSurveyArrivesOpensNothing() {
        // Three entry points reach the queue dialog: home's chat button, the third row of the
        // mobile programs list, and the chat button on the screen that drawer position 6 opens.
        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class,
                new Intent(context, MyEAPTestActivity.class).putExtra("data", new GeneralData())).setup().get();
        idle();
        home.findViewById(R.id.chatNowButton).performClick();
        pickQueueAndLeave(home);
        home.findViewById(R.id.mobileProgramsButton).performClick();
        idle();
        shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(2);
        pickQueueAndLeave(home);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        idle();
        home.findViewById(R.id.firstChatBtm).performClick();
        pickQueueAndLeave(home);
        // Each of the three picks still sent its survey request, but its reply started no screen.
        assertEquals(3, server.received("/ChatService/GetSurvey/").size());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void serverFailureShowsConnectingError() {
        // With every chat request failing, picking a queue must end on the connecting error and
        // never reach the survey.
        server.chat.fail = true;
        MyEAPTestActivity home = pickQueue(DialogInterface.BUTTON_POSITIVE);
        waitFor("the error", () -> home.getString(R.string.chat_survey_connecting_error).equals(latestAlert()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void onlineFormAfterDisclaimerWaitsInQueueUntilAccepted() throws Exception {
        // A threshold of a thousand beats keeps the chat queued until the test lowers it.
        server.chat.acceptAfterBeats = 1000;
        PreSurveyActivity survey = openSurvey(DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.received("/ChatService/GetSurvey/").get(0).path.endsWith("/clinical"));
        Intent disclaimerIntent = shadowOf(survey).getNextStartedActivity();
        ChatDisclaimerActivity disclaimer = Robolectric.buildActivity(ChatDisclaimerActivity.class, disclaimerIntent).setup().get();
        disclaimer.findViewById(R.id.chat_disclaimer_next_btm).performClick();
        // Without the agree box ticked, the next button only raises an alert and the disclaimer
        // stays open.
        assertEquals(disclaimer.getString(R.string.chat_survey_disclaimer_not_agreed), latestAlert());
        assertFalse(disclaimer.isFinishing());
        ((CheckBox) disclaimer.findViewById(R.id.chat_disclaimer_agree_check_box)).setChecked(true);
        disclaimer.findViewById(R.id.chat_disclaimer_next_btm).performClick();
        assertTrue(disclaimer.isFinishing());

        fillOnlineForm(survey);
        // Gender position 0 leaves a required field unset, so submit must fail; position 2 then
        // completes the form.
        select(survey, R.id.chat_survey_online_dd_gender, 0);
        survey.findViewById(R.id.survey_online_submit_btm).performClick();
        assertEquals(survey.getString(R.string.chat_survey_required_fields), latestAlert());
        select(survey, R.id.chat_survey_online_dd_gender, 2);
        survey.findViewById(R.id.survey_online_submit_btm).performClick();

        // The waiting dialog's message starts with the position label and a space, followed by a
        // queue position that the test does not pin down.
        String waiting = survey.getString(R.string.wait_for_chat_acceptance_position) + " ";
        waitFor("the queue position", () -> {
            TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().startsWith(waiting);
        });
        JSONObject sent = server.chat.latest().survey;
        assertEquals("FullTime", sent.getString("EmployeeType"));
        assertEquals("Cell", sent.getString("PhoneNumberType"));
        assertEquals("female", sent.getString("Gender"));
        // Heartbeat failures while the chat is queued must not drop it from the queue.
        failSomeHeartBeats();

        // Lowering the threshold lets a later heartbeat accept the chat.
        server.chat.acceptAfterBeats = 0;
        Intent chat = waitForNextStarted(survey);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The sender name carried to the chat screen is the last name typed into the survey.
        assertEquals("Lee", ((ChatData) chat.getSerializableExtra("chatData")).getSenderName());
    }

    @Test
    public void messagesGoBothWaysWithAgentTypingShown() throws Exception {
        ChatActivity chat = openChat();
        failSomeHeartBeats();
        // Sending with an empty input is refused with an alert.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_send);
        assertEquals(chat.getString(R.string.chat_survey_empty_msg), latestAlert());

        String text = "My \"sleep\" is poor \\ lately";
        chat.getMessageInput().setText(text);
        // Pressing Enter in the input sends the text, just as the send menu item does.
        chat.getMessageInput().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForRow(chat, text, true);
        // The user's message is the second transcript entry and must arrive with its quotes and
        // backslash intact.
        assertEquals(text, server.chat.latest().transcript.get(1).getString("Message"));
        // The agent's typing indicator shows as a "..." row from the agent's side before the
        // answer arrives.
        waitForRow(chat, "...", false);
        waitForRow(chat, "Thank you for telling me about lately. How long has this been going on?", false);
        // The typing row is removed once the answer arrives, and the input has been cleared by the
        // send.
        assertNull(row(chat, "..."));
        assertEquals("", chat.getMessageInput().getText().toString());
    }

    @Test
    public void userEndsChatAndAnswersSurveyThenHeartBeatStops() throws Exception {
        ChatActivity chat = openChat();
        // The logout item asks for confirmation, and declining must leave the chat open on the
        // server.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_logout);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(server.chat.latest().ended);

        // Back raises the same end-chat confirmation; accepting it ends the chat and offers the
        // survey.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the survey prompt", () -> chat.getString(R.string.chat_survey_user_ended_chat_survey).equals(latestAlert()));
        assertTrue(server.chat.latest().ended);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        PostSurveyActivity post = Robolectric.buildActivity(PostSurveyActivity.class, intent).setup().get();
        int[] questions = {R.id.chat_survey_post_dd_question1, R.id.chat_survey_post_dd_question2,
                R.id.chat_survey_post_dd_question3, R.id.chat_survey_post_dd_question4,
                R.id.chat_survey_post_dd_question5, R.id.chat_survey_post_dd_question6};
        // Answers the first five questions with positions 1 to 5 and leaves the sixth unset, so
        // submit must fail without posting SubmitEndSurvey.
        for (int i = 0; i < 5; i++) select(post, questions[i], i + 1);
        post.findViewById(R.id.survey_post_submit_btm).performClick();
        assertEquals(post.getString(R.string.chat_survey_required_fields), latestAlert());
        assertTrue(server.received("/ChatService/SubmitEndSurvey").isEmpty());

        select(post, questions[5], 2);
        post.findViewById(R.id.survey_post_submit_btm).performClick();
        Intent home = waitForNextStarted(post);
        assertEquals(MyEAPTestActivity.class.getName(), home.getComponent().getClassName());
        JSONObject answers = server.chat.latest().endSurvey;
        // Positions go out as numbers: question4's position 4 as Question2c, question5's position
        // 5 as Question3, and question6's position 2 as Question4.
        assertEquals(4, answers.getInt("Question2c"));
        assertEquals(5, answers.getInt("Question3"));
        assertEquals(2, answers.getInt("Question4"));
        // Submitting the post-chat survey also leaves the heartbeat flag off.
        assertFalse(HeartBeatTask.getInstance().isRunHeartBeat());
    }

    @Test
    public void agentEndsChatAndUserSkipsSurvey() {
        ChatActivity chat = openChat();
        // The server ends the chat while the chat screen is open.
        server.chat.agentEndsChat();
        // The notice is the agent's name and the operator-ended text, joined by a space.
        waitFor("the agent's end notice", () -> ("Alex " + chat.getString(R.string.chat_survey_operator_ended_chat)).equals(latestAlert()));
        waitForRow(chat, "Thank you for contacting us. This chat is now closed.", false);
        // Declining the survey goes straight home and also stops the heartbeat.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyEAPTestActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(HeartBeatTask.getInstance().isRunHeartBeat());
        assertTrue(server.chat.latest().endedByAgent);
    }
}
