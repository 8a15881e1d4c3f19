/*
 * Shows the assess-me menu as a list fragment: onCreateView fills three parallel arrays of titles,
 * descriptions and image ids from resources and binds them through ListArrayAdapter.
 * ListClickListener maps a tapped row position to the screen to open, and a visit is logged each
 * time the view is built. taskComplete receives the result of an async survey fetch through the
 * delegate interface. On success it forwards the chat and pre-chat survey objects to
 * PreSurveyActivity.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.content.res.TypedArray;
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

import java.io.Serializable;
import java.util.Hashtable;

public class AssessMeActivity extends Fragment implements GenericWithDataAsyncDelegate {
    private String selectedQueue = null;

	private ListView listView;
	/**
	 * Static, so it is shared by every instance and replaced whenever any instance builds its
	 * view; the adapter reads its length as the row count.
	 */
	public static String[] titles;
	public String[] descriptions;
	public int[] images;

	public Class[] classes = {ECounsellingLoginActivity.class, null, DefaultActivity.class,
			DefaultActivity.class};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_list, container, false);
		((MyEAPTestActivity) (getActivity())).setActionBarTitle(getResources()
				.getString(R.string.assessMe));
		titles = getResources().getStringArray(R.array.assess_me_title);
		descriptions = getResources().getStringArray(R.array.assess_me_description);
		// Image ids are read one by one because the array holds resource references, and an entry
		// that is not a resource becomes -1; the TypedArray is recycled once copied.
		TypedArray imgs = getResources().obtainTypedArray(R.array.assess_me_images);
		images = new int[imgs.length()];
		for (int i = 0; i < imgs.length(); i++) {
			images[i] = imgs.getResourceId(i, -1);
		}
		imgs.recycle();

		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(new ListClickListener());

		listView.setAdapter(new ListArrayAdapter());
         LoggingTask l = new LoggingTask();
         // Runs on every view creation, so returning to this fragment logs another visit.
         l.execute("Home","AssessMe",LoggingTask.LOGGING_URL);

		return rootView;
	}

	public class ListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 1 opens the financial test when the language is Spanish and the
			// relationship test otherwise, while position 2 always opens the financial test;
			// positions beyond 2 do nothing.
			switch (position) {
				case 0:
					startActivity(new Intent(getActivity(), StressTestIntroductionActivity.class));
					break;
				case 1:
					if(LanguageUtil.getLanguage().equalsIgnoreCase("es"))
						startActivity(new Intent(getActivity(), FinancialTestIntroductionActivity.class));
					else
						startActivity(new Intent(getActivity(), RelationshipTestIntroductionActivity.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(), FinancialTestIntroductionActivity.class));
					break;
				default:
					break;
			}
		}
	}

	public class ListArrayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from titles alone, so descriptions and images must hold at least
			// as many entries or the index lookups below throw.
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
			// Returns 2 for a row with a non-empty description and 1 otherwise, which picks the
			// layout in getView; getViewTypeCount reports 3 so that values 0 to 2 each get their
			// own pool of recycled views.
			return descriptions[position] != null && !"".equalsIgnoreCase(descriptions[position]) ? 2
					: 1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list hands back a recycled convertView only for a row of the same type, so each
			// branch can rely on finding the views of the layout it inflated.
			int type = getItemViewType(position);
			if (type == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.drawer_list_item_banner, null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.icon);
				img.setImageResource(images[position]);
			} else if (type == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.drawer_list_item, null);
				}

				TextView tv = (TextView) convertView.findViewById(R.id.title);
				tv.setText(titles[position]);
				ImageView img = (ImageView) convertView.findViewById(R.id.icon);
				img.setImageResource(images[position]);
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.list_item_description, null);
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

    @Override
    public void taskComplete(ResultData resultData) {
        // On success the data is a Hashtable keyed by PreSurveyTask constants; any other result
        // shows a connection error alert instead of navigating.
        if(resultData.getResult().equalsIgnoreCase(ResultData.SUCCESSFUL)) {
            Intent intent=new Intent(getActivity(), PreSurveyActivity.class);
            Hashtable<String,Serializable> dataObject = (Hashtable<String, Serializable>) resultData.getData();

            ChatData chatData = (ChatData) dataObject.get(PreSurveyTask.RESULT_DATA_CHAT_DATA);
            PreChatSurveyData preSurvey = (PreChatSurveyData) dataObject.get(PreSurveyTask.RESULT_DATA_SURVEY_DATA);
            intent.putExtra("chatData", chatData);
            intent.putExtra("survey", preSurvey) ;
            // isOffline() is read from chatData, so the map must contain the chat data entry.
            boolean offline=chatData.isOffline()?true:false;
            intent.putExtra("offline",offline);
            startActivity(intent);
        }
        else{
            ScreenUtil.displayAlert(getActivity(),getResources().getString(R.string.chat_survey_connecting_error));
        }
    }

}
