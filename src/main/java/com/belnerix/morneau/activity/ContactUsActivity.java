/*
 * Builds the contact screen as a fragment with two fixed call buttons, a favourite-country call
 * button and three service buttons, and starts a LoggingTask with the "ContactUs" labels each time
 * its view is created. The toll-free button opens a country list for a result; when that result
 * reports a change, onActivityResult logs it and calls updateFavorites, which redraws the
 * favourite button from the saved preferred country. The chat button goes through pickChatChannel,
 * which stores the chosen queue in selectedQueue and runs a PreSurveyTask with this fragment as
 * its delegate. taskComplete handles the ResultData that the delegate receives and either opens
 * PreSurveyActivity or shows an error. When the language is "es", each of the three service
 * buttons shows a confirm dialog before going on.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.GlobalPhoneNumbers;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.PreChatSurveyData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.PreSurveyTask;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.ScreenUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.Hashtable;

/**
 * Implements the delegate interface so that PreSurveyTask, which is handed this instance in
 * pickChatChannel, can return its result through taskComplete.
 */
public class ContactUsActivity extends Fragment implements GenericWithDataAsyncDelegate
{	
	
	/**
	 * Request code passed to startActivityForResult and compared in onActivityResult. It is static
	 * but not final, so both sides read whatever value it holds at that moment.
	 */
	public static int TOLL_FREE_RESULT_CODE = 1;

