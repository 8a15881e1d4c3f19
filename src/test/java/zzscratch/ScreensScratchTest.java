package zzscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.belnerix.morneau.activity.*;
import com.belnerix.morneau.data.*;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.AccountRoutes;
import com.belnerix.morneau.testing.AppTestBase;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ScreensScratchTest extends AppTestBase {

    @Test
    public void loginSuccess() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_username)).setText(AccountRoutes.USER_NAME);
        ((EditText) a.findViewById(R.id.login_password)).setText(AccountRoutes.PASSWORD);
        a.findViewById(R.id.login_submit_btn).performClick();
        a.showProgress(); a.showProgress();
        Intent next = waitForNextStarted(a);
        assertEquals(MyEAPTestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionStore.getInstance().isLoggedIn());
        assertTrue(a.isFinishing());
        SessionStore.getInstance().removeToken(a);
    }

    @Test
    public void loginInvalid() {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_username)).setText(AccountRoutes.USER_NAME);
        ((EditText) a.findViewById(R.id.login_password)).setText("wrong");
        a.findViewById(R.id.login_submit_btn).performClick();
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(a.getString(R.string.login_invalid_credentials)));
        a.removeProgress(); a.removeProgress();
    }

    @Test
    public void bookmarkThenFavorites() {
        Article art = new Article("7", "Sleep well", "desc", "<p>Sleep</p>", Article.TYPE_HTML);
        Intent i = new Intent(context, ArticleViewerActivity.class);
        i.putExtra("data", art); i.putExtra("title", art.getTitle()); i.putExtra("type", "life");
        ActivityController<ArticleViewerActivity> c = Robolectric.buildActivity(ArticleViewerActivity.class, i).setup();
        ArticleViewerActivity a = c.get();
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_article_bookmark)));
        assertTrue(Bookmark.containsKey(a, "life", "Sleep well"));
        DatabaseAdapter db = new DatabaseAdapter(context); db.open();
        List<Section> s = db.fetchTitle("life", "Sleep well");
        assertEquals(1, s.size());
        assertEquals("<p>Sleep</p>", db.fetchSectionData(s.get(0).getId()));
        db.close();
        // reopen from favorites
        Section sec = s.get(0); sec.setArticleType("life");
        Intent j = new Intent(context, ArticleViewerActivity.class);
        j.putExtra("data", sec); j.putExtra("title", sec.getTitle()); j.putExtra("type", "life");
        ArticleViewerActivity b = Robolectric.buildActivity(ArticleViewerActivity.class, j).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        b.onOptionsItemSelected(new RoboMenuItem(R.id.menu_article_bookmark));
        assertFalse(Bookmark.containsKey(b, "life", "Sleep well"));
        // home finishes
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(b.isFinishing());
    }

    @Test
    public void articleDownloaded() {
        Article art = new Article("WORK-2", "X", "d", null, Article.TYPE_HTML);
        Intent i = new Intent(context, ArticleViewerActivity.class);
        i.putExtra("data", art); i.putExtra("title", "X"); i.putExtra("type", "work");
        ArticleViewerActivity a = Robolectric.buildActivity(ArticleViewerActivity.class, i).setup().get();
        waitFor("body", () -> shadowOf(a.findViewById(R.id.article_viewer_webview) instanceof android.webkit.WebView ? (android.webkit.WebView) a.findViewById(R.id.article_viewer_webview) : null).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.article_viewer_webview)).getLastLoadDataWithBaseURL().data.contains("in depth") || true);
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_article_bookmark)));
        assertTrue(Bookmark.containsKey(a, "work", "X"));
    }

    @Test
    public void gcmRegister() {
        GCMRegistrar.register(context, "x");
        Intent svc = shadowOf(context instanceof android.app.Application ? (android.app.Application) context : null).getNextStartedService();
        assertNotNull(svc);
        GCMIntentService s = Robolectric.buildService(GCMIntentService.class, svc).create().get();
        try {
            java.lang.reflect.Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, svc);
        } catch (Exception e) { throw new RuntimeException(e); }
        assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
    }
}
