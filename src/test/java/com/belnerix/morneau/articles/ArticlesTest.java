/*
 * Exercises the article screens on top of a home screen started logged out: the four category
 * screens reached from home's articles list, the article and video viewers, the error shown when
 * an article cannot be fetched, bookmarks as Favourites lists them, and the help list in the
 * drawer. Screens are opened by clicking a row, taking the Intent it started and building that
 * activity, so each step first checks which screen would open. Article bodies are read back from
 * the last data loaded into the WebView shadow, and the stub server's request log shows what was
 * fetched and how often.
 */
package com.belnerix.morneau.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.activity.AboutActivity;
import com.belnerix.morneau.activity.ArticleViewerActivity;
import com.belnerix.morneau.activity.FavoritesActivity;
import com.belnerix.morneau.activity.FinanceActivity;
import com.belnerix.morneau.activity.HealthActivity;
import com.belnerix.morneau.activity.LifeActivity;
import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.activity.VideoViewerActivity;
import com.belnerix.morneau.activity.WorkActivity;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** B1 articles and resources, B2 bookmarks and favourites, B3 help. */
public class ArticlesTest extends HomeTestBase {

    /**
     * Row order of home's articles list: 0 Life, 1 Work, 2 Health, 3 Finance. The first test and
     * bookmark() index this array with the row position. The raw array creation is why the
     * unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] CATEGORIES = new Class[]{LifeActivity.class, WorkActivity.class,
            HealthActivity.class, FinanceActivity.class};

    /** Home's articles button -> a category -> its HTML articles and its video. */
    @Test
    public void articlesOpenFromTheHubInTheirViewers() {
        MyEAPTestActivity home = home();
        home.findViewById(R.id.articlesButton).performClick();
        idle();
        // Each row must start the category class at the same index, which checks the array order
        // against the screen.
        for (int i = 0; i < CATEGORIES.length; i++) {
            assertEquals(CATEGORIES[i].getName(),
                    clickRow(home, R.id.articles_and_resources_list, i).getComponent().getClassName());
        }
        FinanceActivity finance = open(FinanceActivity.class,
                clickRow(home, R.id.articles_and_resources_list, 3));
        // The finance list holds three items: two HTML articles at rows 0 and 1 and a video at row
        // 2, which the steps below rely on.
        ListView list = (ListView) finance.findViewById(R.id.imageView1Hs);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Finance basics", ((Article) list.getAdapter().getItem(0)).getTitle());

        // body given with the article
        assertTrue(loadedData(open(ArticleViewerActivity.class, clickRow(finance, R.id.imageView1Hs, 0)))
                .contains("Finance basics: small steps"));
        // body fetched from GetArticle
        ArticleViewerActivity fetched = open(ArticleViewerActivity.class, clickRow(finance, R.id.imageView1Hs, 1));
        // The second article arrives without a body, so the viewer loads nothing until its
        // GetArticle reply comes back.
        waitFor("the article body", () -> shadowOf(webView(fetched)).getLastLoadDataWithBaseURL() != null);
        assertTrue(loadedData(fetched).contains("<h1>Finance in depth</h1>"));
        // Exactly one GetArticle request for FINANCE-2 means the body was fetched once and not
        // again.
        assertEquals(1, server.received("/WebPortalService/GetArticle/FINANCE-2").size());
        // video
        Intent video = clickRow(finance, R.id.imageView1Hs, 2);
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Finance video", ((Article) video.getSerializableExtra("data")).getTitle());
        // left for a moment and returned to: its page runs again
        ActivityController<VideoViewerActivity> viewer = Robolectric.buildActivity(VideoViewerActivity.class, video).setup();
        WebView page = (WebView) viewer.get().findViewById(R.id.webview);
        waitFor("the video page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // A pause followed by a resume must resume the page's WebView as well, which the shadow
        // records.
        viewer.pause().resume();
        assertTrue(shadowOf(page).wasOnResumeCalled());
    }

    @Test
    public void emptyCategoryShowsNoArticleAndOpensNothing() {
        // home() fills the session's version data; the Life list is then replaced with an empty
        // one before the Life screen is built, so the screen starts from no articles.
        home();
        SessionStore.getInstance().getVersionData().getArticlesMap().put(VersionData.LIFE, new ArrayList<Article>());
        LifeActivity life = Robolectric.buildActivity(LifeActivity.class).setup().get();
        ListView list = (ListView) life.findViewById(R.id.imageView1Hs);
        // An empty category shows one placeholder row, and it is disabled, so a click on it opens
        // nothing.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(life.getString(R.string.no_article),
                ((TextView) row.findViewById(R.id.rowlayout_text)).getText().toString());
    }

