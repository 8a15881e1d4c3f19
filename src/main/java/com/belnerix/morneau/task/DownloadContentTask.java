/*
 * Loads the sections for one content area. It reads them from the local database first and goes to
 * the network only when the database has none for that area and language. Remote sections are
 * stored, and each HTML section's page is downloaded and stored too, before the list reaches the
 * delegate on the UI thread. A progress dialog covers the whole load.
 */
package com.belnerix.morneau.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.SectionAsyncDelegate;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.ContentLoader;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadContentTask extends AsyncTask<String, Void, List<Section>> {

    private Context context;
    private final ProgressDialog dialog;
    private SectionAsyncDelegate delegate = null;
    private DatabaseAdapter dbHelper;

    public DownloadContentTask(Context context, SectionAsyncDelegate delegate, DatabaseAdapter dbHelper) {
        this.context = context;
        dialog = new ProgressDialog(context);
        this.delegate = delegate;
        this.dbHelper = dbHelper;
    }

    protected void onPreExecute() {
        dialog.setMessage(context.getString(R.string.loadingContent));
        dialog.show();
    }

    @Override
    protected List<Section> doInBackground(final String... args) {
        String url = null;
        // args[1] selects the content area and keys the cached rows, so at least two arguments are
        // required.
        String type = args[0];
        String detail = args[1];

        VersionData session = SessionStore.getInstance().getVersionData();
        // Only the "help" area has a remote URL, taken from the session's version data. For any
        // other area, or with no session, url stays null and the task can only return cached rows.
        if ("help".equalsIgnoreCase(detail) && session != null) {
            url = session.getHelpUrl();
        }
        String lang = LanguageUtil.getLanguage();
        List<Section> sections = dbHelper.fetchSections(detail, lang);
        // Cached rows win: a non-empty list from the database is returned as-is, with no network
        // call.
        if (sections == null || sections.size() == 0) {
            if (StringUtil.isNullorEmpty(url)) {
                sections = new ArrayList<Section>(0);
            } else {
                sections = ContentLoader.fetchSections(url);
                // A failed fetch yields an empty list, so no path of this method returns null.
                if (sections == null) {
                    sections = new ArrayList<Section>();
                } else {
                    // Sections are stored before the HTML loop. A body whose download returns null
                    // is skipped, leaving that section without stored data.
                    dbHelper.updateInsertSections(sections, detail, lang);
                    for (int i = 0; i < sections.size(); i++) {
                        Section section = sections.get(i);
                        if (section.getType() == Section.TYPE_HTML && !StringUtil.isNullorEmpty(section.getUrl())) {
                            String data = ContentLoader.download(section.getUrl(), false, false);
                            if (data != null) {
                                dbHelper.updateInsertSectionData(section.getId(), data);
                            }
                        }
                    }
                }
            }
        }
        return sections;
    }

    @Override
    protected void onPostExecute(final List<Section> sections) {
        dialog.dismiss();
        delegate.downloadComplete(sections);
    }
}
