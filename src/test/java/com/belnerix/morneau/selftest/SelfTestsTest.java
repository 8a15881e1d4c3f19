/*
 * Exercises the Assess-me list and the stress, relationship and financial self-tests under
 * Robolectric. Each screen is built from the intent the previous one started, so every step is
 * checked on its own rather than through a live back stack. Full runs answer every question with
 * one value and check the score, band text, advice screen and closing screen. The band-edge tests
 * skip the questions: they put a StressData or RelationshipData with chosen answers into the
 * result screen's "data" extra. The financial test reuses RelationshipData and the relationship
 * layout ids.
 */
package com.belnerix.morneau.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnerix.morneau.activity.FinancialTestDisclaimerActivity;
import com.belnerix.morneau.activity.FinancialTestIntroductionActivity;
import com.belnerix.morneau.activity.FinancialTestQuestionActivity;
import com.belnerix.morneau.activity.FinancialTestResultActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.OnlineToolsSplashActivity;
import com.belnerix.morneau.activity.RelationshipTestDisclaimerActivity;
import com.belnerix.morneau.activity.RelationshipTestIntroductionActivity;
import com.belnerix.morneau.activity.RelationshipTestQuestionActivity;
import com.belnerix.morneau.activity.RelationshipTestRecommendationActivity;
import com.belnerix.morneau.activity.RelationshipTestResultActivity;
import com.belnerix.morneau.activity.StressTestDisclaimerActivity;
import com.belnerix.morneau.activity.StressTestIntroductionActivity;
import com.belnerix.morneau.activity.StressTestQuestionActivity;
import com.belnerix.morneau.activity.StressTestRecommendationActivity;
import com.belnerix.morneau.activity.StressTestResultActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.RelationshipData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.StressData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Jobs C1 to C4: the Assess-me list and the stress, relationship and financial self-tests. */
public class SelfTestsTest extends AppTestBase {

    /** Logged out, after a first start: the general row is stored, so home opens without prompts. */
    @Before
    public void loggedOutAfterFirstStart() {
        SessionStore.getInstance().removeToken(context);
        storeGeneralRow();
    }

    @Test
    public void assessMeRowsOpenTheThreeTests() {
        ListView list = assessMe();
        // In the default locale, rows 0 to 2 open stress, relationship and financial, in that
        // order.
        assertEquals(StressTestIntroductionActivity.class.getName(), pick(list, 0).getComponent().getClassName());
        assertEquals(RelationshipTestIntroductionActivity.class.getName(), pick(list, 1).getComponent().getClassName());
        assertEquals(FinancialTestIntroductionActivity.class.getName(), pick(list, 2).getComponent().getClassName());
    }

    /** In Spanish the list holds two tests, stress and financial, and each row opens the test it names. */
    @Test
    @Config(qualifiers = "es")
    public void spanishAssessMeRowsOpenTheTestsTheyName() {
        ListView list = assessMe();
        // Only two rows appear in Spanish, so financial moves to row 1. Each row must open the
        // test it names, not the test at that position in the default locale.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Prueba de estrés", list.getAdapter().getItem(0));
        assertEquals(StressTestIntroductionActivity.class.getName(), pick(list, 0).getComponent().getClassName());
        assertEquals("Prueba financiera", list.getAdapter().getItem(1));
        assertEquals(FinancialTestIntroductionActivity.class.getName(), pick(list, 1).getComponent().getClassName());
    }

