/*
 * Fragment listing the logged-in user's activities. When its view is created, it reads the
 * activities from the session's version data. An inner adapter shows each one as a two-line row,
 * and the empty-state text appears when there are none. Setting the host's action bar title
 * assumes MyEAPTestActivity, and each visit is logged.
 */
package com.belnerix.morneau.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.data.ActivityData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

import java.util.List;

/**
 * Fragment listing the logged-in user's activities from the session's version data, or a message
 * when there are none.
 */
public class MyActivitiesFragment extends Fragment {

    /**
     * A snapshot taken in onCreateView. Later changes to the session show only after the view is
     * created again.
     */
    private List<ActivityData> activities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_my_activities, container, false);
        ((MyEAPTestActivity) getActivity()).setActionBarTitle(getString(R.string.my_activities_title));

        activities = SessionStore.getInstance().getVersionData().getMyActivities();
        ListView listView = (ListView) rootView.findViewById(R.id.my_activities_list);
        TextView emptyView = (TextView) rootView.findViewById(R.id.my_activities_empty);
        // ListView shows this view whenever the adapter's count is 0, which includes a null list.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ActivitiesAdapter());

        LoggingTask logger = new LoggingTask();
        logger.execute(new String[]{"Home", "MyActivities", LoggingTask.LOGGING_URL});

        return rootView;
    }

    /**
     * One row an activity: its title, then its date and status.
     */
    private class ActivitiesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list never asks getItem for a row.
            return activities == null ? 0 : activities.size();
        }

        @Override
        public ActivityData getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since activities carry none here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only its texts are replaced, so a new row is
            // inflated only when none is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The first line is the title; the second is the date and status formatted through the
            // string resource.
            ActivityData activity = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(activity.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    getString(R.string.my_activities_row_detail, activity.getDate(), activity.getStatus()));
            return convertView;
        }
    }
}
