package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnerix.morneau.HelpSectionArrayAdapter;
import com.belnerix.morneau.SectionAsyncDelegate;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadContentTask;
import com.belnerix.morneau.task.LoggingTask;

import java.util.List;

/**
 * Fragment that downloads the help sections and lists them below a fixed first row that opens the
 * about screen.
 */
public class HelpActivity extends Fragment implements SectionAsyncDelegate {

    private DatabaseAdapter dbHelper;
    private List<Section> sections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_help, container, false);

        ((MyEAPTestActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.help));

        // open the database
        dbHelper = new DatabaseAdapter(getActivity());
        // The download task is handed this open adapter; it is closed only once the download is
        // done, so the task never reads a closed one.
        dbHelper.open();

        // download the content
        DownloadContentTask task = new DownloadContentTask(getActivity(), this, dbHelper);
        // The task reports back through downloadComplete; its arguments are the content URL and
        // the "help" key.
        task.execute(new String[]{getResources().getString(R.string.life_url), "help"});

        // log
        LoggingTask logger = new LoggingTask();
        logger.execute(new String[]{"Home", "Help", LoggingTask.LOGGING_URL});

        return rootView;
    }


    @Override
    public void onStop() {
        // The database is closed in onStop, not onDestroy, so each onCreateView opens a fresh
        // adapter; while the download runs it stays open, and downloadComplete closes it if the
        // view is gone by then.
        super.onStop();

        if (dbHelper != null && sections != null) {
            dbHelper.close();
        }
    }

    @Override
    public void downloadComplete(List<Section> section) {

        // A user who left Help before the download finished has no view left to fill.
        if (getView() == null) {
            dbHelper.close();
            return;
        }
        sections = section;

        // set up the view
        HelpSectionArrayAdapter ad = new HelpSectionArrayAdapter(getActivity(), sections);
        ListView ls = (ListView) getView().findViewById(R.id.imageView1Hs);
        ls.setAdapter(ad);

        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // first row opens the about screen
                if (position == 0) {

                    displayAbout();

                } else {

                    // get the section clicked
                    Section section = sections.get(position - 1);

                    if (section.getType() == Section.TYPE_VIDEO) {

                        Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
                        // Unlike the article screens, the video viewer gets only the section URL
                        // as "data".
                        intent.putExtra("data", section.getUrl());
                        intent.putExtra("title", section.getTitle());
                        intent.putExtra("type", "help");
                        startActivity(intent);

                    } else if (section.getType() == Section.TYPE_HTML) {
                        // html content: it is an article
                        Intent intent = new Intent(getActivity(), ArticleViewerActivity.class);
                        // Sections of any other type open nothing.
                        intent.putExtra("data", sections.get(position - 1));
                        intent.putExtra("title", section.getTitle());
                        intent.putExtra("type", "help");

                        startActivity(intent);
                    }

                }

            }
        });

    }

    public void displayAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

}