    @Test
    public void stressTestGivesScoreRangeAdviceAndClosingScreen() {
        Activity screen = start(openFromAssessMe(0));
        screen.findViewById(R.id.stress_intro_next_btm).performClick();
        screen = start(next(screen, StressTestQuestionActivity.class));

        // Next with no answer warns and stays on the question.
        screen.findViewById(R.id.stress_question_next_btm).performClick();
        idle();
        assertEquals(context.getString(R.string.stress_test_responseRequiredMsg), shownMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Cancel asks first: No stays, Yes goes home.
        screen.findViewById(R.id.stress_question_cancel_btm).performClick();
        assertEquals(context.getString(R.string.confirmCancel), shownMessage());
        // On this cancel question the neutral button is the No choice.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.stress_question_cancel_btm).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyEAPTestActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Twelve answers of 3: 36 * 100 / 60 = 60, range two.
        for (int question = 0; question < 12; question++) {
            // The question text resource is looked up by index, so question 0 reads
            // stress_test_question1.
            assertEquals(context.getString(questionText(question)),
                    text(screen, R.id.stress_questions));
            ((RadioGroup) screen.findViewById(R.id.stress_questionAnswer_RG)).check(R.id.stress_questionAnswer3_RB);
            screen.findViewById(R.id.stress_question_next_btm).performClick();
            // The twelfth answer, at index 11, opens the result screen instead of another
            // question.
            screen = start(next(screen, question < 11 ? StressTestQuestionActivity.class : StressTestResultActivity.class));
        }
        assertEquals("Your score: 60", text(screen, R.id.stress_result_yourScore));
        assertEquals("Score range: 58 - 74", text(screen, R.id.stress_result_heading));
        assertEquals(context.getString(R.string.stress_test_range2_summary), text(screen, R.id.stress_result_rangeSummary));

        screen.findViewById(R.id.stress_result_next_btm).performClick();
        screen = start(next(screen, StressTestRecommendationActivity.class));
        assertEquals(context.getString(R.string.stress_test_recoomendationRange2Title),
                text(screen, R.id.stress_recommendation_heading));
        screen.findViewById(R.id.stress_recommendation_next_btm).performClick();
        screen = start(next(screen, StressTestDisclaimerActivity.class));
        assertTrue(text(screen, R.id.getHelpText).length() > 0);

        screen.findViewById(R.id.online_access_btm).performClick();
        // The online-access button on the closing screen tells the booking splash that it came
        // from a test.
        assertTrue(next(screen, OnlineToolsSplashActivity.class).getBooleanExtra("fromTest", false));
        screen.findViewById(R.id.stress_disclaimer_done_btm).performClick();
        next(screen, MyEAPTestActivity.class);
    }

    @Test
    public void relationshipTestGivesResultAdviceAndClosingScreen() {
        Activity screen = start(openFromAssessMe(1));
        screen.findViewById(R.id.relationship_intro_next_btm).performClick();
        screen = start(next(screen, RelationshipTestQuestionActivity.class));
        // Eleven answers of 1: 11 * 100 / 55 = 20, range one.
        screen = answerAll(screen, RelationshipTestQuestionActivity.class, RelationshipTestResultActivity.class,
                R.id.relationship_questionAnswer1_RB);
        assertEquals("Your score: 20", text(screen, R.id.relationship_result_yourScore));
        assertEquals("Score range: 0 - 58", text(screen, R.id.relationship_result_heading));
        assertEquals(context.getString(R.string.relationship_test_range1Summary),
                text(screen, R.id.relationship_result_rangeSummary));

        screen.findViewById(R.id.relationship_result_next_btm).performClick();
        screen = start(next(screen, RelationshipTestRecommendationActivity.class));
        assertEquals(context.getString(R.string.relationship_test_recoomendationRange1Title),
                text(screen, R.id.relationship_recommendation_heading));
        screen.findViewById(R.id.relationship_recommendation_next_btm).performClick();
        screen = start(next(screen, RelationshipTestDisclaimerActivity.class));
        screen.findViewById(R.id.relationship_disclaimer_done_btm).performClick();
        next(screen, MyEAPTestActivity.class);
    }

    @Test
    public void financialTestGivesResultAndClosingScreen() {
        Activity screen = start(openFromAssessMe(2));
        screen.findViewById(R.id.financial_next_btm).performClick();
        screen = start(next(screen, FinancialTestQuestionActivity.class));
        // The financial questions use the relationship layout ids.
        assertEquals(context.getString(R.string.financial_test_question1), text(screen, R.id.relationship_questions));
        // Also checks the literal English text, which pins the string the resource holds.
        assertEquals("I pay my bills on time.", text(screen, R.id.relationship_questions));
        // "Very much" (5) to every healthy habit: a raw score of 55, the healthy verdict.
        screen = answerAll(screen, FinancialTestQuestionActivity.class, FinancialTestResultActivity.class,
                R.id.relationship_questionAnswer5_RB);
        // The financial score is the raw sum of eleven answers, 11 × 5 = 55, not scaled to 100
        // like the other two tests.
        assertEquals("Your score: 55", text(screen, R.id.relationship_result_yourScore));
        assertEquals("Your finances look healthy", text(screen, R.id.relationship_result_heading));

        screen.findViewById(R.id.relationship_result_next_btm).performClick();
        screen = start(next(screen, FinancialTestDisclaimerActivity.class));
        assertEquals(context.getString(R.string.financial_disclaimer_get_help), text(screen, R.id.getHelpText));
        screen.findViewById(R.id.stress_disclaimer_done_btm).performClick();
        next(screen, MyEAPTestActivity.class);
    }

    /** Next, the back arrow on the question it opened, then Next again: that question shows again. */
    @Test
    public void nextAfterGoingBackShowsTheFollowingQuestion() {
        Activity screen = start(openFromAssessMe(0));
        screen.findViewById(R.id.stress_intro_next_btm).performClick();
        // Back, then Next again, must show question 2. A result of question 3 would mean going
        // back had already moved the count forward.
        screen = nextAfterBack(start(next(screen, StressTestQuestionActivity.class)), R.id.stress_questionAnswer_RG,
                R.id.stress_questionAnswer3_RB, R.id.stress_question_next_btm);
        assertEquals(context.getString(R.string.stress_test_question2), text(screen, R.id.stress_questions));

        screen = start(openFromAssessMe(1));
        screen.findViewById(R.id.relationship_intro_next_btm).performClick();
        screen = nextAfterBack(start(next(screen, RelationshipTestQuestionActivity.class)),
                R.id.relationship_questionAnswer_RG, R.id.relationship_questionAnswer1_RB, R.id.relationship_question_next_btm);
        assertEquals(context.getString(R.string.relationship_test_question2), text(screen, R.id.relationship_questions));

        screen = start(openFromAssessMe(2));
        screen.findViewById(R.id.financial_next_btm).performClick();
        screen = nextAfterBack(start(next(screen, FinancialTestQuestionActivity.class)),
                R.id.relationship_questionAnswer_RG, R.id.relationship_questionAnswer5_RB, R.id.relationship_question_next_btm);
        assertEquals(context.getString(R.string.financial_test_question2), text(screen, R.id.relationship_questions));
    }

    @Test
    public void stressScoreBandEdges() {
        // Sums 34 and 35 give 56 and 58; 44 and 45 give 73 and 75.
        assertStressBand(34, "Your score: 56", "0 - 57", 0);
        assertStressBand(35, "Your score: 58", "58 - 74", 2);
        assertStressBand(44, "Your score: 73", "58 - 74", 2);
        assertStressBand(45, "Your score: 75", "75 - 100", 3);
    }

    @Test
    public void relationshipScoreBandEdges() {
        // Sums 32 and 33 give 58 and 60; 43 and 44 give 78 and 80.
        assertRelationshipBand(32, "Score range: 0 - 58", 1);
        assertRelationshipBand(33, "Score range: 59 - 78", 2);
        assertRelationshipBand(43, "Score range: 59 - 78", 2);
        assertRelationshipBand(44, "Score range: 79 - 100", 0);
    }

    @Test
    public void financialScoreBandEdges() {
        // The financial bands turn on the raw sum: 28 and below, 29 to 44, and 45 and up, each
        // with its own title.
        assertFinancialBand(28, R.string.financial_test_recoomendationRange3Title);
        assertFinancialBand(29, R.string.financial_test_recoomendationRange2Title);
        assertFinancialBand(44, R.string.financial_test_recoomendationRange2Title);
        assertFinancialBand(45, R.string.financial_test_recoomendationRange1Title);
    }

    /** Recommendation 0: Next leads straight to the closing screen. */
    private void assertStressBand(int sum, String score, String range, int recommendation) {
        StressData data = new StressData();
        spread(data.getResponse(), sum);
        // Puts the prepared data straight into the result screen's intent, so no question screens
        // are run.
        Activity screen = start(new Intent(context, StressTestResultActivity.class).putExtra("data", data));
        assertEquals(score, text(screen, R.id.stress_result_yourScore));
        assertEquals("Score range: " + range, text(screen, R.id.stress_result_heading));
        screen.findViewById(R.id.stress_result_next_btm).performClick();
        if (recommendation == 0) {
            next(screen, StressTestDisclaimerActivity.class);
            return;
        }
        Activity advice = start(next(screen, StressTestRecommendationActivity.class));
        // Recommendation 2 expects the range 2 title; any other value expects the range 3 title.
        assertEquals(context.getString(recommendation == 2 ? R.string.stress_test_recoomendationRange2Title
                : R.string.stress_test_recommendationRange3Title), text(advice, R.id.stress_recommendation_heading));
    }

    /** Recommendation 0: Next leads straight to the closing screen. */
    private void assertRelationshipBand(int sum, String range, int recommendation) {
        RelationshipData data = new RelationshipData();
        spread(data.getResponse(), sum);
        Activity screen = start(new Intent(context, RelationshipTestResultActivity.class).putExtra("data", data));
        assertEquals(range, text(screen, R.id.relationship_result_heading));
        screen.findViewById(R.id.relationship_result_next_btm).performClick();
        if (recommendation == 0) {
            next(screen, RelationshipTestDisclaimerActivity.class);
            return;
        }
        Activity advice = start(next(screen, RelationshipTestRecommendationActivity.class));
        assertEquals(context.getString(recommendation == 1 ? R.string.relationship_test_recoomendationRange1Title
                : R.string.relationship_test_recoomendationRange2Title), text(advice, R.id.relationship_recommendation_heading));
    }

    private void assertFinancialBand(int sum, int title) {
        // The financial result screen reads a RelationshipData with eleven answers.
        RelationshipData data = new RelationshipData();
        spread(data.getResponse(), sum);
        Activity screen = start(new Intent(context, FinancialTestResultActivity.class).putExtra("data", data));
        // The expected score is the sum itself, since the financial test does not scale it.
        assertEquals("Your score: " + sum, text(screen, R.id.relationship_result_yourScore));
        assertEquals(context.getString(title), text(screen, R.id.relationship_result_heading));
    }

    /** Fills the answers (1 to 5 each) so that they add up to the sum. */
    private static void spread(int[] answers, int sum) {
        // Every answer starts at 1, and the rest of the sum is added one at a time, round robin.
        // Example: 12 answers and a sum of 34 leave 22 to add, giving ten answers of 3 and two of
        // 2. Answers stay within 1 to 5 only for sums from the answer count up to five times the
        // count.
        Arrays.fill(answers, 1);
        for (int i = 0, rest = sum - answers.length; rest > 0; i++, rest--) {
            answers[i % answers.length]++;
        }
    }

    private int questionText(int question) {
        // getIdentifier returns 0 when no such string exists, and getString then throws.
        return context.getResources().getIdentifier("stress_test_question" + (question + 1), "string",
                context.getPackageName());
    }

    /** Home (logged out) -> its Assess-me button; returns the list of tests. */
    private ListView assessMe() {
        // Home is started with an empty GeneralData while logged out.
        Activity home = start(new Intent(context, MyEAPTestActivity.class).putExtra("data", new GeneralData()));
        home.findViewById(R.id.assessMeButton).performClick();
        idle();
        ListView list = (ListView) home.findViewById(R.id.list);
        assertNotNull(list);
        return list;
    }

    /** Taps the row; returns the intent it starts. */
    private Intent pick(ListView list, int row) {
        // Passes a real row view built by the adapter, then reads the start from the activity that
        // owns the list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return waitForNextStarted((Activity) list.getContext());
    }

    private Intent openFromAssessMe(int row) {
        return pick(assessMe(), row);
    }

    private Activity answerAll(Activity screen, Class<?> question, Class<?> result, int answer) {
        // Both the relationship and the financial test have eleven questions. The eleventh answer,
        // at i == 10, opens the result screen.
        for (int i = 0; i < 11; i++) {
            ((RadioGroup) screen.findViewById(R.id.relationship_questionAnswer_RG)).check(answer);
            screen.findViewById(R.id.relationship_question_next_btm).performClick();
            screen = start(next(screen, i < 10 ? question : result));
        }
        return screen;
    }

    /** Answers and taps Next, closes the question that opens with its back arrow, taps Next again; returns what opens. */
    private Activity nextAfterBack(Activity question, int group, int answer, int nextButton) {
        ((RadioGroup) question.findViewById(group)).check(answer);
        question.findViewById(nextButton).performClick();
        // Next on a question opens another instance of the same question screen.
        Activity later = start(next(question, question.getClass()));
        // The home menu item is the back arrow, and it must finish the later screen.
        shadowOf(later).clickMenuItem(android.R.id.home);
        assertTrue(later.isFinishing());
        // Taps Next again on the first question, which was still left open.
        question.findViewById(nextButton).performClick();
        return start(next(question, question.getClass()));
    }

    private Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // Runs work posted during setup before the caller reads the screen.
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The cast is unchecked, so a class that is not an Activity is caught only when it is
            // built.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent next(Activity screen, Class<?> expected) {
        // Lets the click's posted work run before the started intent is read. Then it checks once,
        // with no further waiting.
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The message names the screen that failed to start anything.
        assertNotNull("nothing started from " + screen.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String shownMessage() {
        // Reads the latest alert dialog Robolectric recorded, whether or not it is still showing.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void press(int button) {
        // Presses the button on the latest alert dialog, then runs the work that the press posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