    @Test
    public void articleTheServerRefusesShowsAnErrorAndOkCloses() {
        // The article has no body (null) and its id is unknown to the stub, so the viewer must
        // fetch it and receives a refusal.
        Intent intent = new Intent(context, ArticleViewerActivity.class)
                .putExtra("data", new Article("GONE-1", "Gone", "Removed", null, Article.TYPE_HTML))
                .putExtra("title", "Gone").putExtra("type", "life");
        ArticleViewerActivity viewer = Robolectric.buildActivity(ArticleViewerActivity.class, intent).setup().get();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.article_download_error), shadowOf(dialog).getMessage().toString());
        // Pressing OK on the error closes the viewer, as there is nothing to show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(viewer.isFinishing());
    }

    /** Bookmark a health and a life article, list them in Favourites by category, open one, unbookmark. */
    @Test
    public void bookmarksAreListedInFavouritesAndOpenAgain() {
        MyEAPTestActivity home = home();
        home.findViewById(R.id.articlesButton).performClick();
        idle();
        // Category 2 is Health and 0 is Life. The Health viewer is kept so its bookmark can be
        // toggled off at the end.
        ArticleViewerActivity health = bookmark(home, 2);
        bookmark(home, 0);

        FavoritesActivity favorites = openFavorites(home);
        ListView list = (ListView) favorites.findViewById(R.id.favoritesList_listView);
        // Favourites groups bookmarks by category: a heading Section, then that category's
        // articles. Health comes before Life here, giving four rows.
        String[] expected = {favorites.getString(R.string.screen_health_heading), "Health basics",
                favorites.getString(R.string.screen_life_heading), "Life basics"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Section) list.getAdapter().getItem(i)).getTitle());
        }
        // A heading row starts nothing; the article row under it reopens the viewer with its
        // category type.
        assertEquals(null, clickRow(favorites, R.id.favoritesList_listView, 0));
        Intent again = clickRow(favorites, R.id.favoritesList_listView, 1);
        assertEquals("health", again.getStringExtra("type"));
        assertTrue(loadedData(open(ArticleViewerActivity.class, again)).contains("Health basics: small steps"));

        // the toggle again removes it
        shadowOf(health).clickMenuItem(R.id.menu_article_bookmark);
        // Favourites is reopened so the list is rebuilt. With Health removed, only the Life
        // heading at row 0 and "Life basics" at row 1 remain.
        favorites = openFavorites(home);
        assertEquals(2, ((ListView) favorites.findViewById(R.id.favoritesList_listView)).getAdapter().getCount());
        assertEquals("Life basics", ((Section) ((ListView) favorites.findViewById(R.id.favoritesList_listView))
                .getAdapter().getItem(1)).getTitle());
    }

    /** Help from the drawer: About, a stored HTML section, the video; downloaded once. */
    @Test
    public void helpSectionsAreStoredOnceAndOpen() {
        MyEAPTestActivity home = home();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 7 shows the help list inside home.
        drawer.performItemClick(null, 7, 7);
        waitFor("the help list", () -> home.findViewById(R.id.imageView1Hs) != null
                && ((ListView) home.findViewById(R.id.imageView1Hs)).getAdapter() != null);
        // The number of requests under this path after the first opening is the baseline for the
        // reopening below.
        int downloads = server.received("/MyEAP/allianz/").size();
        assertEquals(1, countHelpXml());

        // Help rows used: 0 About, 1 an HTML section stored with its body, 3 the video whose
        // address is on the stub server.
        assertEquals(AboutActivity.class.getName(), clickRow(home, R.id.imageView1Hs, 0).getComponent().getClassName());
        assertTrue(loadedData(open(ArticleViewerActivity.class, clickRow(home, R.id.imageView1Hs, 1)))
                .contains("<h1>Using the app</h1>"));
        VideoViewerActivity video = open(VideoViewerActivity.class, clickRow(home, R.id.imageView1Hs, 3));
        assertEquals(server.url("/MyEAP/allianz/help/tour.mp4"),
                shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadedUrl());

        // opened again: read from the database
        drawer.performItemClick(null, 1, 1);
        drawer.performItemClick(null, 7, 7);
        waitFor("the help list again", () -> ((ListView) home.findViewById(R.id.imageView1Hs)).getAdapter() != null
                && ((ListView) home.findViewById(R.id.imageView1Hs)).getAdapter().getCount() == 4);
        // No request was added on reopening, so the help content came from local storage.
        assertEquals(downloads, server.received("/MyEAP/allianz/").size());
    }

    /**
     * Counts the help.xml downloads among the requests the server recorded for the /MyEAP/allianz/
     * path.
     */
    private int countHelpXml() {
        int n = 0;
        for (StubServer.Request r : server.received("/MyEAP/allianz/")) {
            if (r.path.endsWith("help.xml")) n++;
        }
        return n;
    }

    /** Opens the first article of a category from the hub and bookmarks it. */
    private ArticleViewerActivity bookmark(MyEAPTestActivity home, int category) {
        Intent categoryIntent = clickRow(home, R.id.articles_and_resources_list, category);
        // CATEGORIES maps the row position to the category screen, which is then built from the
        // Intent the row started.
        Activity list = Robolectric.buildActivity(CATEGORIES[category], categoryIntent).setup().get();
        ArticleViewerActivity viewer = open(ArticleViewerActivity.class, clickRow(list, R.id.imageView1Hs, 0));
        // The bookmark menu item toggles: clicked once it adds the article, clicked again it
        // removes it.
        shadowOf(viewer).clickMenuItem(R.id.menu_article_bookmark);
        return viewer;
    }

    private FavoritesActivity openFavorites(MyEAPTestActivity home) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 5 shows a list in home whose row 1 opens Favourites; idle lets the list
        // appear before the click.
        drawer.performItemClick(null, 5, 5);
        idle();
        FavoritesActivity favorites = open(FavoritesActivity.class, clickRow(home, R.id.list, 1));
        waitFor("the favourites", () -> ((ListView) favorites.findViewById(R.id.favoritesList_listView)).getAdapter() != null);
        return favorites;
    }

    private static WebView webView(ArticleViewerActivity viewer) {
        return (WebView) viewer.findViewById(R.id.article_viewer_webview);
    }

    private static String loadedData(ArticleViewerActivity viewer) {
        // Reads the last data given to loadDataWithBaseURL. Callers that fetch the body wait for
        // that load first.
        return shadowOf(webView(viewer)).getLastLoadDataWithBaseURL().data;
    }
}
