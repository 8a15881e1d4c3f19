/*
 * Refreshes the cached help content and banner images at startup according to the flags in the
 * given Updates, then saves the general settings row with the new version numbers. It opens its
 * own DatabaseAdapter, keeps it open across all downloads, and closes it in finally. The result
 * carries the GeneralData in both cases, marked SUCCESSFUL or ERROR, and reaches the delegate's
 * articlesUpdated on the UI thread.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.Updates;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.services.ContentLoader;
import com.belnerix.morneau.services.ContentLoaderBanner;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import java.util.List;

public class FetchArticlesTask extends AsyncTask<Updates, Void, ResultData> {

    private Context context;
    private AppStartUpAsyncDelegate delegate;

    public FetchArticlesTask(Context context, AppStartUpAsyncDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected ResultData doInBackground(final Updates... args) {
        Updates version = args[0];
        ResultData resultData = new ResultData();
        String lang = LanguageUtil.getLanguage();
        DatabaseAdapter dbHelper;
        dbHelper = new DatabaseAdapter(context);
        dbHelper.open();
        GeneralData gd = dbHelper.fetchGeneralData();
        // With no stored row, a default is built: first run, current language, disclaimer marked
        // viewed. It is saved only if the whole refresh succeeds.
        if (gd == null) {
            gd = new GeneralData();
            gd.setFirstTime(true);
            gd.setLanguage(lang);
            gd.setDisclaimerViewed(true);
        }
        // Set before the downloads, so the data is returned even when they fail.
        resultData.setData(gd);
        // A copy of the flags is consumed as the work is done, leaving the caller's Updates
        // untouched.
        Updates needsUpdate = new Updates();
        needsUpdate.setBannerUpdate(version.isBannerUpdate());
        needsUpdate.setHelpUpdate(version.isHelpUpdate());
        VersionData session = SessionStore.getInstance().getVersionData();
        try {
            // Each pass handles at most one pending update, help before banner. Once both flags
            // are cleared, the remaining passes find url null and skip. For example, with both
            // flags set, pass 0 does help, pass 1 does banner, and passes 2 to 5 do nothing.
            for (int i = 0; i < 6; i++) {
                String url = null;
                String type = null;
                if (needsUpdate.isHelpUpdate()) {
                    needsUpdate.setHelpUpdate(false);
                    url = session.getHelpUrl();
                    type = "help";
                    try {
                        // A version string that does not parse leaves the old help version in gd,
                        // but the content is still downloaded.
                        gd.setHelpVersion(Double.parseDouble(version.getHelpVersion()));
                    }catch (Exception e){}

                } else if (needsUpdate.isBannerUpdate()) {
                    needsUpdate.setBannerUpdate(false);
                    url = session.getBannerUrl();
                    type = "banner";
                    try {
                        gd.setBannerVersion(Double.parseDouble(version.getBannerVersion()));
                    }catch (Exception e){}
                }
                if (url == null) {
                    continue;
                } else if ("banner".equalsIgnoreCase(type)) {
                    List<byte[]> bannerImages = ContentLoaderBanner.fetchBanner(url);
                    dbHelper.updateInsertBanner(bannerImages, lang);
                } else {
                    // Help sections are stored under the type "help", the same key
                    // DownloadContentTask reads for that area. After the list is stored, each HTML
                    // section's body is fetched and stored.
                    List<Section> sections = ContentLoader.fetchSections(url);
                    dbHelper.updateInsertSections(sections, type, lang);
                    for (int j = 0; j < sections.size(); j++) {
                        Section section = sections.get(j);
                        if (section.getType() == Section.TYPE_HTML && !StringUtil.isNullorEmpty(section.getUrl())) {
                            String data = ContentLoader.download(section.getUrl(), false, false);
                            if (data != null) {
                                dbHelper.updateInsertSectionData(section.getId(), data);
                            }
                        }
                    }
                }
            }
            // Reached only if every download succeeded; any exception skips it, so stored version
            // numbers change only after a full refresh.
            dbHelper.updateInsertGeneral(gd);
            resultData.setResult(ResultData.SUCCESSFUL);
        } catch (Exception e) {
            resultData.setResult(ResultData.ERROR);
        } finally { //close db connection.
            dbHelper.close();
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(ResultData resultData) {
        delegate.articlesUpdated(resultData);
    }

}
