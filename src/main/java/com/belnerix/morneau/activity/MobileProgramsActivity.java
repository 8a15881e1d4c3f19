/*
 * Shows a list of mobile program entries built from matching title, description and image resource
 * arrays, and sends each tap to a counselling disclaimer screen, a browser page, a chat-queue
 * choice or an online tools screen. onCreateView fills those arrays and then attaches the adapter
 * and the click listener, both of which index the arrays by list position, so the arrays must line
 * up entry for entry. For the chat entry, a queue dialog sets selectedQueue and starts
 * PreSurveyTask with this fragment as its delegate. taskComplete then receives that result and
 * opens the pre-chat survey or shows an error alert. When the language is Spanish, each tap first
 * passes through a confirm dialog.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.ScreenUtil;

import java.util.Hashtable;

/**
 * The Class MobileProgramsActivity.
 */

public class MobileProgramsActivity extends Fragment implements GenericWithDataAsyncDelegate {

    /** The titles. */
    public static String[] titles;

    /**
     * Description per list position; a null or empty entry makes the adapter draw that row with
     * the title-only layout instead of the description layout.
     */
    public String[] descriptions;

    /** The images. */
    public int[] images;

    /** The list view. */
    private ListView listView;

    public Class[] classes = {ECounsellingLoginActivity.class, null,
            DefaultActivity.class,
            DefaultActivity.class
    };

