/*
 * Stand-in server (tests only): the account paths (WHL sign-up, web portal login and logout,
 * password reset and change), the start-up registration form (dc.php) and push registration
 * (dpns.php); see StubServer. Users, tokens and organisations live in memory.
 */
package com.belnerix.morneau.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes implements StubServer.Routes {

    public static final String LOGIN = "/WebPortalService/Login";
    public static final String LOGOUT = "/WebPortalService/Logout/";
    public static final String SEARCH_ORGANIZATION = "/WHLService/SearchOrganization";
    public static final String SELECT_EXPAND_SEARCH = "/WHLService/SelectExpandSearch";
    public static final String SELECT_INTERNATIONAL_ASSIGNMENT = "/WHLService/SelectInternationalAssignment";
    public static final String SELECT_COUNTRY = "/WHLService/SelectCountry";
    public static final String SELECT_ORGANIZATION = "/WHLService/SelectOrganization";
    public static final String REGISTER = "/WHLService/Register";
    public static final String FORGOT_PASSWORD = "/WHLService/ForgotPassword";
    /**
     * POST {Locale, Email (or Username) or Token, OldPassword, NewPassword} -> {Status}: 1 changed,
     * 2 unknown user or wrong old password, 4 a field missing, 6 new password too weak.
     */
    public static final String CHANGE_PASSWORD = "/WHLService/ChangePassword";
    public static final String DC = "/test/dc/dc.php";
    public static final String DPNS = "/dpns/dpns.php";

    /** The seeded user, of organisation SEEDED_ORGANIZATION_ID. */
    public static final String USER_NAME = "jordan.reyes@example.com";
    public static final String PASSWORD = "Morning42";
    public static final int SEEDED_ORGANIZATION_ID = 101;

    /** Codes of LoginResult, RegisterResult and ChangePassword's Status. */
    public static final int LOGIN_SUCCESSFUL = 1;
    public static final int LOGIN_INVALID = 2;
    public static final int LOGIN_CHANGE_PASSWORD = 9;
    public static final int REGISTER_SUCCESSFUL = 1;
    public static final int REGISTER_INVALID_POST = 4;
    public static final int REGISTER_FAILED = 5;
    public static final int REGISTER_BAD_PASSWORD = 6;

    /** A user of the web portal. */
    public static class AccountUser {
        public final String userName;
        public volatile String password;
        public final String firstName;
        public final String lastName;
        public final Organization organization;
        /** The LoginResult a correct password gets; 1 lets the user in. */
        public volatile int loginResult = LOGIN_SUCCESSFUL;
        public volatile int passwordResets;

        AccountUser(String userName, String password, String firstName, String lastName, Organization organization) {
            this.userName = userName;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.organization = organization;
        }
    }

    /** An organisation that users sign up under. */
    public static class Organization {
        public final int id;
        public final String name;
        public final String telephone;
        /** Country code -> service area id, for organisations under a global contract. */
        final Map<String, Integer> serviceAreas = new LinkedHashMap<String, Integer>();

        Organization(int id, String name, String telephone) {
            this.id = id;
            this.name = name;
            this.telephone = telephone;
        }

        boolean global() {
            return !serviceAreas.isEmpty();
        }
    }

    /** Country code -> name, the countries the sign-up offers. */
    static final Map<String, String> COUNTRIES = new LinkedHashMap<String, String>();
    /** Service area used for employees on an international assignment. */
    static final int INTERNATIONAL_SERVICE_AREA = 900;
    /** Service areas that another provider serves. */
    static final List<Integer> EXTERNAL_SERVICE_AREAS = Collections.singletonList(930);

    static {
        COUNTRIES.put("CA", "Canada");
        COUNTRIES.put("US", "United States");
        COUNTRIES.put("GB", "United Kingdom");
    }

    private final StubServer server;
    private final Map<Integer, Organization> organizations = new LinkedHashMap<Integer, Organization>();
    private final Map<String, AccountUser> users = new ConcurrentHashMap<String, AccountUser>();
    private final Map<String, AccountUser> tokens = new ConcurrentHashMap<String, AccountUser>();
    /** Start-up registrations (dc.php) and push registrations (dpns.php) accepted, oldest first. */
    public final List<JSONObject> contactRegistrations = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> pushRegistrations = Collections.synchronizedList(new ArrayList<JSONObject>());

    AccountRoutes(StubServer server) {
        this.server = server;
        addOrganization(new Organization(101, "Northwind Traders", "1-800-555-0101"));
        addOrganization(new Organization(102, "Northwind Logistics", "1-800-555-0102"));
        Organization global = new Organization(201, "Contoso Global", "1-800-555-0201");
        global.serviceAreas.put("CA", 910);
        global.serviceAreas.put("US", 920);
        global.serviceAreas.put("GB", 930);
        addOrganization(global);
        addUser(USER_NAME, PASSWORD, LOGIN_SUCCESSFUL);
        server.content.addActivity(USER_NAME, "Counselling session", "2024-05-02", "Booked");
        server.content.addActivity(USER_NAME, "Financial consultation", "2024-06-11", "Completed");
    }

    private void addOrganization(Organization organization) {
        organizations.put(organization.id, organization);
    }

    /** Adds a user of the seeded organisation whose correct password gets the given LoginResult. */
    public AccountUser addUser(String userName, String password, int loginResult) {
        AccountUser user = new AccountUser(userName, password, "Jordan", "Reyes", organizations.get(SEEDED_ORGANIZATION_ID));
        user.loginResult = loginResult;
        users.put(key(userName), user);
        return user;
    }

    public AccountUser user(String userName) {
        return userName == null ? null : users.get(key(userName));
    }

    /** The user a live token belongs to, or null. */
    public AccountUser userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        String path = request.path;
        try {
            if (path.equals(LOGIN)) login(request);
            else if (path.startsWith(LOGOUT)) logout(request);
            else if (path.equals(SEARCH_ORGANIZATION)) searchOrganization(request);
            else if (path.equals(SELECT_EXPAND_SEARCH)) expandSearch(request);
            else if (path.equals(SELECT_INTERNATIONAL_ASSIGNMENT)) internationalAssignment(request);
            else if (path.equals(SELECT_COUNTRY)) selectCountry(request);
            else if (path.equals(SELECT_ORGANIZATION)) selectOrganization(request);
            else if (path.equals(REGISTER)) register(request);
            else if (path.equals(FORGOT_PASSWORD)) forgotPassword(request);
            else if (path.equals(CHANGE_PASSWORD)) changePassword(request);
            else if (path.equals(DC)) contactRegistration(request);
            else if (path.equals(DPNS)) pushRegistration(request);
            else return false;
        } catch (JSONException e) {
            request.reply(400, "text/plain", ("bad request: " + e.getMessage()).getBytes("UTF-8"));
        }
        return true;
    }

    private void login(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        AccountUser user = user(in.optString("Username"));
        JSONObject out = new JSONObject();
        if (user == null || !user.password.equals(in.optString("Password"))) {
            out.put("LoginResult", LOGIN_INVALID);
        } else if (user.loginResult != LOGIN_SUCCESSFUL) {
            out.put("LoginResult", user.loginResult);
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            Organization org = user.organization;
            server.content.registerToken(token, user.userName, org.name, org.telephone, String.valueOf(org.id));
            out.put("LoginResult", LOGIN_SUCCESSFUL);
            out.put("VersionInfo", server.content.versionInfo(token));
            out.put("AuthenicationToken", token);
        }
        request.json(out);
    }

    private void logout(StubServer.Request request) throws IOException, JSONException {
        String[] segments = request.segmentsAfter(LOGOUT);
        boolean known = segments.length == 1 && tokens.remove(segments[0]) != null;
        if (known) server.content.forgetToken(segments[0]);
        request.json(new JSONObject().put("Status", known ? 1 : 0));
    }

    /** The session's search: the organisations found and the choices made since. */
    private static class Search {
        List<Organization> found = new ArrayList<Organization>();
        Organization global;
        boolean internationalAssignment;
    }

    private void searchOrganization(StubServer.Request request) throws IOException, JSONException {
        String name = body(request).optString("OrganizationSearchName").trim().toLowerCase(Locale.ROOT);
        Search search = new Search();
        JSONArray list = new JSONArray();
        for (Organization org : organizations.values()) {
            if (name.isEmpty() || !org.name.toLowerCase(Locale.ROOT).contains(name)) continue;
            search.found.add(org);
            if (org.global()) search.global = org;
            else list.put(organizationRow(org.name, org.id, null));
        }
        request.session.put("whlSearch", search);
        JSONObject out = new JSONObject();
        out.put("OrganizationList", list);
        out.put("CountryDictionary", countries());
        out.put("ContainsGlobalContract", search.global != null);
        request.json(out);
    }

    private void expandSearch(StubServer.Request request) throws IOException, JSONException {
        Search search = (Search) request.session.get("whlSearch");
        JSONObject out = new JSONObject();
        // Only a search that found a global contract can be expanded; it asks about an
        // international assignment first.
        out.put("CurrentlyInternationalAssignment", search != null && search.global != null);
        out.put("PickCountry", false);
        request.json(out);
    }

    private void internationalAssignment(StubServer.Request request) throws IOException, JSONException {
        Search search = (Search) request.session.get("whlSearch");
        JSONObject out = new JSONObject();
        out.put("CurrentlyInternationalAssignment", false);
        if (search == null || search.global == null) {
            out.put("PickCountry", false);
        } else {
            search.internationalAssignment = body(request).getBoolean("InternationalAssignmentSelected");
            out.put("PickCountry", true);
            out.put("CountryDictionary", countries());
        }
        request.json(out);
    }

    private void selectCountry(StubServer.Request request) throws IOException, JSONException {
        Search search = (Search) request.session.get("whlSearch");
        String country = body(request).optString("Country");
        JSONObject out = new JSONObject();
        out.put("CurrentlyInternationalAssignment", false);
        if (search == null || search.global == null || !COUNTRIES.containsKey(country)) {
            // Nothing to narrow down: the country list is offered again.
            out.put("PickCountry", true);
            out.put("CountryDictionary", countries());
        } else {
            Organization org = search.global;
            Integer area = search.internationalAssignment ? Integer.valueOf(INTERNATIONAL_SERVICE_AREA) : org.serviceAreas.get(country);
            JSONArray list = new JSONArray();
            list.put(organizationRow(org.name + " - " + COUNTRIES.get(country), org.id, area));
            out.put("OrganizationList", list);
            out.put("PickCountry", false);
        }
        request.json(out);
    }

    private void selectOrganization(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        Organization org = organizations.get(in.optInt("OrganizationId", -1));
        JSONObject out = new JSONObject();
        if (org == null || in.optString("Locale").isEmpty()) {
            out.put("Status", -1);
        } else if (in.has("ServiceAreaId") && EXTERNAL_SERVICE_AREAS.contains(in.getInt("ServiceAreaId"))) {
            out.put("Status", 11);
            String country = in.optString("CountryCode");
            out.put("ProviderURL", server.url("/provider/" + (country.isEmpty() ? "" : country + "/") + "index.html"));
        } else {
            request.session.put("whlOrganization", org);
            out.put("Status", 1);
        }
        request.json(out);
    }

    private void register(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        String email = in.optString("Email").trim();
        String password = in.optString("Password");
        Organization org = organizationNamed(in.optString("OrganizationName"));
        if (org == null) org = (Organization) request.session.get("whlOrganization");
        int result;
        if (!email.contains("@") || in.optString("FirstName").trim().isEmpty()
                || in.optString("LastName").trim().isEmpty() || password.isEmpty() || org == null) {
            result = REGISTER_INVALID_POST;
        } else if (users.containsKey(key(email))) {
            result = REGISTER_FAILED;
        } else if (!strongPassword(password)) {
            result = REGISTER_BAD_PASSWORD;
        } else {
            users.put(key(email), new AccountUser(email, password, in.optString("FirstName").trim(),
                    in.optString("LastName").trim(), org));
            result = REGISTER_SUCCESSFUL;
        }
        request.json(new JSONObject().put("RegisterResult", result).put("Status", 1));
    }

    private void forgotPassword(StubServer.Request request) throws IOException, JSONException {
        AccountUser user = user(body(request).optString("Email"));
        if (user != null) user.passwordResets++;
        request.json(new JSONObject().put("Status", user != null ? 1 : 0));
    }

    private void changePassword(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        AccountUser user = in.has("Token") ? userForToken(in.optString("Token")) : user(in.optString("Email", in.optString("Username")));
        String newPassword = in.optString("NewPassword");
        int status;
        if (newPassword.isEmpty() || in.optString("OldPassword").isEmpty()) {
            status = 4;
        } else if (user == null || !user.password.equals(in.optString("OldPassword"))) {
            status = 2;
        } else if (!strongPassword(newPassword)) {
            status = 6;
        } else {
            user.password = newPassword;
            // A required change is done once the password has changed.
            if (user.loginResult == LOGIN_CHANGE_PASSWORD) user.loginResult = LOGIN_SUCCESSFUL;
            status = 1;
        }
        request.json(new JSONObject().put("Status", status));
    }

    private void contactRegistration(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        String reason = null;
        for (String field : new String[] {"FirstName", "LastName", "EmailAddress", "devicetype", "appversion", "osversion", "language", "osname"}) {
            if (in.optString(field).trim().isEmpty()) {
                reason = field + " is required";
                break;
            }
        }
        if (reason == null && !in.optString("EmailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reason = "EmailAddress is not a valid e-mail address";
        }
        JSONObject out = new JSONObject();
        if (reason == null) {
            contactRegistrations.add(in);
            out.put("success", true);
        } else {
            out.put("success", false);
            out.put("errors", new JSONObject().put("reason", reason));
        }
        request.json(out);
    }

    private void pushRegistration(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = body(request);
        boolean ok = !in.optString("token").isEmpty();
        if (ok) pushRegistrations.add(in);
        request.json(new JSONObject().put("success", ok));
    }

    private Organization organizationNamed(String name) {
        for (Organization org : organizations.values()) {
            if (org.name.equalsIgnoreCase(name.trim())) return org;
        }
        return null;
    }

    /** At least eight characters, with a letter and a digit. */
    static boolean strongPassword(String password) {
        return password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    private static JSONObject organizationRow(String name, int id, Integer serviceArea) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("OrganizatioName", name);
        o.put("OrganizationId", id);
        o.put("ServiceAreaId", serviceArea == null ? JSONObject.NULL : serviceArea);
        return o;
    }

    private static JSONArray countries() throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : COUNTRIES.entrySet()) {
            a.put(new JSONObject().put("Key", e.getKey()).put("Value", e.getValue()));
        }
        return a;
    }

    private static String key(String userName) {
        return userName.trim().toLowerCase(Locale.ROOT);
    }

    /** The JSON body, or an empty object when there is none. */
    static JSONObject body(StubServer.Request request) throws JSONException {
        String body = request.body == null ? "" : request.body.trim();
        return body.isEmpty() || body.equals("null") ? new JSONObject() : new JSONObject(body);
    }
}
