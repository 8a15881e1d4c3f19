/*
 * Covers home's mobile programs list, my services and its detail, contact us with its call buttons
 * and toll-free favourite, the global numbers picker, the policy viewer, the tweet dialog and the
 * web viewer. Screens are reached as in the other home tests, by clicking and checking the Intent
 * started. Results from the numbers picker are passed back to home through the shadow's
 * receiveResult. Dialogs are read as the latest AlertDialog, and calls are checked as ACTION_CALL
 * Intents with a tel: URI.
 */
package com.belnerix.morneau.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.ChatDisclaimerActivity;
import com.belnerix.morneau.activity.ECounsellingDisclaimerActivity;
import com.belnerix.morneau.activity.GlobalNumbersActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.MyServiceDetailActivity;
import com.belnerix.morneau.activity.MyServicesActivity;
import com.belnerix.morneau.activity.OnlineToolsSplashActivity;
import com.belnerix.morneau.activity.PolicyViewerActivity;
import com.belnerix.morneau.activity.PreSurveyActivity;
import com.belnerix.morneau.activity.TwitterDialogActivity;
import com.belnerix.morneau.activity.WebViewerActivity;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** B4 mobile programs, B5 my services, B6 contact us, B7 global numbers, B8 policy viewer, B9. */
public class ServicesContactTest extends HomeTestBase {

    @Test
    public void mobileProgramsRowsOpenTheirServices() {
        MyEAPTestActivity home = home();
        home.findViewById(R.id.mobileProgramsButton).performClick();
        idle();
        assertStarted(ECounsellingDisclaimerActivity.class, clickRow(home, R.id.list, 0));
        // Row 1 opens a browser on the mobile login page; the language code comes from the app's
        // resources.
        Intent browser = clickRow(home, R.id.list, 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/mobile/login.php?user_lang="
                + home.getString(R.string.online_access_lanugage_code), browser.getDataString());
        assertStarted(OnlineToolsSplashActivity.class, clickRow(home, R.id.list, 3));
        // Row 2 starts nothing and shows the support-queue dialog. It is clicked last so that
        // dialog is still the latest one when pickSupportQueue reads it.
        assertNull(clickRow(home, R.id.list, 2));
        pickSupportQueue(home);
    }

    @Test
    public void myServicesListTheServerCodesAndOpenTheirDetail() {
        MyEAPTestActivity home = home();
        home.findViewById(R.id.myservicesButton).performClick();
        // The services button starts its screen at once, so no idle is needed before reading the
        // started Intent.
        MyServicesActivity services = open(MyServicesActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(3, ((ListView) services.findViewById(R.id.eap_services_sr_list)).getAdapter().getCount());
        MyServiceDetailActivity detail = open(MyServiceDetailActivity.class,
                clickRow(services, R.id.eap_services_sr_list, 2));
        // Row 2 of the three listed services opens the detail titled with service 17.
        assertEquals(services.getString(R.string.screen_eap_services_title_17), text(detail, R.id.eap_service_detail_sr_title));
    }

    /** A code the app does not know is dropped, and the detail still matches the row clicked. */
    @Test
    public void unknownServiceCodesAreSkippedInListAndDetail() {
        home();
        // An unknown code is put first. The list must still have three rows, and row 0 must be
        // service 1, so the detail cannot drift by one position.
        SessionStore.getInstance().getVersionData().getServiceCodes().add(0, "NOT_A_SERVICE");
        MyServicesActivity services = Robolectric.buildActivity(MyServicesActivity.class).setup().get();
        assertEquals(3, ((ListView) services.findViewById(R.id.eap_services_sr_list)).getAdapter().getCount());
        Intent row = clickRow(services, R.id.eap_services_sr_list, 0);
        assertEquals(services.getString(R.string.screen_eap_services_title_1), row.getStringExtra("screen_title"));
        assertEquals(services.getString(R.string.screen_eap_services_title_1),
                text(open(MyServiceDetailActivity.class, row), R.id.eap_service_detail_sr_title));
    }

    /** Contact us: both call buttons, the service buttons, a blocked favourite from the toll-free list. */
    @Test
    public void contactUsCallsAndOpensItsServices() {
        MyEAPTestActivity home = home();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        idle();
        assertCall("tel:" + home.getString(R.string.contact_us_fromCanadaNumber), click(home, R.id.contactUs_fromCanada));
        assertCall("tel:" + home.getString(R.string.contact_us_outsideCanadaNumber), click(home, R.id.contactUs_outsideCanada));
        // With no country picked, the favourite row is not clickable.
        assertFalse(home.findViewById(R.id.contactUs_favorite).hasOnClickListeners());
        assertStarted(ECounsellingDisclaimerActivity.class, click(home, R.id.ecounsellingBtm));
        assertStarted(OnlineToolsSplashActivity.class, click(home, R.id.onlineAccessBtm));

        Intent tollFree = click(home, R.id.contactUs_tollFreeNumber);
        GlobalNumbersActivity numbers = open(GlobalNumbersActivity.class, tollFree);
        clickCountry(numbers, "Argentina");
        assertTrue(numbers.isFinishing());
        // A newly picked country closes the picker with updated set to true; home is then handed
        // that result as if returning from it.
        assertTrue(shadowOf(numbers).getResultIntent().getBooleanExtra("updated", false));
        shadowOf(home).receiveResult(tollFree, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        idle();
        assertTrue(text(home, R.id.contactUs_favorite).contains("Argentina"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.contactUs_disclaimerMsg).getVisibility());
        // Tapping the favourite starts no call at once: it shows the global disclaimer, and only
        // its positive button places the call to Argentina's number.
        assertNull(click(home, R.id.contactUs_favorite));
        AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.contact_us_globalDisclaimer), shadowOf(disclaimer).getMessage().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertCall("tel:00-800-5550-0100", shadowOf(home).getNextStartedActivity());

        // the favourite picked again changes nothing
        GlobalNumbersActivity again = open(GlobalNumbersActivity.class, click(home, R.id.contactUs_tollFreeNumber));
        clickCountry(again, "Argentina");
        // Picking the current favourite again reports updated as false; the default passed is
        // true, so the extra must be set explicitly.
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("updated", true));

        // The chat button starts nothing and shows the same support-queue dialog as the mobile
        // programs list.
        assertNull(click(home, R.id.firstChatBtm));
        pickSupportQueue(home);
    }