    /**
     * Queue name, "service" or "clinical", set by the queue dialog's buttons just before
     * PreSurveyTask is built with it; stays null until the user picks one.
     */
    private String selectedQueue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_list, container,
                false);
        ((MyEAPTestActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.mobileProgramsTitle));
        // titles is static, so its value is shared by all instances of this fragment; getCount
        // returns 0 while it is still null.
        titles = this.getResources().getStringArray(R.array.mobile_program_title);
        descriptions = this.getResources().getStringArray(R.array.mobile_program_description);
        // Image resource ids come from a typed array, because a plain int array resource cannot
        // hold drawable references.
        TypedArray imgs = getResources().obtainTypedArray(R.array.mobile_program_images);

        // images is sized from the typed array, and getView indexes it by position, so this array
        // needs at least as many entries as titles.
        images = new int[imgs.length()];
        for (int i = 0; i < imgs.length(); i++) {
            // An entry that is not a resource reference yields -1 here, the given default.
            images[i] = imgs.getResourceId(i, -1);
        }

        // Recycle the typed array...
        imgs.recycle();

        listView = (ListView) rootView.findViewById(R.id.list);
        // The listener and adapter are inner classes, so they read titles, descriptions and images
        // from this fragment as filled above.
        listView.setOnItemClickListener(new ListClickListener());

        listView.setAdapter(new ListArrayAdapter());

        // Sends a logging event with the two screen labels and LoggingTask.LOGGING_URL, once each
        // time the view is created.
        LoggingTask logger = new LoggingTask();
        logger.execute(new String[]{"Home", "MobilePrograms", LoggingTask.LOGGING_URL});

        return rootView;
    }

    /**
     * Maps each position to one of three row layouts, picked by getItemViewType, and fills the
     * title, description and icon from the fragment's arrays.
     */
    public class ListArrayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public String getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: a description of "" or null gives type 1, the title-and-icon row; any other
            // text gives type 2, the row with a description.
            if (descriptions[position] != null && !"".equalsIgnoreCase(descriptions[position])) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to be below this count, so 3
            // covers the types 0 to 2 handled in getView.
            return 3;
        }

        /**
         * A non-null convertView is reused as is; ListView hands back only a view of the same
         * type, so the ids looked up here exist in it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item_banner, null);
                }

                ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                img.setImageResource(images[position]);
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.title);
                tv.setText(titles[position]);

                ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                img.setImageResource(images[position]);
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_description, null);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.title);
                tv.setText(titles[position]);

                TextView tv1 = (TextView) convertView.findViewById(R.id.description);
                tv1.setText(descriptions[position]);

                ImageView img = (ImageView) convertView.findViewById(R.id.icon);
                img.setImageResource(images[position]);
            }

            return convertView;
        }
    }

    /**
     * Handles clicks on the mobile program list items.
     */
    public class ListClickListener implements AdapterView.OnItemClickListener {

        /**
         * Under Spanish, Continue dismisses the dialog and runs itemSelected with the same
         * position, while Cancel, or backing out of the cancelable dialog, opens nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
            // For Spanish, ask the user to confirm before opening a service
            if (LanguageUtil.getLanguage().equalsIgnoreCase("es")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setCancelable(true);
                alertDialog.setMessage(getString(R.string.serviceNotAvailable));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        itemSelected(parent, view, position, id);
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                itemSelected(parent, view, position, id);
            }

        }

        public void itemSelected(AdapterView<?> parent, View view, final int position, final long id) {
            Intent intent;
            // The cases rely on the order of the title resource array: 0 disclaimer, 1 browser, 2
            // chat queue, 3 online tools; any other position does nothing.
            switch (position) {

                case 0:
                    startActivity(new Intent(getActivity(),
                            ECounsellingDisclaimerActivity.class));
                    break;
                case 1:
                    // Logs a services event before the browser is opened for this entry.
                    LoggingTask loggerT = new LoggingTask();
                    loggerT.execute(new String[]{"Services", "MobileFinancial", LoggingTask.LOGGING_URL});

                    // The language code from the string resources is passed as the user_lang query
                    // parameter, and ACTION_VIEW hands the page to whatever app can open it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/mobile/login.php?user_lang=" + getResources().getString(R.string.online_access_lanugage_code)));
                    startActivity(browserIntent);
                    break;
                case 2:

                    // Let the user pick the chat queue before loading the pre-chat survey
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    // Neutral picks the "service" queue and positive the "clinical" queue; each
                    // starts its own PreSurveyTask, whose result comes back through taskComplete.
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.queue_selection_prompt_support), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            selectedQueue = "service";
                            PreSurveyTask task = new PreSurveyTask(MobileProgramsActivity.this, getActivity(), selectedQueue);
                            task.execute();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.queue_selection_prompt_clinical), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            selectedQueue = "clinical";
                            PreSurveyTask task = new PreSurveyTask(MobileProgramsActivity.this, getActivity(), selectedQueue);
                            task.execute();
                        }
                    });

                    alertDialog.setMessage(getString(R.string.queue_selection_prompt));

                    alertDialog.show();

                    break;

                case 3:
                    intent = new Intent(getActivity(),
                            OnlineToolsSplashActivity.class);
                    startActivity(intent);
                    break;

            }
        }

    }

    /**
     * Callback from PreSurveyTask, which was given this fragment as its delegate when the chat
     * queue was picked.
     */
    @Override
    public void taskComplete(ResultData result) {
        // The screen may have been left while the survey loaded; then nothing is shown.
        if (!isAdded())
            return;
        // The result string is compared with ResultData.SUCCESSFUL ignoring case; any other value
        // shows the connecting error alert.
        if (result.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)) {

            Intent intent = new Intent(getActivity(),
                    PreSurveyActivity.class);
            // On success the task's data is a Hashtable keyed by the PreSurveyTask constants,
            // holding the chat data and the survey data.
            @SuppressWarnings("unchecked")
            Hashtable<String, Object> dataObject = (Hashtable<String, Object>) result.getData();
            ChatData chatData = (ChatData) dataObject.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
            PreChatSurveyData preSurvey = (PreChatSurveyData) dataObject.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);


            intent.putExtra("chatData", chatData);
            intent.putExtra("survey", preSurvey);
            // The offline state is also sent as its own boolean extra, copied from
            // chatData.isOffline().
            boolean offline = false;
            if (chatData.isOffline())
                offline = true;
            intent.putExtra("offline", offline);
            startActivity(intent);
        } else {
            ScreenUtil.displayAlert(getActivity(), getResources().getString(R.string.chat_survey_connecting_error));
        }
    }

}
