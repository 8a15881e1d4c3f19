package com.belnerix.morneau;

import com.belnerix.morneau.data.ActivityData;
import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.VersionData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the version file and the web portal's version JSON into VersionData.
 */
public class VersionParser {

    /**
     * The version file holds "name=value" entries ended by ";" or white space; text without "="
     * is skipped. It gives version, bannerVersion, helpVersion, and bannerUrl and helpUrl per
     * device type and language as "bannerUrl.{deviceType}.{language}". A missing or malformed
     * version throws.
     */
    public static VersionData parse(String body, String deviceType, String language) {
        Map<String, String> values = new Hashtable<String, String>();
        for (String entry : body.split("[;\\s]+")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                values.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        VersionData versionData = new VersionData();
        versionData.setVersion(Double.parseDouble(values.get("version")));
        versionData.setBannerVersion(number(values.get("bannerVersion")));
        versionData.setHelpVersion(number(values.get("helpVersion")));
        String suffix = "." + deviceType + "." + language;
        versionData.setBannerUrl(values.get("bannerUrl" + suffix));
        versionData.setHelpUrl(values.get("helpUrl" + suffix));
        return versionData;
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Fills versionData from the web portal's version JSON (Status 1) and returns 1; any other
     * input returns 0 and leaves versionData as it was.
     */
    public static int parseJSON(VersionData versionData, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getInt("Status") != 1) {
                return 0;
            }
            Map<String, List<Article>> articles = new Hashtable<String, List<Article>>();
            JSONObject articlesObj = obj.getJSONObject("Articles");
            Iterator<String> keys = articlesObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = articlesObj.getJSONArray(key);
                List<Article> list = new ArrayList<Article>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject a = array.getJSONObject(i);
                    list.add(new Article(a.getString("Id"), a.getString("Title"), string(a, "Description"),
                            string(a, "Body"), a.getString("Type")));
                }
                articles.put(key, list);
            }
            List<String> serviceCodes = new ArrayList<String>();
            JSONArray array = obj.getJSONArray("ServiceCodes");
            for (int i = 0; i < array.length(); i++) {
                serviceCodes.add(array.getString(i));
            }
            List<ActivityData> activities = new ArrayList<ActivityData>();
            array = obj.getJSONArray("MyActivities");
            for (int i = 0; i < array.length(); i++) {
                JSONObject a = array.getJSONObject(i);
                activities.add(new ActivityData(a.getString("Title"), string(a, "Date"),
                        string(a, "Status")));
            }

            versionData.setArticlesMap(articles);
            versionData.setServiceCodes(serviceCodes);
            versionData.setMyActivities(activities);
            versionData.setOrganizationName(string(obj, "OrganizationName"));
            versionData.setOrganizationTelephoneNumber(string(obj, "OrganizationTelephoneNumber"));
            versionData.setOrganizationId(string(obj, "OrganizationId"));
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text under name, or null when it is missing or JSON null. */
    private static String string(JSONObject obj, String name) throws Exception {
        return obj.isNull(name) ? null : obj.getString(name);
    }
}
