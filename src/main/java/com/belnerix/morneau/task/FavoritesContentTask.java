/*
 * Builds the favorites list from saved bookmarks, grouped by category in the fixed order health,
 * life, work. For each category that has bookmarks it emits a header Section titled from
 * resources. After the header come the database sections matching each bookmarked title, each
 * tagged with that category's article type. Nothing is fetched from the network, and the list goes
 * to the delegate after the progress dialog closes.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.SectionAsyncDelegate;
import com.belnerix.morneau.data.Bookmark;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesContentTask extends AsyncTask<Void, Void, List<Section>> {

    private Context context;
    private final ProgressDialog dialog;
    private SectionAsyncDelegate delegate = null;
    private DatabaseAdapter dbHelper;

    public FavoritesContentTask(Context context, SectionAsyncDelegate delegate, DatabaseAdapter dbHelper) {
        this.context = context;
        dialog = new ProgressDialog(context);
        this.delegate = delegate;
        this.dbHelper = dbHelper;
    }

    protected void onPreExecute() {
        dialog.setMessage(context.getResources().getString(R.string.screen_splash_loading));
        dialog.show();
    }

    @Override
    protected List<Section> doInBackground(final Void... args) {
        // This array sets the display order of the groups.
        String[] sectionsType = {Bookmark.BOOKMARK_CATEGORY_HEALTH, Bookmark.BOOKMARK_CATEGORY_LIFE, Bookmark.BOOKMARK_CATEGORY_WORK};
        List<Section> favorites = new ArrayList<Section>();
        for (int i = 0; i < sectionsType.length; i++) {
            String category = sectionsType[i];
            List<String> bookmarks = Bookmark.getBookMarks(context, category);
            // Empty categories get no header, so a user with only work bookmarks sees a single
            // group.
            if (bookmarks == null || bookmarks.size() <= 0) {
                continue;
            }
            Section s = new Section();
            s.setHeader(true);
            String type = null;
            // Any category other than life or health falls through to work; with the three fixed
            // values this branch covers exactly work.
            if ((category.equalsIgnoreCase(Bookmark.BOOKMARK_CATEGORY_LIFE))) {
                type = Section.ARTICLE_TYPE_LIFE;
                s.setTitle(context.getResources().getString(R.string.screen_life_heading));
            } else if ((category.equalsIgnoreCase(Bookmark.BOOKMARK_CATEGORY_HEALTH))) {
                type = Section.ARTICLE_TYPE_HEALTH;
                s.setTitle(context.getResources().getString(R.string.screen_health_heading));
            } else {
                type = Section.ARTICLE_TYPE_WORK;
                s.setTitle(context.getResources().getString(R.string.screen_work_heading));
            }
            favorites.add(s);
            // Bookmarks are stored by title, so each is resolved through fetchTitle. A title with
            // no matching row adds nothing, and the header stays even if every title is missing.
            for (int j = 0; j < bookmarks.size(); j++) {
                String title = bookmarks.get(j);
                List<Section> sectionContent = dbHelper.fetchTitle(category, title);
                if (sectionContent == null || sectionContent.size() == 0) {
                    continue;
                }
                for (int k = 0; k < sectionContent.size(); k++) {
                    Section section = sectionContent.get(k);
                    // The article type is set on each item, so every entry carries its group's
                    // type, not only the header.
                    section.setArticleType(type);
                    favorites.add(sectionContent.get(k));
                }
            }
        }
        return favorites;
    }

    @Override
    protected void onPostExecute(final List<Section> sections) {
        dialog.dismiss();
        delegate.downloadComplete(sections);
    }
}
