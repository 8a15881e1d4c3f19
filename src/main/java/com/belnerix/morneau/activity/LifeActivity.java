/*
 * Shows the life articles from the session's version data and opens a tapped one in the video or
 * HTML viewer, tagging the request "life". onCreate builds the adapter and click handler over one
 * shared list and then starts a logging task. The layout and flow mirror HealthActivity except for
 * the map key, the titles and the type tag.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnerix.morneau.ArticleArrayAdapter;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

import java.util.List;

public class LifeActivity extends BaseActivity {

    private DatabaseAdapter dbHelper;
    private List<Article> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // basic layout
        enableBackButton = true;
        // enableBackButton is assigned first so it already holds true while the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_life);

        getActionBar().setTitle(getResources().getString(R.string.screen_life_heading));
        setTitle(getResources().getString(R.string.screen_life_heading));

        VersionData versionData = SessionStore.getInstance().getVersionData();
        // The LIFE key selects this screen's articles from the map that HealthActivity reads with
        // HEALTH.
        sections = versionData.getArticlesMap().get(VersionData.LIFE);
        ArticleArrayAdapter ad = new ArticleArrayAdapter(this, sections);
        ListView ls = (ListView) findViewById(R.id.imageView1Hs);
        ls.setAdapter(ad);

        // actions when clicking on article
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The list has no header rows, so position indexes sections directly. An article that
            // is neither video nor HTML does nothing on click.
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // get the article clicked
                Article article = sections.get(position);

                // open appropriate view, based on the article type
                if (article.isVideo()) {
                    // video
                    Intent intent = new Intent(LifeActivity.this, VideoViewerActivity.class);
                    // The whole Article goes into the extra, so it must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("data", article);
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("type", "life");
                    startActivity(intent);
                } else if (article.isHTML()) {
                    // html content: it is an article
                    Intent intent = new Intent(LifeActivity.this, ArticleViewerActivity.class);
                    // sections.get(position) is the same object as article, so both branches send
                    // the same kind of value.
                    intent.putExtra("data", sections.get(position));
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("type", "life");
                    startActivity(intent);
                }



            }

        });

        // log
        LoggingTask logger = new LoggingTask();
        // Records the visit, passing the screen name, the category and LoggingTask.LOGGING_URL as
        // the task's three arguments.
        logger.execute(new String[]{"life", "ArticlesAndResources", LoggingTask.LOGGING_URL});

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes only when an adapter has been assigned, so a null field cannot throw here.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}
