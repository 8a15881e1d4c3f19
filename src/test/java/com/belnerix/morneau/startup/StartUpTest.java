/*
 * Drives the app's start-up as a user would and checks which screen each step opens, what the
 * server was asked for and what ends up in the database. Robolectric only records the Intent an
 * activity starts, so each test builds the next activity itself from that Intent and chains the
 * screens. The first two tests start with no stored general row and go through the disclaimer. The
 * others first store a row and then vary the server's version answer to reach the update and
 * failure dialogs. Each test starts logged out, with a fresh server from the base class.
 */
package com.belnerix.morneau.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.DisclaimerActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.SplashActivity;
import com.belnerix.morneau.activity.StartUpUserInfoActivity;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.testing.AppTestBase;
import com.belnerix.morneau.util.LanguageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/**
 * Starts the app as a user does, from SplashActivity, against the stand-in server: the first
 * launch through the disclaimer (A1) and later launches with a stored general row (A2).
 */
public class StartUpTest extends AppTestBase {

    @Before
    public void loggedOut() {
        SessionStore.getInstance().removeToken(context);
    }

    /**
     * Builds and resumes the splash, then idles until it starts another activity, returning only
     * that Intent.
     */
    private Intent launchSplash() {
        return waitForNextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * The disagree path and the major-update path both leave the app with this launcher Intent,
     * not with an app activity.
     */
    private static boolean isHome(Intent intent) {
        return Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    /**
     * Only for explicit Intents; the home Intent has no component and would throw here.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Idling after the click lets the work queued by the dialog's listener run before the caller
     * looks for the next activity.
     */
    private void pressOk() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstLaunchAgreeStoresContentAndOpensHomeWithBannersThenRegistrationPrompt() {
        // The splash is built without waiting so its first message can be read before it moves on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored row nothing replaces the splash's first message.
        assertEquals(context.getString(R.string.screen_splash_loading),
                ((TextView) splash.findViewById(R.id.screen_splash_msg)).getText().toString());
        Intent toDisclaimer = waitForNextStarted(splash);
        assertEquals(DisclaimerActivity.class.getName(), component(toDisclaimer));

        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, toDisclaimer).setup().get();
        disclaimer.findViewById(R.id.disclaimer_btm_agree).performClick();
        Intent toHome = waitForNextStarted(disclaimer);
        assertEquals(MyEAPTestActivity.class.getName(), component(toHome));
        assertTrue(toHome.getBooleanExtra("validateVersion", false));
        // Agreeing triggers exactly one request to each version endpoint, which is what sets
        // validateVersion on the home Intent.
        assertEquals(1, server.received("/MyEAP/allianz/version.html").size());
        assertEquals(1, server.received("/WebPortalService/GetVersionUnAuthenicated/").size());

        // Reads what the first launch stored, using the same language the app used when storing
        // banners and sections.
        String language = LanguageUtil.getLanguage();
        DatabaseAdapter db = new DatabaseAdapter(context).open();
        GeneralData stored = db.fetchGeneralData();
        List<byte[]> banners = db.fetchBanner(language);
        List<Section> help = db.fetchSections("help", language);
        String firstHelpBody = db.fetchSectionData(help.get(0).getId());
        db.close();
        assertTrue(stored.isDisclaimerViewed());
        // The delta of 0 requires the stored banner version to be exactly 1.0.
        assertEquals(1.0, stored.getBannerVersion(), 0);
        assertEquals(3, banners.size());
        assertEquals(3, help.size());
        // The video's description starts with a line break element; the text after it is kept.
        assertEquals("A short tour of the app", help.get(2).getDescription());
        assertTrue(firstHelpBody.contains("Using the app"));

        MyEAPTestActivity home = Robolectric.buildActivity(MyEAPTestActivity.class, toHome).setup().get();
        // The stored row has no registration status yet, so home starts the registration prompt at
        // once.
        Intent prompt = waitForNextStarted(home);
        assertEquals(StartUpUserInfoActivity.class.getName(), component(prompt));

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        assertEquals("Home", drawer.getAdapter().getItem(1));
        AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // findViewById returns the first banner_image among the pager's pages, so the width and
        // the pixel at (5, 5) are checked against the first banner image the server sent.
        Bitmap first = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.banner_image)).getDrawable()).getBitmap();
        assertEquals(320, first.getWidth());
        assertEquals(0xff1e5aa8, first.getPixel(5, 5));
    }

    @Test
    public void firstLaunchDisagreeGoesToTheHomeScreen() {
        // With no stored row the splash goes to the disclaimer, and that Intent builds it.
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, launchSplash()).setup().get();
        disclaimer.findViewById(R.id.disclaimer_btm_disagree).performClick();
        assertTrue(isHome(shadowOf(disclaimer).getNextStartedActivity()));
    }

    /**
     * Unlike the base class's storeGeneralRow, this row sets no registration status, so home still
     * hands the row on for registration.
     */
    private void storeRowWithCurrentContent() {
        GeneralData row = new GeneralData();
        row.setDisclaimerViewed(true);
        row.setLanguage(LanguageUtil.getLanguage());
        row.setHelpVersion(1);
        row.setBannerVersion(1);
        storeGeneralRow(row);
    }

    /** The general row stores no help version, so help is fetched again; banners are current. */
    @Test
    public void laterLaunchWithCurrentBannersGoesStraightHome() {
        storeRowWithCurrentContent();
        Intent next = launchSplash();
        assertEquals(MyEAPTestActivity.class.getName(), component(next));
        // No banner request means the stored banner version of 1 counts as current.
        assertTrue(server.received("/MyEAP/allianz/android/en/banner.xml").isEmpty());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterLaunchUpdatesAndFailedCheckAskBeforeGoingOn() {
        storeRowWithCurrentContent();
        // Version 1.5 gives the minor-update dialog; the splash starts nothing until OK is
        // pressed.
        server.content.version = "1.5";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the minor update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        pressOk();
        assertEquals(MyEAPTestActivity.class.getName(), component(waitForNextStarted(splash)));

        // Without the reset, the previous dialog would satisfy the next waitFor at once.
        ShadowAlertDialog.reset();
        // Version 2.0 gives the major-update dialog, after which OK leaves the app for the
        // launcher.
        server.content.version = "2.0";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the major update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        pressOk();
        assertTrue(isHome(waitForNextStarted(splash)));

        ShadowAlertDialog.reset();
        // The version stays at 2.0 here, yet the failed check shows its own message, and after OK
        // the app goes on to home.
        server.content.versionFails = true;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the failed check dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.version_validation_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pressOk();
        Intent toHome = waitForNextStarted(splash);
        assertEquals(MyEAPTestActivity.class.getName(), component(toHome));
        // Home hands the row on to Profile's registration, which saves its status in it.
        assertNotNull(toHome.getSerializableExtra("data"));
    }
}