    /** Home's number choice "other" -> a country becomes home's call number. */
    @Test
    public void globalNumberPickedFromHomeBecomesTheCallNumber() {
        MyEAPTestActivity home = home();
        home.findViewById(R.id.changeNumberButton).performClick();
        idle();
        // Item 2 of the number choice dialog is "other", which opens the global numbers picker.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        GlobalNumbersActivity numbers = open(GlobalNumbersActivity.class, pick);
        clickCountry(numbers, "Australia");
        shadowOf(home).receiveResult(pick, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        idle();
        // The picked country is stored in the app's general user preferences, and the call button
        // then dials that country's number.
        SharedPreferences prefs = context.getSharedPreferences("MyEAPGeneralUserData", 0);
        assertEquals("Australia", prefs.getString("mainPreferredCountry", null));
        assertCall("tel:0011-800-5550-0100", click(home, R.id.callButton));
    }

    /** The chat disclaimer's links: the description as text, the statement as an asset page. */
    @Test
    public void policyViewerShowsTextOrAssetPage() throws Exception {
        // The disclaimer's two links: the description opens the policy viewer with plain text, the
        // statement opens it with an asset page.
        ChatDisclaimerActivity disclaimer = Robolectric.buildActivity(ChatDisclaimerActivity.class).setup().get();
        assertEquals(disclaimer.getString(R.string.chat_survey_discription_title), text(disclaimer, R.id.chat_disclaimer_discription));
        assertEquals("Statement of Understanding", text(disclaimer, R.id.chat_disclaimer_understanding));
        PolicyViewerActivity text = open(PolicyViewerActivity.class, click(disclaimer, R.id.chat_disclaimer_discription));
        assertEquals(disclaimer.getString(R.string.chat_survey_discription), text(text, R.id.article_viewer_body));

        PolicyViewerActivity page = open(PolicyViewerActivity.class, click(disclaimer, R.id.chat_disclaimer_understanding));
        String asset = disclaimer.getString(R.string.statementUnderstandingURL);
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) page.findViewById(R.id.article_viewer_web)).getLastLoadedUrl());
        // Opening the asset throws if the named file is not packaged, so the loaded URL points at
        // a real page.
        page.getAssets().open(asset).close();
    }

    @Test
    public void twitterDialogReturnsTheMessageAndRefusesAnEmptyOne() {
        TwitterDialogActivity dialog = Robolectric.buildActivity(TwitterDialogActivity.class).setup().get();
        // An empty message keeps the dialog open and shows the empty-message alert.
        dialog.findViewById(R.id.twitter_dialog_next_btm).performClick();
        idle();
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.twitter_msg_empty),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) dialog.findViewById(R.id.twitter_dialog_tweet_msg)).setText("Feeling better");
        dialog.findViewById(R.id.twitter_dialog_next_btm).performClick();
        // With text entered, the dialog closes with RESULT_OK and returns the text in the
        // "message" extra.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Feeling better", shadowOf(dialog).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void webViewerLoadsItsPage() {
        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        assertEquals("https://mobile.example",
                shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The neutral button of the queue dialog leads to the pre-chat survey; the survey starts after
     * a wait, not during the click.
     */
    private void pickSupportQueue(MyEAPTestActivity home) {
        AlertDialog queue = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.queue_selection_prompt), shadowOf(queue).getMessage().toString());
        queue.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertStarted(PreSurveyActivity.class, waitForNextStarted(home));
    }

    /**
     * Header rows are skipped and the first row whose country matches is clicked. A country that
     * is not listed fails with its name, not with a later null Intent.
     */
    private void clickCountry(GlobalNumbersActivity numbers, String country) {
        ListView list = (ListView) numbers.findViewById(R.id.globalList_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GlobalNumbersActivity.ModelItem item = (GlobalNumbersActivity.ModelItem) list.getAdapter().getItem(i);
            if (!item.isHeader() && country.equals(item.getCountry())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(country + " not listed");
    }

    /**
     * Works like clickRow for a single view: click, run queued work, then return the started
     * Intent or null.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void assertCall(String uri, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
