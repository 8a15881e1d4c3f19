/*
 * Lists the career articles from the session's cached version data and opens a tapped article in a
 * viewer. The adapter and the click handler share the sections list, so a list position maps
 * straight to its article. A database connection is opened in onCreate and closed in onDestroy,
 * and each creation of the screen sends one logging request.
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

public class WorkActivity extends BaseActivity {

    private DatabaseAdapter dbHelper;

	private List<Article> sections;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		enableBackButton = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_work);

        getActionBar().setTitle(getResources().getString(R.string.screen_work_heading));
        setTitle(getResources().getString(R.string.screen_work_heading));

		dbHelper = new DatabaseAdapter(this);
		dbHelper.open();

        VersionData versionData = SessionStore.getInstance().getVersionData();
	    // Only articles stored under the CAREER key appear on this screen.
	    sections = versionData.getArticlesMap().get(VersionData.CAREER);

        ArticleArrayAdapter ad = new ArticleArrayAdapter(this, sections);

        ListView ls=(ListView)findViewById(R.id.imageView1Hs);
        ls.setAdapter(ad);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                Article article = sections.get(position);

                // Videos go to the video viewer and HTML articles to the article viewer, both
                // tagged with type work; an article that is neither does nothing on tap.
                if(article.isVideo()) {
                    Intent intent = new Intent(WorkActivity.this, VideoViewerActivity.class);
                    intent.putExtra("data", article);
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("type", "work");
                    startActivity(intent);
                } else if (article.isHTML()) {
                    Intent intent = new Intent(WorkActivity.this, ArticleViewerActivity.class);
                    intent.putExtra("data", sections.get(position));
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("type", "work");
                    startActivity(intent);
                }
            }

        });

		LoggingTask logger = new LoggingTask();
		// Runs in onCreate, so every new instance of this screen logs another visit.
		logger.execute("work", "ArticlesAndResources", LoggingTask.LOGGING_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dbHelper stays null if onCreate stopped before assigning it.
		if(dbHelper != null) {
			dbHelper.close();
		}
	}
}
