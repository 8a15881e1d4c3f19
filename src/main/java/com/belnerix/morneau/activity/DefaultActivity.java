/*
 * Home-screen fragment showing a rotating banner, a call button for the user's preferred support
 * number, and buttons that open the other sections. The banner images come from the local database
 * for the current language. updateFavorites works out the number from shared preferences, the
 * global phone table and the login session. It runs again whenever the choice changes: from the
 * number-choice callbacks, from the global-numbers result, and on every resume. onCreateView must
 * run before onStart and onResume, because it assigns the pager, login popup and title views they
 * use. Chat goes through pickChatChannel and a PreSurveyTask, whose result comes back in
 * taskComplete and opens the survey screen.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.belnerix.morneau.BannerFragmentAdapter;
import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.GlobalPhoneNumbers;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DefaultActivity extends Fragment implements GenericWithDataAsyncDelegate, ChooseCallNumberDialogFragment.IChooseCallNumberDialog{
    /**
     * Request code passed to startActivityForResult in selectGlobalNumber and matched again in
     * onActivityResult.
     */
    public static int TOLL_FREE_RESULT_CODE = 2;

    /**
     * Set by updateFavorites when the chosen global country is in the blocked table; the call
     * button then shows a disclaimer before dialing.
     */
    private boolean blockedNumber;
    /**
     * Number the call button dials; the click listeners read this field when tapped, so they
     * always use the latest value from updateFavorites.
     */
    private String number;
    private GeneralData data;
    private BannerFragmentAdapter mAdapter;
    private AutoScrollViewPager mPager;
    private IconPageIndicator mIndicator;
    private TextView mOrganizationTitle;
    /**
     * Labels offered by the number-choice dialog, rebuilt in onResume: three fixed entries, plus
     * the organization name as a fourth when logged in.
     */
    private List<String> callNumbers;
    private RelativeLayout mLoginPopup;
    /**
     * Queue name sent with the pre-chat survey request, either "service" or "clinical".
     */
    private String selectedQueue;
    ProgressDialog pd = null;

    Dialog about = null;



    @Override
    public void onPause() {
        super.onPause();

        // Stops banner scrolling while the fragment isn't visible; onResume starts it again.
        if(mPager != null) {
            mPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mPager != null) {
            // 10 * 1000 ms, so the banner advances every 10 seconds.
            mPager.startAutoScroll(10 * 1000);
            mPager.setInterval(10 * 1000);
        }
        // Rebuilt on every resume, so logging in or out in another screen changes the offered
        // entries the next time this fragment is shown.
        callNumbers = new ArrayList<String>();
        callNumbers.add(getString(R.string.northAmerica));
        callNumbers.add(getString(R.string.outsideNorthAmerica));
        callNumbers.add(getString(R.string.other));

        if(!SessionStore.getInstance().isLoggedIn()){
            mOrganizationTitle.setVisibility(View.GONE);
        }else {
            mOrganizationTitle.setText(SessionStore.getInstance().getVersionData().getOrganizationName());
            mOrganizationTitle.setVisibility(View.VISIBLE);
            callNumbers.add(SessionStore.getInstance().getVersionData().getOrganizationName());

            // Once the user has logged in, the login prompt is no longer needed and is hidden.
            if(mLoginPopup.getVisibility() == View.VISIBLE){
                mLoginPopup.setVisibility(View.GONE);
            }
        }
        // The call button follows the login state too, as the title does.
        updateFavorites(getView());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Slides the login prompt in from the top only when the session allows it and nobody is
        // logged in; in every other case it stays hidden.
        if(SessionStore.getInstance().shouldShowCanLoginNow(getActivity()) && !SessionStore.getInstance().isLoggedIn()){
            Animation anim = AnimationUtils.loadAnimation(mLoginPopup.getContext(), R.anim.top_down);
            mLoginPopup.startAnimation(anim);

            mLoginPopup.setVisibility(View.VISIBLE);
        }else{
            mLoginPopup.setVisibility(View.GONE);
        }
    }

    public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){

        // The caller must put a GeneralData under "data"; it is forwarded unchanged to the
        // assess-me and mobile-programs screens.
        data = (GeneralData)getArguments().get("data");

        String currentLanguage = LanguageUtil.getLanguage();

        View rootView = inflater.inflate(R.layout.screen_default, container, false);

        DatabaseAdapter dbHelper = null;
        // Stays null if opening or reading the database throws, and the banner adapter is then
        // built with null.
        List<byte[]> banner = null;

        try{
            dbHelper = new DatabaseAdapter(getActivity());
            dbHelper.open();

            banner = dbHelper.fetchBanner(currentLanguage);
        }
        catch(Exception e){
            // banner stays null when the database can't be read
        }
        finally{
            // Closes the database whether or not the fetch succeeded.
            if(dbHelper != null)
                dbHelper.close();
        }

        ((MyEAPTestActivity)getActivity()).setActionBarTitle("");


        mAdapter = new BannerFragmentAdapter(getFragmentManager(), banner);
        mPager = (AutoScrollViewPager)rootView.findViewById(R.id.pager);
        // Same 10-second timing as onResume, so scrolling already runs on first display.
        mPager.startAutoScroll(10 * 1000);
        mPager.setInterval(10 * 1000);
        mPager.setAdapter(mAdapter);
        mIndicator = (com.viewpagerindicator.IconPageIndicator)rootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Fills the call button's text and action from saved preferences before the view is
        // returned.
        updateFavorites(rootView);

        Button b = (Button)rootView.findViewById(R.id.changeNumberButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggingTask logger = new LoggingTask();
                // Records the change-number tap with the logging service before the dialog opens.
                logger.execute("homePagePhoneNumber", "HomePhoneChange", LoggingTask.LOGGING_URL);
                ChooseCallNumberDialogFragment fragment = new ChooseCallNumberDialogFragment();
                Bundle args = new Bundle();
                // Bundle holds arrays rather than lists, so the labels are copied into a String
                // array first; onResume has filled callNumbers before any click can happen.
                String[] numbers = new String[callNumbers.size()];
                callNumbers.toArray(numbers);
                args.putStringArray("numbers", numbers);
                fragment.setArguments(args);
                // This fragment implements the dialog's callback interface; its select methods
                // below save the choice and refresh the call button.
                fragment.show(getChildFragmentManager(), "chooseNumberDialogFragment");
            }
        });

        ImageButton btm = (ImageButton) rootView.findViewById(R.id.assessMeButton);
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new AssessMeActivity();
                Bundle args = new Bundle();
                args.putSerializable("data", data);
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                // Replaces whatever fills content_frame; no back-stack entry is added.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

        });

        ImageButton btm1 = (ImageButton) rootView.findViewById(R.id.bookAServiceButton);
        btm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Spanish, warns that the service isn't available and opens the online tools
                // only if the user continues; cancel just closes the alert.
                if (LanguageUtil.getLanguage().equalsIgnoreCase("es")){
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
                    alertDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getActivity(), OnlineToolsSplashActivity.class));
                                }
                            });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                }
                else {
                    startActivity(new Intent(getActivity(), OnlineToolsSplashActivity.class));
                }
            }

        });

	    ImageButton btm2 = (ImageButton) rootView.findViewById(R.id.articlesButton);
        btm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ArticlesAndResourcesActivity();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

        });

	    ImageButton btm3 = (ImageButton) rootView.findViewById(R.id.mobileProgramsButton);
        btm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new MobileProgramsActivity();
                Bundle args = new Bundle();
                args.putSerializable("data", data);
                fragment.setArguments(args);
	            FragmentManager fragmentManager = getFragmentManager();
	            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

        });

		ImageButton btm4 = (ImageButton) rootView.findViewById(R.id.chatNowButton);
        btm4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same Spanish warning as above, placed in front of the chat queue choice.
                if (LanguageUtil.getLanguage().equalsIgnoreCase("es")) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
                    alertDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    pickChatChannel();
                                }
                            });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                }
                else{
                    pickChatChannel();
                }
            }
        });

		ImageButton btm5 = (ImageButton) rootView.findViewById(R.id.myservicesButton);
        btm5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyServicesActivity.class);
                startActivity(intent);
            }

        });

        //setup login popup
        mLoginPopup = (RelativeLayout) rootView.findViewById(R.id.login_popup);

        TextView mLoginImage = (TextView) rootView.findViewById(R.id.login_popup_btn);
        mLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        ImageView mLoginClose = (ImageView) rootView.findViewById(R.id.login_popup_close);
        mLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the hide animation first and sets GONE only in onAnimationEnd, so the
                // popup stays visible while it slides away.
                Animation anim = AnimationUtils.loadAnimation(mLoginPopup.getContext(), R.anim.bottom_up_to_hide);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      mLoginPopup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mLoginPopup.startAnimation(anim);

            }
        });

        // Assigned before the view is returned, because onResume reads it on every resume.
        mOrganizationTitle = (TextView) rootView.findViewById(R.id.organization_title);


        return rootView;

    }

    /**
     * Asks which queue to chat with. Either button stores its queue in selectedQueue and starts a
     * PreSurveyTask with this fragment as delegate, so the answer arrives in taskComplete.
     */
    public void pickChatChannel(){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.queue_selection_prompt_support), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                selectedQueue="service";

                PreSurveyTask task = new PreSurveyTask(
                        DefaultActivity.this,
                        getActivity(), selectedQueue);

                task.execute();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.queue_selection_prompt_clinical), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                selectedQueue = "clinical";
                PreSurveyTask task = new PreSurveyTask(
                        DefaultActivity.this,
                        getActivity(), selectedQueue);
                task.execute();
            }
        });
        // set dialog message
        alertDialog.setMessage(getString(R.string.queue_selection_prompt));
        alertDialog.show();
    }

	/**
	 * Saves a country label and number to the preferences file that updateFavorites reads. It
	 * clears mainPreferredOther, so the saved number is used instead of the global table. A null
	 * number leaves the preferences untouched.
	 */
	public void setNumber(String country, String phoneNumber){
		if(phoneNumber != null) {
			SharedPreferences settings = getActivity().getSharedPreferences("MyEAPGeneralUserData", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("mainPreferredCountry", country);
			editor.putString("mainPreferredCountryNumber", phoneNumber);
			editor.putBoolean("mainPreferredOther", false);
			// commit writes synchronously, so the updateFavorites call that follows in each select
			// method already sees the new values.
			editor.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getBooleanExtra defaults to true, so a returned intent without an "updated" extra still
		// refreshes the button; a null intent does not.
		if ((requestCode == TOLL_FREE_RESULT_CODE) && (data != null) && data.getBooleanExtra("updated", true)) {
			updateFavorites(getView());
		}
	}

	/**
	 * Picks the number and country label in order: the North America default, then the saved
	 * favourite, then the organization number when logged in. Example: a favourite picked from the
	 * global list, with mainPreferredOther true, gives that country's table number, and
	 * blockedNumber is true if the country is a blocked-table key. After login the number becomes
	 * the organization's, but the label keeps that country.
	 */
	private void updateFavorites(View rootView){
        // Phone Number
        number = getResources().getString(R.string.contact_us_fromCanadaNumber);
		String country = getResources().getString(R.string.northAmerica);

        SharedPreferences settings = getActivity().getSharedPreferences("MyEAPGeneralUserData", Activity.MODE_PRIVATE);
        String favorite = settings.getString("mainPreferredCountry", null);
        blockedNumber = false;
        if(!StringUtil.isNullorEmpty(favorite)){
            country = favorite;
            if(settings.getBoolean("mainPreferredOther", false)){
                // Looks the number up by the saved country name; a name missing from the table
                // yields null.
                number = (String) GlobalPhoneNumbers.getInstance().getCountriesPhoneNumber().get(favorite);
                blockedNumber = GlobalPhoneNumbers.getInstance().getBlockedNumbers().containsKey(favorite);
            }
            else{
				blockedNumber = false;
                number = settings.getString("mainPreferredCountryNumber", null);
            }
        }

        if(SessionStore.getInstance().isLoggedIn()){
            // A logged-in user always dials the organization number, whatever was saved; the
            // country label keeps its earlier value.
            number = SessionStore.getInstance().getVersionData().getOrganizationTelephoneNumber();
        }

        Button b = (Button)rootView.findViewById(R.id.callButton);
        // The callNumber format receives the number first and the country second.
        b.setText(String.format(getResources().getString(R.string.callNumber), number, country));
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocked numbers are dialed at once, and blocked ones only after the disclaimer
                // is acknowledged with OK. Both paths log the same "HomeCall" event.
                if(!blockedNumber) {
                    LoggingTask logger = new LoggingTask();
                    logger.execute("phone", "HomeCall", LoggingTask.LOGGING_URL);
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL places the call directly, without stopping at the dialer, which
                    // requires the phone-call permission.
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                }else{
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage(getResources().getString(R.string.contact_us_globalDisclaimer));
                    alertDialog.setButton(
                            DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    LoggingTask logger = new LoggingTask();
                                    logger.execute("phone", "HomeCall", LoggingTask.LOGGING_URL);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + number));
                                    startActivity(callIntent);
                                }
                            });
                    alertDialog.show();
                }
            }
        });
	}

	//	 ********* Interface Methods ********

	@Override
	public void taskComplete(ResultData data) {
		// On success the data is a Hashtable holding the chat and survey objects under
		// PreSurveyTask's result keys. Nothing is shown once the screen was left while the survey
		// loaded.
		if(!isAdded())
			return;
		if(data.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL))
		{
			MyEAPTestActivity.launchedFromTab1 = true;
			Intent intent = new Intent(getActivity(), PreSurveyActivity.class);

			Hashtable dataObject = (Hashtable)data.getData();
			ChatData chatData = (ChatData)dataObject.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
			PreChatSurveyData preSurvey = (PreChatSurveyData)dataObject.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);
			intent.putExtra("chatData", chatData);
			intent.putExtra("survey", preSurvey);

			// The survey screen gets the chat's offline state as a separate boolean extra
			// alongside the chat data.
			boolean offline = false;
			if(chatData.isOffline())
			{
				offline = true;
			}
			intent.putExtra("offline", offline);
			startActivity(intent);
		}
		else {
            // Any result other than SUCCESSFUL shows the same generic connection error.
            ScreenUtil.displayAlert(getActivity(), getResources().getString(R.string.chat_survey_connecting_error));
		}
	}



	// ******** Number Selection **********

	@Override
	public void selectNorthAmericaNumber() {
		// Saves the fixed inside-North-America label and number, then refreshes the button from
		// preferences.
		setNumber(getResources().getString(R.string.contact_us_fromCanada), getResources().getString(R.string.contact_us_fromCanadaNumber));
		updateFavorites(getView());
	}

	@Override
	public void selectOutsideNorthAmericaNumber() {
		// Saves the fixed outside-North-America label and number, then refreshes the button.
		setNumber(getResources().getString(R.string.contact_us_outsideCanada), getResources().getString(R.string.contact_us_outsideCanadaNumber));
		updateFavorites(getView());
	}

	@Override
	public void selectGlobalNumber() {
		// Opens the global list for a result, with "fromDefault" marking this caller;
		// onActivityResult refreshes the button when it returns.
		Intent intent = new Intent(getActivity(), GlobalNumbersActivity.class);
		intent.putExtra("fromDefault", true);
		startActivityForResult(intent, TOLL_FREE_RESULT_CODE);
	}

	@Override
	public void selectOrganizationNumber() {
		// Without version data nothing is saved, but the button is still refreshed.
		if(SessionStore.getInstance().getVersionData() != null) {
			setNumber(SessionStore.getInstance().getVersionData().getOrganizationName(), SessionStore.getInstance().getVersionData().getOrganizationTelephoneNumber());
		}
		updateFavorites(getView());
	}

}
