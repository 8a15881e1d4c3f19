/*
 * Stand-in server (tests only): the start-up and content paths (shared/SERVERS.md): the version
 * file, the web portal's version JSON, login status, articles, help XML and pages, banner XML and
 * banner images, and the usage logger. See StubServer.
 */
package com.belnerix.morneau.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContentRoutes implements StubServer.Routes {
    /** The app version the version file announces: 1.0 current, below 2.0 minor, else major. */
    public volatile String version = "1.0";
    /** When set, the version file answers 500, so the version check fails. */
    public volatile boolean versionFails;
    public volatile int helpVersion = 1;
    public volatile int bannerVersion = 1;
    /** Device types (R.string.deviceType) the version file lists help and banner URLs for. */
    public final List<String> deviceTypes = new ArrayList<String>(Arrays.asList("android"));
    public final List<String> languages = new ArrayList<String>(Arrays.asList("en", "fr", "es"));

    /** Service codes every organisation offers; a logged-in user's organisation adds more. */
    static final String[] PUBLIC_SERVICES = {"PROFESSIONAL_COUNSELLING", "FAMILY_SUPPORT", "LIFESPEAK"};
    static final String[] ORGANIZATION_SERVICES = {"FINANCIAL_SUPPORT", "CAREER_COUNSELLING",
            "20_20_HEALTH_INSIGHTS", "RETIRED_SERVICE"};
    static final String[][] ARTICLE_SECTIONS = {{"HEALTH", "Health"}, {"LIFE", "Life"},
            {"CAREER", "Work"}, {"FINANCE", "Finance"}};
    static final String[] HELP_TOPICS = {"Using the app", "Your privacy"};
    static final int[][] BANNER_COLOURS = {{0x1e, 0x5a, 0xa8}, {0x2e, 0x8b, 0x57}, {0xe0, 0x7a, 0x1f}};

    private final StubServer server;
    /** Token -> {organisation name, telephone, id, user name}. */
    private final Map<String, String[]> organizations = new ConcurrentHashMap<String, String[]>();
    /** User name -> that user's activities, kept across logins as the account server keeps them. */
    private final Map<String, List<JSONObject>> activities = new ConcurrentHashMap<String, List<JSONObject>>();
    /** Article id -> {key, title, description, body, type}. */
    private final Map<String, String[]> articles = new LinkedHashMap<String, String[]>();

    ContentRoutes(StubServer server) {
        this.server = server;
        for (String[] section : ARTICLE_SECTIONS) {
            String key = section[0];
            String name = section[1];
            articles.put(key + "-1", new String[]{key, name + " basics", "An introduction to " + name.toLowerCase(),
                    "<p>" + name + " basics: small steps every day.</p>", "html"});
            articles.put(key + "-2", new String[]{key, name + " in depth", "A longer read on " + name.toLowerCase(),
                    null, "html"});
            articles.put(key + "-3", new String[]{key, name + " video", "A short video on " + name.toLowerCase(),
                    null, "video"});
        }
    }

    /** Lets a token stand for the user, logged in, of the organisation (AccountRoutes' login). */
    public void registerToken(String token, String userName, String orgName, String orgPhone, String orgId) {
        organizations.put(token, new String[]{orgName, orgPhone, orgId, userName});
    }

    /** Ends the token (logout): LoginStatus then answers not authenticated. */
    public void forgetToken(String token) {
        organizations.remove(token);
    }

    /** Records an activity (a booked service) for the user. */
    public void addActivity(String userName, String title, String date, String status) {
        List<JSONObject> list = activities.get(userName);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            activities.put(userName, list);
        }
        try {
            list.add(new JSONObject().put("Id", "A" + (list.size() + 1)).put("Title", title)
                    .put("Date", date).put("Status", status));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version JSON of the user behind the token, or the logged-out one for an unknown token. */
    public JSONObject versionInfo(String token) {
        String[] org = token == null ? null : organizations.get(token);
        if (org == null) {
            return versionInfo(null, null, null);
        }
        JSONObject info = versionInfo(org[0], org[1], org[2]);
        try {
            List<JSONObject> list = activities.get(org[3]);
            info.put("MyActivities", new JSONArray(list == null ? new ArrayList<JSONObject>() : list));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /**
     * The web portal's version JSON (GetVersion, GetVersionUnAuthenicated, Login's VersionInfo):
     * organisation fields null when logged out.
     */
    public JSONObject versionInfo(String orgName, String orgPhone, String orgId) {
        try {
            JSONObject info = new JSONObject();
            info.put("Status", 1);
            boolean loggedIn = orgId != null;
            info.put("OrganizationName", orgName == null ? JSONObject.NULL : orgName);
            info.put("OrganizationTelephoneNumber", orgPhone == null ? JSONObject.NULL : orgPhone);
            info.put("OrganizationId", orgId == null ? JSONObject.NULL : orgId);
            JSONArray codes = new JSONArray(Arrays.asList(PUBLIC_SERVICES));
            if (loggedIn) {
                for (String code : ORGANIZATION_SERVICES) codes.put(code);
            }
            info.put("ServiceCodes", codes);
            info.put("MyActivities", new JSONArray());
            JSONObject byKey = new JSONObject();
            for (String[] section : ARTICLE_SECTIONS) {
                byKey.put(section[0], new JSONArray());
            }
            for (Map.Entry<String, String[]> e : articles.entrySet()) {
                String[] a = e.getValue();
                byKey.getJSONArray(a[0]).put(new JSONObject().put("Id", e.getKey()).put("Title", a[1])
                        .put("Description", a[2]).put("Body", a[3] == null ? JSONObject.NULL : a[3])
                        .put("Type", a[4]));
            }
            info.put("Articles", byKey);
            return info;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        String path = request.path;
        try {
            if (path.equals("/MyEAP/allianz/version.html")) {
                versionFile(request);
            } else if (path.startsWith("/WebPortalService/GetVersionUnAuthenicated/")) {
                request.json(versionInfo(null, null, null));
            } else if (path.equals("/WebPortalService/LoginStatus")) {
                boolean known = organizations.containsKey(new JSONObject(request.body).optString("Token"));
                request.json(new JSONObject().put("Status", 1).put("LoginStatusCode", known ? 15 : 14)
                        .put("SesssionStatusCode", known ? 100 : 101));
            } else if (path.startsWith("/WebPortalService/GetVersion/")) {
                String[] parts = request.segmentsAfter("/WebPortalService/GetVersion/");
                String token = parts.length == 3 ? parts[2] : null;
                if (token != null && organizations.containsKey(token)) {
                    request.json(versionInfo(token));
                } else {
                    request.json(new JSONObject().put("Status", 0));
                }
            } else if (path.startsWith("/WebPortalService/GetArticle/")) {
                String[] a = articles.get(request.segmentsAfter("/WebPortalService/GetArticle/")[0]);
                if (a == null) {
                    request.json(new JSONObject().put("Status", 0));
                } else {
                    request.json(new JSONObject().put("Status", 1).put("Body", articleBody(a)));
                }
            } else if (path.matches("/MyEAP/allianz/[^/]+/[^/]+/help\\.xml")) {
                request.text("text/xml", helpXml(request.segmentsAfter("/MyEAP/allianz/")[1]));
            } else if (path.matches("/MyEAP/allianz/help/[^/]+/\\d+\\.html")) {
                String[] parts = request.segmentsAfter("/MyEAP/allianz/help/");
                int topic = Integer.parseInt(parts[1].replace(".html", ""));
                if (topic < 1 || topic > HELP_TOPICS.length) return false;
                request.html("<html><body><h1>" + HELP_TOPICS[topic - 1] + "</h1><p>Help for language "
                        + parts[0] + ", version " + helpVersion + ".</p></body></html>");
            } else if (path.matches("/MyEAP/allianz/[^/]+/[^/]+/banner\\.xml")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><banners>");
                for (int i = 1; i <= BANNER_COLOURS.length; i++) {
                    xml.append("<banner>").append(server.url("/MyEAP/allianz/banner/" + i + ".png")).append("</banner>");
                }
                request.text("text/xml", xml.append("</banners>").toString());
            } else if (path.matches("/MyEAP/allianz/banner/\\d+\\.png")) {
                int n = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
                if (n < 1 || n > BANNER_COLOURS.length) return false;
                request.reply(200, "image/png", png(320, 120, BANNER_COLOURS[n - 1]));
            } else if (path.equals("/example-bucket/logger.html")) {
                request.html("<html><body>logged</body></html>");
            } else {
                return false;
            }
        } catch (JSONException e) {
            request.reply(400, "text/plain", ("bad JSON: " + e.getMessage()).getBytes("UTF-8"));
        }
        return true;
    }

    /** "name=value;" entries: the version, content versions, and URLs per device type and language. */
    private void versionFile(StubServer.Request request) throws IOException {
        if (versionFails) {
            request.reply(500, "text/plain", "version file unavailable".getBytes("UTF-8"));
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("version=").append(version).append(";\n");
        body.append("bannerVersion=").append(bannerVersion).append(";\n");
        body.append("helpVersion=").append(helpVersion).append(";\n");
        for (String device : deviceTypes) {
            for (String lang : languages) {
                String suffix = "." + device + "." + lang + "=";
                String base = "/MyEAP/allianz/" + device + "/" + lang + "/";
                body.append("bannerUrl").append(suffix).append(server.url(base + "banner.xml")).append(";\n");
                body.append("helpUrl").append(suffix).append(server.url(base + "help.xml")).append(";\n");
            }
        }
        request.html(body.toString());
    }

    /** One section element per topic (type 1, HTML) and one video (type 2), its description after a line break. */
    private String helpXml(String lang) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sections>\n");
        for (int i = 1; i <= HELP_TOPICS.length; i++) {
            xml.append("<section><title>").append(HELP_TOPICS[i - 1]).append("</title><type>1</type><url>")
                    .append(server.url("/MyEAP/allianz/help/" + lang + "/" + i + ".html"))
                    .append("</url><description>About ").append(HELP_TOPICS[i - 1].toLowerCase())
                    .append("</description></section>\n");
        }
        xml.append("<section><title>Video tour</title><type>2</type><url>")
                .append(server.url("/MyEAP/allianz/help/tour.mp4"))
                .append("</url><description><br/>A short tour of the app</description></section>\n");
        return xml.append("</sections>").toString();
    }

    /** A stored body, or one made from the article: a page, or a page holding its video. */
    private String articleBody(String[] a) {
        if (a[3] != null) return a[3];
        if ("video".equals(a[4])) {
            return "<html><body><video controls src=\"" + server.url("/MyEAP/allianz/help/tour.mp4")
                    + "\"></video><p>" + a[1] + "</p></body></html>";
        }
        return "<html><body><h1>" + a[1] + "</h1><p>" + a[2] + ".</p></body></html>";
    }

    /** A solid RGB PNG. */
    static byte[] png(int width, int height, int[] rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            deflate.write(0);
            for (int x = 0; x < width; x++) {
                deflate.write(rgb[0]);
                deflate.write(rgb[1]);
                deflate.write(rgb[2]);
            }
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
