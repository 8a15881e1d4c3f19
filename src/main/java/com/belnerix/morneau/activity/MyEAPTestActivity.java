/*
 * Runs the app's main screen: a navigation drawer whose menu rows come from resource arrays (one
 * set when logged in, one when logged out), and a content frame whose fragment follows the
 * selected row. On creation it loads stored general data in the background. The callback for that
 * data either starts a version check when nothing is stored, or switches push messaging on or off
 * and may prompt the user to register. Action bar items open online tools or a chat queue choice,
 * and the pre-survey result for chat returns through taskComplete. Push messages arriving as
 * broadcasts, or from a launch by a notification, are shown as dialogs.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.MessagesSharedPerferenceService;
import com.belnerix.morneau.services.PushRegisterService;
import com.belnerix.morneau.task.FetchGeneralDataTask;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.task.RegisterPushTask;
import com.belnerix.morneau.task.SaveGeneralDataTask;
import com.belnerix.morneau.task.ValidateVersionTask;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;
import com.belnerix.morneau.util.TrackerStore;

import java.util.Hashtable;
import java.util.List;

public class MyEAPTestActivity extends BaseStartUpFragmentActivity implements AppStartUpAsyncDelegate, GenericWithDataAsyncDelegate {

    /**
     * Set in onCreate from the launch intent's "validateVersion" extra; register() only acts when
     * it is true.
     */
    boolean ifRequiredValidateVersion;

    /**
     * The "data" extra from the launch intent, which may be null. It is passed to every content
     * fragment. Because generalDataFetched's parameter shadows it, only "this.data" there refers
     * to this field.
     */
    private GeneralData data;

    /**
     * Title shown while the drawer is closed; setActionBarTitle updates it so that closing the
     * drawer restores the current section's title.
     */
    private CharSequence mTitle;
    /**
     * Title shown while the drawer is open.
     */
    private CharSequence mDrawerTitle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static, so it is shared by every instance. The adapter's row count and selectItem's bounds
     * both read it, and onResume replaces it whenever the login state may have changed.
     */
    public static String[] titles;
    public String[] descriptions;
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Drawer icon resource ids, parallel to titles and descriptions; an entry is -1 when the array
     * item has no resource.
     */
    public int[] images;

    /**
     * Drawer position last selected through selectItem; onKeyDown compares it with 1 to decide
     * what Back does.
     */
    private int selectedSection;

    /**
     * Static flag set to true just before PreSurveyActivity is started from the chat flow in
     * taskComplete.
     */
    public static boolean launchedFromTab1 = false;

    private boolean registered = false;
    /**
     * True once registerPushHelper has run, so register() does not register again; unregister()
     * sets it back to false.
     */
    private boolean receivePush = false;

    // Tab Click States
    public static final int TAB_HOME = 0;
    public static final int TAB_SERVICES = 2;
    public static final int TAB_CONTACT = 3;

    /**
     * Broadcast action this activity listens for while it exists; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.belnerix.morneau.activity.DISPLAY_MESSAGE";

    /**
     * Shows a single dialog for the broadcast's "message" extra when that extra is present and
     * non-empty; otherwise it shows a dialog for each stored message.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ( !StringUtil.isNullorEmpty(intent.getStringExtra("message"))){
                        displayNotifications(intent.getStringExtra("message"));
                    } else {
                        displayNotifications();
                    }
                }
            };

    /**
     * Reads the stored push messages and shows one dialog per message. An empty list shows
     * nothing. Pressing OK on any dialog clears every notification of this app from the status
     * bar.
     */
    public void displayNotifications() {
        List<String> messages = MessagesSharedPerferenceService.getMessages(this);

        // Walks from the last index down to 0. With three messages it creates dialogs for indices
        // 2, 1 and 0 in that order, so index 0 is shown last.
        for(int i = messages.size();i>0;i--) {
            String msg = messages.get(i-1);

            AlertDialog alertDialog = new AlertDialog.Builder(
                    this).create();
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    NotificationManager mNotificationManager = (NotificationManager) MyEAPTestActivity.this.getSystemService( Context.NOTIFICATION_SERVICE );
                    // cancelAll removes all of this app's notifications, not only the one tied to
                    // this message.
                    mNotificationManager.cancelAll();
                }
            });
            alertDialog.setMessage(msg);

            alertDialog.show();
        }

    }

    /**
     * Shows one dialog for a message delivered directly in the broadcast, without reading it from
     * storage first. Pressing OK clears all of this app's notifications.
     */
    public void displayNotifications(String msg) {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    this).create();
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MessagesSharedPerferenceService.getMessages(MyEAPTestActivity.this);

                    NotificationManager mNotificationManager = (NotificationManager) MyEAPTestActivity.this.getSystemService( Context.NOTIFICATION_SERVICE );
                    mNotificationManager.cancelAll();
                    dialog.dismiss();
                }
            });
            alertDialog.setMessage(msg);

            alertDialog.show();

    }

    /**
     * Rebuilds the drawer arrays on every resume, so that a login or logout done in another
     * activity changes the menu when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The logged-in arrays use a different row order from the logged-out arrays; selectItem's
        // two switch blocks depend on these orders.
        if(SessionStore.getInstance().isLoggedIn()){
            titles = getResources().getStringArray(R.array.post_login_drawer_items_title);
            descriptions = getResources().getStringArray(R.array.post_login_drawer_items_description);

            TypedArray imgs = getResources().obtainTypedArray(R.array.post_login_drawer_items_images);
            images = new int[imgs.length()];
            for(int i = 0; i < imgs.length(); i++){

                // getResourceId returns -1 when the item at i is not a resource reference.
                images[i] = imgs.getResourceId(i, -1);
            }
        } else {
            titles = getResources().getStringArray(R.array.drawer_items_title);
            descriptions = getResources().getStringArray(R.array.drawer_items_description);

            TypedArray imgs = getResources().obtainTypedArray(R.array.drawer_items_images);
            images = new int[imgs.length()];
            for(int i = 0; i < imgs.length(); i++){

                images[i] = imgs.getResourceId(i, -1);
            }
        }

        // Invalidating makes the ListView rebuild every row from the new arrays. A plain change
        // notification could keep the old row views.
        if(mDrawerList != null){
            SideMenuArrayAdapter adapter = (SideMenuArrayAdapter) mDrawerList.getAdapter();
            if(adapter != null){
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Builds the drawer and its toggle, reads the launch extras, shows the home section on a fresh
     * start, starts the general-data load, and registers the push-message receiver. The receiver
     * must stay paired with the unregisterReceiver call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        TrackerStore.getInstance().initTracker(this);

        mDrawerTitle = getResources().getString(R.string.menu);
        mTitle = "";
        // Starts with the logged-out arrays; onResume, which runs after onCreate, swaps in the
        // logged-in set if a session exists.
        titles = getResources().getStringArray(R.array.drawer_items_title);
        descriptions = getResources().getStringArray(R.array.drawer_items_description);

        TypedArray imgs = getResources().obtainTypedArray(R.array.drawer_items_images);
        images = new int[imgs.length()];
        for(int i = 0; i < imgs.length(); i++){

            images[i] = imgs.getResourceId(i, -1);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Drawer width is three quarters of the screen width in pixels; on a screen 1080 px wide
        // that is 1080 * 3 / 4 = 810.
        int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.width = width;
        mDrawerList.setLayoutParams(params);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The adapter reads the outer fields titles, descriptions and images when it builds each
        // row, so replacing those arrays and invalidating the adapter is enough to change the
        // menu.
        mDrawerList.setAdapter(new SideMenuArrayAdapter());
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle links the action bar home icon to the drawer and swaps the title when the
        // drawer opens or closes. Invalidating the options menu makes onPrepareOptionsMenu hide or
        // show the action items.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Extras read here: "validateVersion" (boolean), which allows push registration, and
        // "data" (GeneralData), which is handed to the fragments.
        Intent i = getIntent();
        if(i != null) {
            if ( i.getBooleanExtra("validateVersion",false) ) {
                ifRequiredValidateVersion=true;
            }
            this.data = (GeneralData) i.getSerializableExtra("data");
        }

        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // held before, and selectItem is not called.
        if (savedInstanceState == null) {
            selectItem(1);
        }

        getActionBar().setTitle(mTitle);

        // ask for general data
        FetchGeneralDataTask task = new FetchGeneralDataTask(this, this);
        // This activity is the task's delegate; generalDataFetched is the delegate callback that
        // handles the loaded data.
        task.execute();

        // When the app was opened from a push notification, the stored messages are shown at once.
        if ( i!= null && i.getBooleanExtra("fromPush",false)){
            displayNotifications();
        }

        // Only senders holding the package's C2D_MESSAGE permission can deliver
        // DISPLAY_MESSAGE_ACTION to this receiver.
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter(DISPLAY_MESSAGE_ACTION),
                getPackageName() + ".permission.C2D_MESSAGE", null);
    }

    /**
     * Use this instead of calling setTitle directly, so that the title survives opening and
     * closing the drawer.
     */
    public void setActionBarTitle(String title){
        mTitle = title;
        getActionBar().setTitle(title);
    }

    /**
     * Unregisters the receiver added in onCreate, so it is not left registered after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    /**
     * Back from any section other than 1 returns to section 1 instead of leaving the activity;
     * from section 1, Back gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        // Logged out, selectedSection can be 3 after the org search is opened, so Back then also
        // goes to section 1.
        if(keyCode == KeyEvent.KEYCODE_BACK && selectedSection != 1){
            selectItem(1);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Handles the general data loaded in onCreate. A null value means nothing is stored yet. In
     * that case a fresh record is built in the inherited generalData field and passed to a version
     * check. Otherwise the record's push setting and user registration status decide what happens
     * next.
     */
    @Override
    public void generalDataFetched(GeneralData data) {
        if(data == null){
            String currentLanguage = LanguageUtil.getLanguage();

            // no stored data yet, send the version check off
            generalData = new GeneralData();
            // Defaults for a new record: not the first run, the device's current language, and the
            // disclaimer marked as viewed.
            generalData.setFirstTime(false);
            generalData.setLanguage(currentLanguage);
            generalData.setDisclaimerViewed(true);

            ValidateVersionTask task = new ValidateVersionTask(this, this, generalData, true);
            task.execute();

        } else {
            // Push follows the stored preference each time data loads. It is registered when
            // enabled and unregistered otherwise.
            if ( data != null && data.isReceivePush() ) {
                register(data);
            } else {
                unregister();
            }

            // Statuses DECLINE and COMPLETED end the registration prompt for good; every other
            // status can prompt again.
            if(data.getUserRegStatus() != GeneralData.USER_REG_STATUS_DECLINE && data.getUserRegStatus() != GeneralData.USER_REG_STATUS_COMPLETED){
                // Checks the field from the launch intent, not the parameter. Without a "data"
                // extra, no reminder counting or registration prompt happens.
                if (this.data != null){
                    // A REMIND_ME status postpones the prompt for up to five loads. A count of 4
                    // is raised to 5 and saved; at the next load 5 is not below 5, so the
                    // registration screen opens.
                    if(data.getUserRegStatus() == GeneralData.USER_REG_STATUS_REMIND_ME && data.getUserRegStatusCount() < 5){
                        // remind me later
                        data.setUserRegStatusCount(data.getUserRegStatusCount() + 1);
                        // The increased count has to be saved, or every launch would see the same
                        // count and the prompt would never come.
                        SaveGeneralDataTask task = new SaveGeneralDataTask(this, data);
                        task.execute();
                    } else {
                        // show the register now
                        Intent i = new Intent(this, StartUpUserInfoActivity.class);
                        // Any status other than DECLINE, COMPLETED or a REMIND_ME still under its
                        // limit opens the registration screen at once, with the loaded data passed
                        // along.
                        i.putExtra("data", data);
                        startActivity(i);
                    }
                }
            }
        }
    }

    private void register(GeneralData data) {
        // Runs once per activity instance, because registerPushHelper sets receivePush, and only
        // when launched with "validateVersion". The stored row is marked, since the "data" extra
        // is missing after a failed version check.
        if ( !receivePush && ifRequiredValidateVersion ) {
            data.setReceivePush(true);
            RegisterPushTask task = new RegisterPushTask(this,true);
            task.execute();
            registerPushHelper();
        }
    }

    /**
     * Inflates the action bar items; onPrepareOptionsMenu then controls whether they are visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides both action items while the drawer is open, so the drawer title is not crowded. The
     * drawer callbacks invalidate the menu so this runs again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_online_access).setVisible(!drawerOpen);
        menu.findItem(R.id.action_chat_now).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toggle consumes taps on the home icon to open or close the drawer; every other item
        // falls through to the switch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return handled;
        }

        switch(item.getItemId()){
            case R.id.action_online_access:
                // In Spanish, a "service not available" notice with Continue and Cancel appears
                // first. Continue still opens the online tools.
                if(LanguageUtil.getLanguage().equalsIgnoreCase("es")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            MyEAPTestActivity.this).create();
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
                    alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.continueText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(MyEAPTestActivity.this,
                                    OnlineToolsSplashActivity.class));
                        }
                    });
                    alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    startActivity(new Intent(MyEAPTestActivity.this,
                            OnlineToolsSplashActivity.class));
                }
            break;

            case R.id.action_chat_now:
                // Same Spanish notice as above; Continue leads on to the chat queue choice.
                if(LanguageUtil.getLanguage().equalsIgnoreCase("es")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            MyEAPTestActivity.this).create();
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
                    alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.continueText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pickChatChannel();
                        }
                    });
                    alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    pickChatChannel();
                }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Asks which chat queue to use. The neutral button requests the pre-chat survey for "service"
     * and the positive button requests it for "clinical". The dialog has no cancel button, but it
     * can still be dismissed by other means. Either request reports back through taskComplete.
     */
    public void pickChatChannel() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                MyEAPTestActivity.this).create();

        alertDialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.queue_selection_prompt_support),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreSurveyTask task = new PreSurveyTask(MyEAPTestActivity.this, MyEAPTestActivity.this, "service");
                        task.execute();
                    }
                });
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.queue_selection_prompt_clinical),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        PreSurveyTask task = new PreSurveyTask(MyEAPTestActivity.this, MyEAPTestActivity.this, "clinical");
                        task.execute();
                    }
                });
        alertDialog.setMessage(getString(R.string.queue_selection_prompt));

        alertDialog.show();
    }

    /**
     * syncState sets the drawer indicator to match the drawer's open or closed state after any
     * saved state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Passes configuration changes to the toggle so the drawer indicator is updated for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Position 0, the banner row, and positions at or beyond the title count are ignored.
     * Position-to-screen mapping differs between logged-in and logged-out menus, so it must change
     * together with the drawer arrays.
     */
    private void selectItem(int position) {
        // With 8 titles, positions 1 to 7 are handled; clicks on 0 or on 8 and above do nothing.
        if(position > 0 && position < titles.length){
            selectedSection = position;

            // update the content of the main content section by replacing the fragment
            Fragment fragment;

            // Logged in, row 2 starts the logout screen; logged out, row 2 starts the login
            // screen. Either way the content is reset to the home fragment behind it.
            if(SessionStore.getInstance().isLoggedIn()){
                switch(position){
                    case 0:
                        return;

                    case 1:
                        fragment = new DefaultActivity();
                        break;

                    case 2:
                        startActivity(new Intent(this, LogoutActivity.class));
                        fragment = new DefaultActivity();
                        break;

                    case 3:
                        fragment = new MobileProgramsActivity();
                        break;

                    case 4:
                        fragment = new ProfileActivity();
                        break;

                    case 5:
                        fragment = new ContactUsActivity();
                        break;

                    case 6:
                        fragment = new MyActivitiesFragment();
                        break;

                    case 7:
                        fragment = new HelpActivity();
                        break;

                    default:
                        fragment = new DefaultActivity();
                }

            } else {
                switch(position){
                    case 0:
                        return;

                    case 1:
                        fragment = new DefaultActivity();
                        break;

                    case 2:
                        startActivity(new Intent(this, LoginActivity.class));
                        fragment = new DefaultActivity();
                        break;

                    // The org search opens as its own activity, so the content fragment and title
                    // stay unchanged. The row is marked as checked and the drawer closed here,
                    // because this case returns before the shared code at the end of the method.
                    case 3:
                        // go to org search activity
                        startActivity(new Intent(this, WHLOrgSearchActivity.class));

                        mDrawerList.setItemChecked(position, true);
                        mDrawerLayout.closeDrawer(mDrawerList);

                        return;

                    case 4:
                        fragment = new MobileProgramsActivity();
                        break;

                    case 5:
                        fragment = new ProfileActivity();
                        break;

                    case 6:
                        fragment = new ContactUsActivity();
                        break;

                    case 7:
                        fragment = new HelpActivity();
                        break;

                    // Any position beyond the mapped cases, but still inside titles, shows the
                    // home fragment.
                    default:
                        fragment = new DefaultActivity();
                }
            }

            // Every fragment receives the activity's "data" field under the key "data", even when
            // that field is null.
            Bundle args = new Bundle();
            args.putSerializable("data", data);
            fragment.setArguments(args);

            // The fragment replaces whatever is in content_frame, without adding the change to the
            // back stack.
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            // The activity title is taken from the same titles array, so it matches the drawer row
            // that was clicked.
            setTitle(titles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Receives the PreSurveyTask result. On success the result's data is a Hashtable holding the
     * chat data and the survey, and both are passed to PreSurveyActivity together with an
     * "offline" flag copied from the chat data. On failure a connection error alert is shown.
     */
    @Override
    public void taskComplete(ResultData data) {
        if(data.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)){
            launchedFromTab1 = true;
            Intent i = new Intent(this, PreSurveyActivity.class);

            // The task's keys for chat data and survey data are used to read the two values out of
            // the table.
            Hashtable dataObject = (Hashtable) data.getData();
            ChatData chatData = (ChatData) dataObject.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
            PreChatSurveyData preSurvey = (PreChatSurveyData) dataObject.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);
            i.putExtra("chatData", chatData);
            i.putExtra("survey", preSurvey);

            boolean offline = false;
            if ( chatData.isOffline() ) {
                offline = true;
            }
            i.putExtra("offline",offline);

            startActivity(i);
        } else {
            ScreenUtil.displayAlert(this,
                    this.getResources().getString(R.string.chat_survey_connecting_error));
        }
    }

    /**
     * Builds drawer rows from the outer titles, descriptions and images arrays. descriptions and
     * images must be at least as long as titles, or getItemViewType and getView will index past
     * their ends.
     */
    public class SideMenuArrayAdapter extends BaseAdapter {
        public SideMenuArrayAdapter(){

        }

        @Override
        public int getCount() {
            // No rows are shown until titles has been loaded.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public String getItem(int position) {
            // Returns an empty string for a position past the end instead of throwing.
            return position < titles.length ? titles[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the banner at position 0. Type 2 is a row with a non-empty description,
            // and type 1 is a row without one. For example, a row with description "" gets type 1.
            return position == 0 ? 0 : (descriptions[position] != null && !"".equalsIgnoreCase(descriptions[position])) ? 2 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType, so that ListView only hands
            // getView recycled views built from the same layout.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(position == titles.length){
                TextView tv;

                if(convertView == null){
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);
                }

                tv = (TextView) convertView.findViewById(R.id.title);
                tv.setText(getItem(position));

                ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                img.setImageResource(R.drawable.about_us_icon);

            } else {
                // A recycled convertView always comes from the same type, so the inflate calls are
                // skipped safely and the findViewById lookups match the layout.
                int type = getItemViewType(position);
                if(type == 0){

                    // print banner
                    if(convertView == null){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_banner, null);
                    }

                    ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                    TextView title = (TextView) convertView.findViewById(R.id.title);

                    img.setImageResource(images[position]);

                    // Logged in, the banner shows the branding name followed by the session's
                    // organization name; logged out, its text is blank.
                    if (SessionStore.getInstance().isLoggedIn()) {
                        title.setText(String.format("%s %s", getString(R.string.CompanyNameBranding), SessionStore.getInstance().getVersionData().getOrganizationName()));
                    } else {
                        title.setText("");
                    }

                } else if (type == 1){

                    // print with no descriptions

                    TextView tv;

                    if(convertView == null){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);
                    }

                    tv = (TextView) convertView.findViewById(R.id.title);
                    tv.setText(titles[position]);

                    ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                    img.setImageResource(images[position]);
                } else {
                    // print with descrptions

                    TextView tv;

                    if(convertView == null){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_with_description, null);
                    }

                    tv = (TextView) convertView.findViewById(R.id.title);
                    tv.setText(titles[position]);

                    TextView tv1 = (TextView) convertView.findViewById(R.id.description);
                    tv1.setText(descriptions[position]);

                    ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                    img.setImageResource(images[position]);
                }

            }

            return convertView;
        }
    }

    /**
     * Passes the tapped position straight to selectItem, so the list positions must match the
     * mappings there.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Registers the device for push. An empty registration id means the device is not yet
     * registered with GCM, so GCM registration starts. An id that exists but is not registered on
     * the server is sent to the backend on a background thread.
     */
    private void registerPushHelper(){
        receivePush = true;

        // GCMRegistrar throws here if the device or manifest cannot support GCM; registration
        // with GCM then stops, though register() has already told the backend.
        try {
            GCMRegistrar.checkDevice(this);

            GCMRegistrar.checkManifest(this);
        } catch (UnsupportedOperationException | IllegalStateException e) {
            return;
        }

        // GCMRegistrar returns an empty string while no registration id is stored for this app.
        final String regId = GCMRegistrar.getRegistrationId(this);


        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            if ( !GCMRegistrar.isRegisteredOnServer(this) ) {

            final MyEAPTestActivity activity = this;
            // The backend call runs off the main thread. If the backend rejects the id, the device
            // unregisters from GCM so the two sides stay in agreement.
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    boolean registered = PushRegisterService.register(regId);

                    if (!registered) {
                        // registration failed. Unregister now.
                        GCMRegistrar.unregister(activity);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing the reference after the task finishes leaves mRegisterTask non-null
                    // only while a registration is running.
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute(null, null, null);
            }
        }

    }

    /**
     * Tells the backend to stop sending push messages and clears receivePush, so a later
     * register() call can register again.
     */
    private void unregister() {
        RegisterPushTask task = new RegisterPushTask(this,false);
        task.execute();
        receivePush = false;

        // An empty id means the device holds no GCM registration, so there is nothing to
        // unregister.
        final String regId = GCMRegistrar.getRegistrationId(this);
        // Unregister from GCM when not registered on the back end
        if ( !regId.equals("") ) {
            if ( !GCMRegistrar.isRegisteredOnServer(this) ) {
                GCMRegistrar.unregister(this);
            }
        }
    }

}
