/*
 * Fragment for the article categories, shown inside MyEAPTestActivity; the cast that sets the
 * action bar title needs that host. It lists four category headings, and tapping a row starts the
 * screen at the same index in CLASSES. A visit is logged each time the view is created.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

/**
 * Fragment listing the article categories; each row opens the list of its articles.
 */
public class ArticlesAndResourcesActivity extends Fragment {

    /** The screens, in the order of the rows. */
    private static final Class[] CLASSES = {LifeActivity.class, WorkActivity.class,
            HealthActivity.class, FinanceActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is passed only for layout parameters; the fragment manager attaches the view
        // itself.
        View rootView = inflater.inflate(R.layout.screen_articles_and_resources, container, false);
        ((MyEAPTestActivity) getActivity()).setActionBarTitle(getString(R.string.articles_and_resources_title));

        // This array must keep the same order and length as CLASSES. For example, row 2 (the
        // health heading) starts HealthActivity, and a fifth title with no class would throw on
        // tap.
        String[] titles = {getString(R.string.screen_life_heading), getString(R.string.screen_work_heading),
                getString(R.string.screen_health_heading), getString(R.string.screen_finance_heading)};
        ListView listView = (ListView) rootView.findViewById(R.id.articles_and_resources_list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startActivity(new Intent(getActivity(), CLASSES[position]));
            }
        });

        LoggingTask logger = new LoggingTask();
        // Runs on every view creation, so coming back to this fragment logs again.
        logger.execute(new String[]{"Home", "ArticlesAndResources", LoggingTask.LOGGING_URL});

        return rootView;
    }
}
