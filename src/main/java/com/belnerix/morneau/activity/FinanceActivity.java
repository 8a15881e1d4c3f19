/*
 * Shows the finance articles held in the session's VersionData and opens a tapped one in a viewer
 * chosen by its type. The list comes from the in-memory articles map under the VersionData.FINANCE
 * key, not from the database. A DatabaseAdapter is opened in onCreate and closed in onDestroy.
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

public class FinanceActivity extends BaseActivity {

	private DatabaseAdapter dbHelper;
	private List<Article> sections;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableBackButton = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_finance);
		getActionBar().setTitle(getResources().getString(R.string.screen_finance_heading));
		setTitle(getResources().getString(R.string.screen_finance_heading));
		//	make the database connection
		dbHelper = new DatabaseAdapter(this);
		dbHelper.open();

		VersionData versionData = SessionStore.getInstance().getVersionData();
		// The same list object backs the adapter and the click handler, so a position from the
		// list view maps directly to an index here.
		sections = versionData.getArticlesMap().get(VersionData.FINANCE);
		ArticleArrayAdapter ad = new ArticleArrayAdapter(this, sections);
		ListView ls = (ListView)findViewById(R.id.imageView1Hs);
		ls.setAdapter(ad);
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				Article article = sections.get(position);
				// Videos go to VideoViewerActivity and HTML articles to ArticleViewerActivity,
				// both tagged with type "finance"; an article that is neither does nothing when
				// tapped. Video is tested first, so an article flagged as both opens as a video.
				if (article.isVideo())
				{
					Intent intent = new Intent(FinanceActivity.this, VideoViewerActivity.class);
					intent.putExtra("data", article);
					intent.putExtra("title", article.getTitle());
					intent.putExtra("type", "finance");
					FinanceActivity.this.startActivity(intent);
				}
				else if (article.isHTML())
				{
					Intent intent = new Intent(FinanceActivity.this, ArticleViewerActivity.class);
					intent.putExtra("data", sections.get(position));
					intent.putExtra("title", article.getTitle());
					intent.putExtra("type", "finance");
					FinanceActivity.this.startActivity(intent);
				}
			}
		});

		LoggingTask logger = new LoggingTask();
		logger.execute("finance", "ArticlesAndResources",
				LoggingTask.LOGGING_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// close the database connection
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
