/*
 * Runs the startup version check. It downloads a version file, parses it for this device type and
 * language, and flags app, banner and help updates against the stored GeneralData. It then asks
 * the portal for version details, either anonymously or with the saved token. The parsed
 * VersionData is shared through SessionStore, and VersionParser.parseJSON later fills it from the
 * portal reply. The Updates object travels inside the ResultData to the delegate's
 * versionValidated.
 */
package com.belnerix.morneau.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belnerix.morneau.AppStartUpAsyncDelegate;
import com.belnerix.morneau.VersionParser;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.data.Updates;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.LanguageUtil;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONObject;

public class ValidateVersionTask extends AsyncTask<Void, Void, ResultData> {
    private Context context = null;
    private AppStartUpAsyncDelegate delegate = null;
    private GeneralData generalData = null;
    /**
     * When true, the updated GeneralData is written to the database before the portal step; only
     * the four-argument constructor sets it.
     */
    private boolean saveGeneralData = false;

    /*
        Task responsible for retrieving the version info from the server.
     */

    private static final int USER_AUTHENTICATED = 15;
    private static final int USER_NOT_AUTHENTICATED = 14;
    private static final int SESSION_STATUS_ACTIVE = 100;
    private static final int SESSION_STATUS_INACTIVE = 101;

    public ValidateVersionTask(Context context, AppStartUpAsyncDelegate delegate, GeneralData generalData) {
        this.context = context;
        this.delegate = delegate;
        this.generalData = generalData;
    }

    public ValidateVersionTask(Context context, AppStartUpAsyncDelegate delegate, GeneralData generalData, boolean saveGeneralData) {
        this.context = context;
        this.delegate = delegate;
        this.generalData = generalData;
        this.saveGeneralData = saveGeneralData;
    }


    @Override
    protected ResultData doInBackground(Void... args) {
        ResultData result = new ResultData();
        Updates updates = new Updates();
        // Updates is attached before any network work, so the delegate receives it even when a
        // later step fails.
        result.setData(updates);
        String versionStr = "";
        VersionData versionData = null;

        try {
            versionStr = HTTPServices.executeHttpGet("https://s3.amazonaws.com/MyEAP/allianz/version.html");

            if (!StringUtil.isNullorEmpty(versionStr)) {
                String languageCode = LanguageUtil.getLanguage().toLowerCase();
                // VersionParser gets the raw file, the device type resource and the lower-cased
                // language code. Its result is stored in SessionStore before any field is read.
                versionData = VersionParser.parse(versionStr, context.getResources().getString(R.string.deviceType), languageCode);
                SessionStore.getInstance().setVersionData(versionData);
                updates.setBannerVersion("" + versionData.getBannerVersion());
                updates.setHelpVersion("" + versionData.getHelpVersion());
                String version = "" + versionData.getVersion();
                if (!StringUtil.isNullorEmpty(version)) {
                    // An exact string match of 1.0 counts as current and sets no update flag; any
                    // other value goes through the numeric comparison.
                    if ("1.0".equalsIgnoreCase(version))
                        result.setResult(ResultData.SUCCESSFUL);
                    else {
                        try {
                            double serverVersion = Double.parseDouble(version);
                            double currentVersion = Double.parseDouble("1.0");

                            // With the current version 1.0, currentMajor is 1 and nextMajor is 2.
                            // A server version of 0.9 sets no flag, 1.5 is below 2 and sets
                            // minorUpdate, and 2.0 or above sets majorUpdate. Each of these still
                            // reports SUCCESSFUL; only a value Double cannot parse gives
                            // ERROR_PARSING_RESPONSE.
                            int currentMajor = (int) currentVersion / 1;

                            int nextMajor = currentMajor + 1;

                            if (currentVersion > serverVersion) {
                                result.setResult(ResultData.SUCCESSFUL);
                            } else {
                                if (nextMajor > serverVersion) {
                                    updates.setMinorUpdate(true);
                                    result.setResult(ResultData.SUCCESSFUL);
                                } else {
                                    updates.setMajorUpdate(true);
                                    result.setResult(ResultData.SUCCESSFUL);
                                }
                            }
                        } catch (Exception e) {
                            result.setResult(ResultData.ERROR_PARSING_RESPONSE);
                        }
                    }
                } else {
                    result.setResult(ResultData.ERROR_PARSING_RESPONSE);
                }

                // Without a stored record a new GeneralData is used, and the checks below and the
                // later save run against it.
                if (generalData == null) {
                    generalData = new GeneralData();
                }

                String currentLanguage = LanguageUtil.getLanguage();
                // An empty stored language, or one differing from the current one ignoring case,
                // flags both articles even when their version numbers match.
                if (StringUtil.isNullorEmpty(generalData.getLanguage()) ||
                        !generalData.getLanguage().equalsIgnoreCase(currentLanguage)) {
                    // Help and banner articles need to be updated
                    updates.setHelpUpdate(true);
                    updates.setBannerUpdate(true);
                }

                if (!StringUtil.isNullorEmpty("" + versionData.getBannerVersion())) {
                    try {
                        double serverBannerArticle = versionData.getBannerVersion();
                        // The comparison is strict: server 3 against stored 3 sets nothing, while
                        // server 4 sets bannerUpdate.
                        if (serverBannerArticle > generalData.getBannerVersion()) {
                            // Banner article needs to be updated
                            updates.setBannerUpdate(true);
                        }
                    } catch (Exception e) {

                    }
                }
                if (!StringUtil.isNullorEmpty("" + versionData.getHelpVersion())) {
                    try {
                        double serverHelpArticle = versionData.getHelpVersion();
                        // The same rule applies to help; flags are only ever set to true here, so
                        // an earlier language-change flag is never cleared.
                        if (serverHelpArticle > generalData.getHelpVersion()) {
                            // Help article needs to be updated
                            updates.setHelpUpdate(true);
                        }
                    } catch (Exception e) {

                    }
                }

                // The URLs are copied whether or not an update was flagged, so the save step
                // stores the latest locations.
                generalData.setBannerUrl(versionData.getBannerUrl());
                generalData.setHelpUrl(versionData.getHelpUrl());
            } else {
                // An empty version file skips every update check and sets no update flag.
                result.setResult(ResultData.ERROR_PARSING_RESPONSE);
            }

        } catch (Exception e) {
            // Any failure in the download or in the steps above replaces an earlier status with
            // ERROR_CONNECTING.
            result.setResult(ResultData.ERROR_CONNECTING);
        }

        // The save runs whatever the version outcome, after the URLs were set. A database failure
        // is only printed and does not change the result.
        if (saveGeneralData) {
            DatabaseAdapter dbHelper = null;
            try {
                dbHelper = new DatabaseAdapter(context);
                dbHelper.open();
                dbHelper.updateInsertGeneral(generalData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null)
                    dbHelper.close();
            }
        }
        // A failed version file check keeps its result whatever the portal call gives.
        String versionResult = result.getResult();
        try {
            // With no saved token the anonymous endpoint is used. Otherwise the login status
            // decides, and the authenticated path may drop the token and fall back to the
            // anonymous call.
            String token = SessionStore.getInstance().getToken(context);
            if (StringUtil.isNullorEmpty(token))
                result.setResult(doGetVersionUnAuthenticated(versionData));
            else
                result.setResult(doGetVersionAuthenticated(token, versionData));
        } catch (Exception ex) {
            result.setResult(ResultData.ERROR_CONNECTING);
        }
        // For example, if the version file gave SUCCESSFUL and the portal gave
        // ERROR_PARSING_RESPONSE, the delegate sees ERROR_PARSING_RESPONSE.
        if (!ResultData.SUCCESSFUL.equals(versionResult)) {
            result.setResult(versionResult);
        }

        return result;
    }

