package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belnerix.morneau.ArticleAsyncDelegate;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.Bookmark;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.DownloadArticleTask;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows an HTML article: an Article's body (downloaded first when it has none) or a stored
 * Section's body. Articles of a bookmark category get a bookmark toggle; a bookmarked article is
 * kept as a section of its category, so that the favorites screen finds and opens it again.
 */
public class ArticleViewerActivity extends BaseActivity implements ArticleAsyncDelegate {

    private WebView mWebView;
    /** The "type" extra: life, work, health, finance or help. */
    private String category;
    private String description;
    /** The HTML shown, null until loaded. */
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent startIntent = getIntent();
        Serializable obj = startIntent.getSerializableExtra("data");
        category = startIntent.getStringExtra("type");
        title = startIntent.getStringExtra("title");
        enableBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_article_viewer);
        mWebView = (WebView) findViewById(R.id.article_viewer_webview);

        if (obj instanceof Article) {
            Article a = (Article) obj;
            description = a.getDescription();
            if (StringUtil.isNullorEmpty(a.getBody())) {
                // downloadComplete shows the body
                DownloadArticleTask aTask = new DownloadArticleTask(this, this);
                aTask.execute(new Article[] { a });
            } else {
                showBody(a.getBody(), "https://service.example/WHLService/");
            }
        } else if (obj instanceof Section) {
            Section section = (Section) obj;
            description = section.getDescription();
            DatabaseAdapter dbHelper = new DatabaseAdapter(this);
            String data;
            try {
                dbHelper.open();
                data = dbHelper.fetchSectionData(section.getId());
            } finally {
                dbHelper.close();
            }
            if (StringUtil.isNullorEmpty(data)) {
                showError();
            } else {
                showBody(data, "https://service.example/WHLService/");
            }
        }

        LoggingTask ltask = new LoggingTask();
        ltask.execute(title, category, LoggingTask.LOGGING_URL);
    }

    /**
     * Loads the body, wrapped in a zero-margin page unless it is a page already.
     */
    private void showBody(String html, String baseUrl) {
        body = html;
        if (!(html.startsWith("<html") || html.startsWith("<body"))) {
            html = "<html><body style=\"margin: 0; padding: 0\">" + html + "</body></html>";
        }
        mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        invalidateOptionsMenu();
    }

    @Override
    public void downloadComplete(ResultData result) {
        if (ResultData.SUCCESSFUL.equalsIgnoreCase(result.getResult())) {
            try {
                JSONObject object = new JSONObject((String) result.getData());
                if (object.getInt("Status") == 1) {
                    showBody(object.getString("Body"), "https://service.example/WebPortalService/");
                    return;
                }
            } catch (Exception e) {
                Log.e("Error", "While parsing article response", e);
            }
        }
        showError();
    }

    /**
     * With nothing to show, OK closes the screen.
     */
    private void showError() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.article_download_error));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alert.show();
    }

    private boolean isBookmarkCategory() {
        return Bookmark.BOOKMARK_CATEGORY_LIFE.equalsIgnoreCase(category)
                || Bookmark.BOOKMARK_CATEGORY_WORK.equalsIgnoreCase(category)
                || Bookmark.BOOKMARK_CATEGORY_HEALTH.equalsIgnoreCase(category);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toggle shows once the article is loaded, for the categories Bookmark keeps.
        if (body != null && title != null && isBookmarkCategory()) {
            getMenuInflater().inflate(R.menu.article_viewer_menu, menu);
            menu.findItem(R.id.menu_article_bookmark).setTitle(Bookmark.containsKey(this, category, title)
                    ? R.string.article_bookmark_remove : R.string.article_bookmark_add);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_article_bookmark) {
            if (Bookmark.containsKey(this, category, title)) {
                Bookmark.removeBookmark(this, category, title);
            } else {
                storeSection();
                Bookmark.saveBookmark(this, category, title);
            }
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores this article as an HTML section of its category, replacing one of the same title.
     * Sections are stored as a whole list with new ids, so the bodies of the others are carried
     * over to their new ids.
     */
    private void storeSection() {
        String lang = LanguageUtil.getLanguage();
        DatabaseAdapter dbHelper = new DatabaseAdapter(this);
        try {
            dbHelper.open();
            List<Section> sections = new ArrayList<Section>();
            List<String> bodies = new ArrayList<String>();
            List<Section> stored = dbHelper.fetchSections(category, lang);
            if (stored != null) {
                for (Section s : stored) {
                    if (!title.equals(s.getTitle())) {
                        sections.add(s);
                        bodies.add(dbHelper.fetchSectionData(s.getId()));
                    }
                }
            }
            Section section = new Section();
            section.setTitle(title);
            section.setType(Section.TYPE_HTML);
            section.setDescription(description);
            sections.add(section);
            bodies.add(body);
            dbHelper.updateInsertSections(sections, category, lang);
            for (int i = 0; i < sections.size(); i++) {
                dbHelper.updateInsertSectionData(sections.get(i).getId(), bodies.get(i));
            }
        } finally {
            dbHelper.close();
        }
    }
}
