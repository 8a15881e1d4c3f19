/*
 * Lists the user's bookmarked sections from the local database and opens a tapped entry in
 * ArticleViewerActivity. onStart opens the DatabaseAdapter once and starts a FavoritesContentTask
 * on every start. The task hands its result to downloadComplete, which shows either the list or a
 * no-bookmark message. The database stays open until onDestroy closes it.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.FavoritesArrayAdapter;
import com.belnerix.morneau.SectionAsyncDelegate;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.FavoritesContentTask;
import com.belnerix.morneau.task.LoggingTask;

import java.util.List;

public class FavoritesActivity extends Activity implements SectionAsyncDelegate {

	private DatabaseAdapter dbHelper;
	/**
	 * Holds the latest non-empty list delivered by the task. The click listener reads this field
	 * rather than the argument, so it indexes the list currently shown.
	 */
	private List<Section> favorites;
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_favorites);
		getActionBar().setTitle(getResources().getString(R.string.favorites_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		LoggingTask task = new LoggingTask();
		task.execute("Favorites", "Favorites", LoggingTask.LOGGING_URL);
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action-bar home button simply finishes this screen.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
    
	/**
	 * The database is opened on the first start and the list reloaded on every start, so returning
	 * to the screen shows current favorites.
	 */
	protected void onStart() {
		super.onStart();
		//	make the database connection once; onDestroy closes it
		if (dbHelper == null) {
			dbHelper = new DatabaseAdapter(this);
			dbHelper.open();
		}
		FavoritesContentTask task = new FavoritesContentTask(this, this, dbHelper);
		task.execute();
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		// close the database connection
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	
	@Override
	public void downloadComplete(List<Section> favoritesArg) {
		TextView tv = (TextView)findViewById(R.id.favoritesNoBookmark_Msg);
		ListView ls = (ListView)findViewById(R.id.favoritesList_listView);

		if (favoritesArg != null && favoritesArg.size() > 0)
		{
			ls.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			favorites = favoritesArg;
			// A new adapter is built on every delivery, so a reload after returning to the screen
			// replaces the old rows.
			FavoritesArrayAdapter ad = new FavoritesArrayAdapter(this, favoritesArg);
			ls.setAdapter(ad);
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
				{
					// Positions past the end of the list are ignored, and tapping a header row
					// opens nothing.
					if (position < favorites.size())
					{
						Section section = favorites.get(position);
						
						if (!section.isHeader())
						{
							Intent intent = new Intent(FavoritesActivity.this, ArticleViewerActivity.class);
							intent.putExtra("data", section);
							intent.putExtra("title", section.getTitle());
							intent.putExtra("type", section.getArticleType());
							FavoritesActivity.this.startActivity(intent);
						}
					
					}
					
				}
			});
		}
		else
		{
			// A null or empty result hides the list and shows the no-bookmark message instead.
			ls.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			
		}
		
	}

}