    /**
     * Builds the anonymous GetVersion path from the device type and lower-cased language and lets
     * VersionParser.parseJSON fill versionData from the reply. A parser return of 1 maps to
     * SUCCESSFUL and anything else to ERROR_PARSING_RESPONSE; network and JSON exceptions
     * propagate to the caller.
     */
    public String doGetVersionUnAuthenticated(VersionData versionData) throws Exception {
        String url = "https://onlineaccess.eapservice.example/WebPortalService/GetVersionUnAuthenicated/"
                + context.getResources().getString(R.string.deviceType)
                + "/" + LanguageUtil.getLanguage().toLowerCase();
        ResponseData responseData = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url, "UTF-8");
        int success = VersionParser.parseJSON(versionData, responseData.getData());
        return (success == 1) ? ResultData.SUCCESSFUL : ResultData.ERROR_PARSING_RESPONSE;
    }

    /**
     * Posts the token to LoginStatus and reads three integer fields; getInt throws if any is
     * missing, which the caller turns into ERROR_CONNECTING. Only LoginStatusCode chooses the
     * branch: 15 leads to the token-bearing GetVersion call. Any other code removes the stored
     * token and returns the anonymous result.
     */
    public String doGetVersionAuthenticated(String token, VersionData versionData) throws Exception {

        String result;
        ResultData resultData = new ResultData();

        // Call login status
        String loginStatusUrl = "https://onlineaccess.eapservice.example/WebPortalService/LoginStatus";

        JSONObject postData = new JSONObject();
        postData.put("Token", token);

        ResponseData respData = null;

        respData = HTTPServices.executeHttpPostJSON(
                StandardHttpContext.getHttpContext(), loginStatusUrl, postData);

        JSONObject jsonObject = new JSONObject(respData.getData());

        int returnStatus = jsonObject.getInt("Status");
        int loginStatus = jsonObject.getInt("LoginStatusCode");
        int sessionStatus = jsonObject.getInt("SesssionStatusCode");

        if (loginStatus == ValidateVersionTask.USER_AUTHENTICATED) {
            // Login status is authenticated, call get version
            String url = "https://onlineaccess.eapservice.example/WebPortalService/GetVersion/"
                    + context.getResources().getString(R.string.deviceType)
                    + "/" + LanguageUtil.getLanguage().toLowerCase()
                    + "/" + token;
            // The token is part of the URL path, and the reply is parsed into versionData with the
            // same rule that 1 means success.
            ResponseData responseData = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url, "UTF-8");
            int success = VersionParser.parseJSON(versionData, responseData.getData());

            result = (success == 1) ? ResultData.SUCCESSFUL : ResultData.ERROR_PARSING_RESPONSE;
        } else {

            /**
             * Token is invalid. Need to remove
             * */
            SessionStore.getInstance().removeToken(context);
            result = doGetVersionUnAuthenticated(versionData);
        }
        return result;
    }

    /**
     * Notify the delegate about the version check result
     */
    @Override
    protected void onPostExecute(ResultData resultData) {
        // Runs on the UI thread with the ResultData whose data field carries the Updates flags.
        delegate.versionValidated(resultData);
    }
}