    /**
     * Queue picked in pickChatChannel, either "service" or "clinical". It stays null until the
     * user chooses and is passed to each new PreSurveyTask.
     */
    private String selectedQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.screen_contactus, container, false);

		((MyEAPTestActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.contact_us_title));

		// The label is HTML: the caption in bold, a line break, then the number in a coloured
		// font. The click handler dials the same string resource, so the shown number and the
		// dialled number match.
		Button btm = (Button) rootView.findViewById(R.id.contactUs_fromCanada);
		btm.setText(Html.fromHtml("<b>" + getResources().getString(R.string.contact_us_fromCanada) + "</b><br /><FONT COLOR=\"#49134C\">" +
				getResources().getString(R.string.contact_us_fromCanadaNumber) + "</FONT>"));
		btm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// ACTION_CALL places the call at once rather than opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL); 
				callIntent.setData(Uri.parse("tel:"+ getResources().getString(R.string.contact_us_fromCanadaNumber)));
				startActivity(callIntent);
			}
		});
		
		Button btm1 = (Button) rootView.findViewById(R.id.contactUs_outsideCanada);
		btm1.setText(Html.fromHtml("<b>" + getResources().getString(R.string.contact_us_outsideCanada) + "</b><br /><FONT COLOR=\"#49134C\">" +
				getResources().getString(R.string.contact_us_outsideCanadaNumber) + "</FONT>"));
		btm1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				Intent callIntent = new Intent(Intent.ACTION_CALL); 
				callIntent.setData(Uri.parse("tel:"+ getResources().getString(R.string.contact_us_outsideCanadaNumber)));
				startActivity(callIntent);
			}
		});
		
		Button btm2 = (Button) rootView.findViewById(R.id.contactUs_tollFreeNumber);
		btm2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Started for a result so that the favourite button can be refreshed when the
				// country list returns; see onActivityResult.
				Intent intent = new Intent(getActivity(), GlobalNumbersActivity.class);
				startActivityForResult(intent, TOLL_FREE_RESULT_CODE);
			}
		});
		
		// Fills the favourite button from saved preferences each time the view is built,
		// independent of any later result.
		updateFavorites(rootView);
		
		LoggingTask task = new LoggingTask();
		task.execute(new String[]{"ContactUs", "ContactUs", LoggingTask.LOGGING_URL});
		
		ImageButton btm21 = (ImageButton)rootView.findViewById(R.id.ecounsellingBtm);
		btm21.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(LanguageUtil.getLanguage().equalsIgnoreCase("es")) //warn Spanish users that the service is not available
				{
					// The dialog is cancelable, so back or an outside tap closes it like the
					// cancel button; only the continue button goes on to the service. The language
					// check ignores case, so "ES" matches too.
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setCancelable(true);
				    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
				    
				    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText), 
				    		new DialogInterface.OnClickListener() 
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        	startActivity(new Intent(getActivity(), ECounsellingDisclaimerActivity.class));
				        }
				    });
				    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        }
				    });
				    alertDialog.show();
				}
				else
				{
					startActivity(new Intent(getActivity(), ECounsellingDisclaimerActivity.class));
				}
			}
		});
		
		ImageButton btm22 = (ImageButton)rootView.findViewById(R.id.onlineAccessBtm);
		btm22.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Same confirm-then-continue pattern as the e-counselling button, leading to the
				// online tools screen.
				if(LanguageUtil.getLanguage().equalsIgnoreCase("es")) //warn Spanish users that the service is not available
				{
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setCancelable(true);
				    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
				    
				    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText), 
				    		new DialogInterface.OnClickListener() 
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        	startActivity(new Intent(getActivity(), OnlineToolsSplashActivity.class));
				        }
				    });
				    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        }
				    });
				    alertDialog.show();
				}
				else
				{
					startActivity(new Intent(getActivity(), OnlineToolsSplashActivity.class));
				}
			}
		});
		
		ImageButton btm23 = (ImageButton)rootView.findViewById(R.id.firstChatBtm);
		btm23.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same pattern again, but continuing leads to pickChatChannel instead of starting
				// an activity.
				if(LanguageUtil.getLanguage().equalsIgnoreCase("es")) //warn Spanish users that the service is not available
				{
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setCancelable(true);
				    alertDialog.setMessage(getString(R.string.serviceNotAvailable));
				    
				    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.continueText), 
				    		new DialogInterface.OnClickListener() 
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        	pickChatChannel();
				        }
				    });
				    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelText), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	dialog.dismiss();
				        }
				    });
				    alertDialog.show();
				}
				else
				{
					pickChatChannel();
				}
			}
		});
		
		return rootView;
	}

	/**
	 * Shows a two-choice dialog: the neutral button picks the "service" queue and the positive
	 * button picks the "clinical" queue. Either choice dismisses the dialog, records the queue and
	 * runs a fresh PreSurveyTask built from this fragment, the host activity and the queue name.
	 */
	public void pickChatChannel() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.queue_selection_prompt_support),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The field is set before the task is built, so the task receives the
                        // queue that was just chosen.
                        selectedQueue = "service";
                        PreSurveyTask task = new PreSurveyTask(ContactUsActivity.this, getActivity(), selectedQueue);
                        task.execute();
                    }
                });
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.queue_selection_prompt_clinical),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedQueue = "clinical";
                        PreSurveyTask task = new PreSurveyTask(ContactUsActivity.this, getActivity(), selectedQueue);
                        task.execute();
                    }
                });
        alertDialog.setMessage(getString(R.string.queue_selection_prompt));
		alertDialog.show();
	}

	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from the country list are handled. An activity that finishes without
		// returning an Intent yields null data, which skips both logging and the refresh.
		if(requestCode == TOLL_FREE_RESULT_CODE) {
			if(data!=null) {
				// Defaults to true, so a returned Intent with no "updated" extra is treated as a
				// change.
				boolean updated = data.getBooleanExtra("updated", true);
				
				if(updated) {
					LoggingTask logger = new LoggingTask();
					logger.execute(new String[]{"SaveGlobalNumber", "ContactUs", LoggingTask.LOGGING_URL});
			
					// getView() returns the view made in onCreateView, so the same favourite
					// button is updated in place.
					updateFavorites(getView());
				}
			}
		}
	}
	
	/**
	 * Reads "preferredCountry" from the private "MyEAPGeneralUserData" preferences and looks it up
	 * in the GlobalPhoneNumbers country-to-number table. With no saved country, the button loses
	 * its icons and click handler but keeps its current label. With a saved country, the label is
	 * replaced only when a number is found, and the disclaimer text is shown only when the country
	 * is a key in the blocked table.
	 */
	public void updateFavorites(View rootView) 
	{
		String favorite = getActivity().getSharedPreferences("MyEAPGeneralUserData", Context.MODE_PRIVATE).getString("preferredCountry", null);
		
		Button btm = (Button) rootView.findViewById(R.id.contactUs_favorite);
		
		if(StringUtil.isNullorEmpty(favorite)) 
		{
			// Removes any compound icons from the button; its text is left unchanged.
			btm.setCompoundDrawables(null, null, null, null);
			btm.setOnClickListener(null);
		} 
		else 
		{
			String number = (String)GlobalPhoneNumbers.getInstance().getCountriesPhoneNumber().get(favorite);
			// A saved country that is missing from the table keeps the previous label, but the
			// click handler below is still set.
			if(number != null) {
				btm.setText(Html.fromHtml("<b>" + favorite + "</b><br /><FONT COLOR=\"#49134C\">" + number + "</FONT>"));
			}
			
			TextView tv = (TextView)rootView.findViewById(R.id.contactUs_disclaimerMsg);
			
			if(GlobalPhoneNumbers.getInstance().getBlockedNumbers().containsKey(favorite)) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
			
			btm.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The preference is read again at tap time rather than captured from the outer
					// call, so a country saved after this listener was set is the one dialled.
					String favorite = getActivity().getSharedPreferences("MyEAPGeneralUserData", Context.MODE_PRIVATE).getString("preferredCountry", null);
					if(GlobalPhoneNumbers.getInstance().getBlockedNumbers().containsKey(favorite)) {
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), 
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// Read once more after OK, so the number dialled matches the
								// preference at the moment of confirming.
								String favorite = getActivity().getSharedPreferences("MyEAPGeneralUserData", Context.MODE_PRIVATE).getString("preferredCountry", null);
								String number = (String)GlobalPhoneNumbers.getInstance().getCountriesPhoneNumber().get(favorite);
								
								Intent callIntent = new Intent(Intent.ACTION_CALL); 
								callIntent.setData(Uri.parse("tel:"+ number));
								startActivity(callIntent);
							}
						});

						// The dialog has only the OK button; closing it in any other way places no
						// call.
						alertDialog.setMessage(getResources().getString(R.string.contact_us_globalDisclaimer));
						alertDialog.show();
						
					} else {
						String number = (String)GlobalPhoneNumbers.getInstance().getCountriesPhoneNumber().get(favorite);
						
						Intent callIntent = new Intent(Intent.ACTION_CALL); 
						callIntent.setData(Uri.parse("tel:"+ number));
						startActivity(callIntent);
					}
				}
			});
		}
	}

    @Override
    public void taskComplete(ResultData data) {
        // On success, the data must be a Hashtable holding both the chat data and the pre-chat
        // survey under the task's keys. Any other result shows a connection error instead.
        // Nothing is shown once the screen was left while the survey loaded.
        if(!isAdded())
            return;
        if(data.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL))
        {
            // The static flag on MyEAPTestActivity is set before the survey screen is started, so
            // it is already true when PreSurveyActivity begins.
            MyEAPTestActivity.launchedFromTab1 = true;

            Intent intent = new Intent(getActivity(), PreSurveyActivity.class);
            Hashtable dataObject = (Hashtable)data.getData();

            ChatData chatData = (ChatData)dataObject.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
            PreChatSurveyData preSurvey = (PreChatSurveyData)dataObject.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);

            intent.putExtra("chatData", chatData);
            intent.putExtra("survey", preSurvey);
            // The "offline" extra mirrors chatData.isOffline(), so PreSurveyActivity receives it
            // alongside the chat and survey objects.
            boolean offline = false;
            if(chatData.isOffline()) {
                offline = true;
            }
            intent.putExtra("offline", offline);

            startActivity(intent);
        }
        else
        {
            // Every result other than SUCCESSFUL (compared ignoring case) ends here with the
            // connecting-error alert, and no survey screen is started.
            ScreenUtil.displayAlert(getActivity(), getResources().getString(R.string.chat_survey_connecting_error));
        }
    }
}
