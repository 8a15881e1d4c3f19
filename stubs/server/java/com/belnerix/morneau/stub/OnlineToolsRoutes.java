/*
 * Stand-in server (tests only): online tools, /OnlineService/ (shared/SERVERS.md "Online tools"),
 * apart from the e-counselling paths that ECounsellingRoutes answers first. One booking per
 * session cookie, built step by step from the stand-in's own small catalogue (organisations,
 * services, issues, modalities, sub-issues); each step is checked against the steps before it.
 */
package com.belnerix.morneau.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnlineToolsRoutes implements StubServer.Routes {
    private static final String PREFIX = "/OnlineService/";
    private static final String IMAGE_PREFIX = PREFIX + "Image/";
    private static final String SESSION_KEY = "onlineTools.booking";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** One catalogue entry: a service, issue, modality or sub-issue. */
    private static class Entry {
        final String key;
        final String title;
        final String description;
        final String fullDescription;
        final List<String> children;
        final List<String> subIssues;
        final String form;

        Entry(String key, String title, String description, String fullDescription, String form,
              String[] children, String... subIssues) {
            this.key = key;
            this.title = title;
            this.description = description;
            this.fullDescription = fullDescription;
            this.form = form;
            this.children = Arrays.asList(children);
            this.subIssues = Arrays.asList(subIssues);
        }
    }

    private static class Organization {
        final int id;
        final String name;
        final boolean ec;
        final String[][] branches;
        final List<String> services;

        Organization(int id, String name, boolean ec, String[][] branches, String... services) {
            this.id = id;
            this.name = name;
            this.ec = ec;
            this.branches = branches;
            this.services = Arrays.asList(services);
        }
    }

    private static final String[] NONE = new String[0];
    private static final List<Organization> ORGANIZATIONS = Arrays.asList(
            new Organization(101, "Acme Logistics", true, new String[][] {{"1", "Toronto"}, {"2", "Montreal"}},
                    "COUNSELLING", "LEGAL", "FINANCIAL"),
            new Organization(102, "Northwind Health Services", true, new String[0][], "COUNSELLING"),
            new Organization(103, "Acme Foods Co-operative", false, new String[][] {{"3", "Winnipeg"}},
                    "COUNSELLING", "FINANCIAL"),
            new Organization(104, "Harbour Shipping Inc.", false, new String[0][]));
    private static final Map<String, Entry> SERVICES = index(
            new Entry("COUNSELLING", "Counselling", "Confidential short-term counselling",
                    "Up to six sessions with a counsellor on personal, family or work concerns.", null,
                    new String[] {"STRESS", "RELATIONSHIP", "GRIEF"}),
            new Entry("LEGAL", "Legal advice", "A consultation with a lawyer",
                    "Thirty minutes with a lawyer on family law, wills and estates.", null,
                    new String[] {"FAMILYLAW", "WILLS"}),
            new Entry("FINANCIAL", "Financial advice", "Help with budgets, debt and savings",
                    "A financial adviser reviews your situation and helps you plan.", null,
                    new String[] {"DEBT", "RETIREMENT"}));
    private static final Map<String, Entry> ISSUES = index(
            new Entry("STRESS", "Stress and anxiety", "Feeling overwhelmed or worried",
                    "Stress at work or at home, worry, tension and trouble sleeping.", null,
                    new String[] {"TELEPHONE", "INPERSON", "ONLINE"}, "STRESS_WORK", "STRESS_PERSONAL"),
            new Entry("RELATIONSHIP", "Relationships and family", "Couple and family concerns",
                    "Communication, separation, parenting and family conflict.", null,
                    new String[] {"TELEPHONE", "INPERSON", "ONLINE"}, "REL_COUPLE", "REL_PARENTING"),
            new Entry("GRIEF", "Grief and loss", "Coping with a loss",
                    "The death of someone close, or another loss that weighs on you.", null,
                    new String[] {"TELEPHONE", "INPERSON"}),
            new Entry("FAMILYLAW", "Family law", "Separation, custody and support",
                    "Questions on separation, divorce, custody and support.", null,
                    new String[] {"TELEPHONE", "PACKAGE"}),
            new Entry("WILLS", "Wills and estates", "Preparing a will",
                    "A will kit and guidance on powers of attorney and estates.", null,
                    new String[] {"PACKAGE"}),
            new Entry("DEBT", "Debt management", "Getting debt under control",
                    "Making a plan to repay debt and deal with creditors.", null,
                    new String[] {"TELEPHONE", "ONLINE", "PACKAGE"}, "DEBT_CREDIT", "DEBT_BUDGET"),
            new Entry("RETIREMENT", "Retirement planning", "Planning for retirement",
                    "Savings, pensions and the move into retirement.", null,
                    new String[] {"TELEPHONE", "PACKAGE"}));
    private static final Map<String, Entry> MODALITIES = index(
            new Entry("TELEPHONE", "Telephone", "A counsellor calls you back",
                    "Choose three call-back windows and a counsellor calls you at one of them.", "callback", NONE),
            new Entry("INPERSON", "In person", "Meet a counsellor near you",
                    "We call you back to book a session at an office near you.", "callback", NONE),
            new Entry("ONLINE", "Online tools", "Self-guided online programmes",
                    "Access to online programmes, sent to your e-mail address.", "onlinetools", NONE),
            new Entry("PACKAGE", "Information package", "Material sent by mail",
                    "A package of information mailed to your address.", "address", NONE));
    private static final Map<String, Entry> SUB_ISSUES = index(
            new Entry("STRESS_WORK", "Work-related stress", "Workload, deadlines or conflict at work", "", null, NONE),
            new Entry("STRESS_PERSONAL", "Personal stress", "Worry and tension outside work", "", null, NONE),
            new Entry("REL_COUPLE", "Couple relationship", "Communication or separation", "", null, NONE),
            new Entry("REL_PARENTING", "Parenting", "Raising children and teenagers", "", null, NONE),
            new Entry("DEBT_CREDIT", "Credit and debt", "Loans, credit cards and creditors", "", null, NONE),
            new Entry("DEBT_BUDGET", "Budgeting", "Making ends meet each month", "", null, NONE));
    /** The issues an e-counselling registration chooses from (NextStep accepts their keys). */
    private static final Map<String, Entry> EC_ISSUES = index(
            new Entry("EC_STRESS", "Stress and anxiety", "Feeling overwhelmed or worried", "", null, NONE),
            new Entry("EC_RELATIONSHIP", "Relationships", "Couple and family concerns", "", null, NONE),
            new Entry("EC_WORK", "Work and career", "Concerns about work", "", null, NONE),
            new Entry("EC_GRIEF", "Grief and loss", "Coping with a loss", "", null, NONE));
    private static final String[][] PROVINCES = {
            {"AB", "Alberta"}, {"BC", "British Columbia"}, {"MB", "Manitoba"}, {"NB", "New Brunswick"},
            {"NL", "Newfoundland and Labrador"}, {"NS", "Nova Scotia"}, {"NT", "Northwest Territories"},
            {"NU", "Nunavut"}, {"ON", "Ontario"}, {"PE", "Prince Edward Island"}, {"QC", "Quebec"},
            {"SK", "Saskatchewan"}, {"YT", "Yukon"}};
    /** Catalogue entries the server has no image for: their ImagePath answers 404. */
    private static final List<String> NO_IMAGE = Arrays.asList("RETIREMENT");
    private static final List<String> CANADIAN_PLACES = Arrays.asList("canada", "toronto", "montreal",
            "vancouver", "calgary", "edmonton", "ottawa", "winnipeg", "quebec", "halifax", "regina",
            "saskatoon", "victoria", "st. john's", "fredericton", "charlottetown", "whitehorse",
            "yellowknife", "iqaluit", "ontario", "british columbia", "alberta", "manitoba", "nova scotia");
    private static final String[][] RELATION_TYPES = {{"SPOUSE", "Spouse or partner"}, {"CHILD", "Child"}, {"OTHER", "Other dependant"}};
    private static final String[][] REQUESTOR_TYPES = {{"EMPLOYEE", "Employee"}, {"DEPEND", "Dependant of an employee"},
            {"SPOUSEPR", "Spouse or partner of an employee"}, {"RETIREE", "Retiree"}};
    private static final String[][] REQUEST_TYPES = {{"1", "Myself"}, {"2", "Myself and my family"}};
    /** The survey: sets of questions, each question followed by its answers. */
    private static final String[][][] SURVEY = {
            {{"How did you hear about the programme?", "My employer", "A colleague", "The website", "Other"},
             {"Have you used the programme before?", "Yes", "No"}},
            {{"How would you rate your well-being today?", "Very good", "Good", "Fair", "Poor"},
             {"Is this concern affecting your work?", "Yes", "No", "Not sure"}}};

    private final StubServer server;
    /** Bookings saved so far, oldest first. */
    public final List<Booking> saved = Collections.synchronizedList(new ArrayList<Booking>());
    private volatile Booking latest;
    private int nextActivityId = 5001;

    /** One booking, as the server keeps it for a session. Tests read the fields. */
    public static class Booking {
        public String location;
        public String language = "en";
        public Integer organizationId;
        public String service;
        public String issue;
        public String modality;
        public String subIssue;
        /** An e-counselling registration: no modality, no survey, no form. */
        public boolean ec;
        public JSONObject personalInformation;
        /** Every answered survey set, as posted. */
        public final List<JSONObject> surveyAnswers = new ArrayList<JSONObject>();
        public String formType;
        public JSONObject form;
        public Integer activityId;
    }

    OnlineToolsRoutes(StubServer server) {
        this.server = server;
    }

    /** The booking touched last, in any session; null before any. */
    public Booking latest() {
        return latest;
    }

    /** The e-counselling issues, in the IssuesForDisplay form; their keys lead on through NextStep. */
    public JSONArray ecIssuesForDisplay() {
        try {
            JSONArray out = new JSONArray();
            for (Entry e : EC_ISSUES.values()) out.put(display(e, false));
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an e-counselling booking for the session with the organisation chosen at registration. */
    public void startEcBooking(Map<String, Object> session, int organizationId, String language) {
        Booking booking = new Booking();
        booking.ec = true;
        booking.organizationId = organizationId;
        booking.language = "fr".equals(language) ? "fr" : "en";
        session.put(SESSION_KEY, booking);
        latest = booking;
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        if (!request.path.startsWith(PREFIX)) return false;
        try {
            return route(request, request.segmentsAfter(PREFIX));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean route(StubServer.Request request, String[] segments) throws IOException, JSONException {
        if (segments.length == 0) return false;
        String action = segments[0];
        String key = segments.length > 1 ? segments[1] : "";
        JSONObject body = parse(request.body);
        if (action.equals("Image") && segments.length == 2) {
            image(request, key);
            return true;
        }
        JSONObject reply;
        if (action.equals("VerifyCountry")) {
            reply = verifyCountry(request, body);
        } else if (action.equals("SearchOrganization")) {
            request.json(searchOrganization(body));
            return true;
        } else if (action.equals("Solution") && segments.length == 3) {
            reply = solution(request, key, segments[2]);
        } else {
            Booking booking = (Booking) request.session.get(SESSION_KEY);
            if (booking == null) {
                booking = new Booking();
                request.session.put(SESSION_KEY, booking);
            }
            latest = booking;
            synchronized (booking) {
                reply = bookingStep(request, action, key, body, booking);
            }
            if (reply == null) return false;
        }
        request.json(reply);
        return true;
    }

    private JSONObject bookingStep(StubServer.Request request, String action, String key, JSONObject body, Booking booking)
            throws JSONException {
        switch (action) {
            case "Issue": return issue(key, booking);
            case "Modality": return modality(key, booking);
            case "SubIssue": return subIssue(key, booking);
            case "NextStep": return nextStep(key, booking);
            case "GetPersonalInformation": return personalInformationLists(booking);
            case "SubmitPersonalInformation": return submitPersonalInformation(body, booking);
            case "GetSurveyQuestions": return surveyQuestions(booking);
            case "PostSurveyQuestions": return postSurveyQuestions(body, booking);
            case "GetSelectForm": return selectForm(booking);
            case "PostAddressServiceForm": return postForm("address", "AddressModel", addressErrors(body), body, booking);
            case "PostOnlineTools": return postForm("onlinetools", "OnlineToolsModel", onlineToolsErrors(body), body, booking);
            case "PostCallBack": return postForm("callback", "CallBackModel", callBackErrors(body, booking), body, booking);
            case "RetrieveCallBackWindow": return callBackWindow(body, booking);
            case "Save": return save(booking);
            default: return null;
        }
    }

    private JSONObject verifyCountry(StubServer.Request request, JSONObject body) throws JSONException {
        String location = text(body, "Location");
        boolean inCanada = CANADIAN_PLACES.contains(location.toLowerCase(Locale.ROOT));
        if (inCanada) {
            Booking booking = new Booking();
            booking.location = location;
            request.session.put(SESSION_KEY, booking);
            latest = booking;
        }
        return status(inCanada ? 1 : 2);
    }

    private static JSONArray searchOrganization(JSONObject body) throws JSONException {
        String name = text(body, "OrganizationSearchName").toLowerCase(Locale.ROOT);
        boolean ec = body.optBoolean("isEC", false);
        JSONArray out = new JSONArray();
        if (name.isEmpty()) return out;
        for (Organization org : ORGANIZATIONS) {
            if (org.name.toLowerCase(Locale.ROOT).contains(name) && (org.ec || !ec)) {
                JSONObject o = new JSONObject();
                o.put("OrganizatioName", org.name);
                o.put("OrganizationId", org.id);
                out.put(o);
            }
        }
        return out;
    }

    private JSONObject solution(StubServer.Request request, String orgId, String language) throws JSONException {
        Organization org = organization(orgId);
        if (org == null) return status(0);
        Booking previous = (Booking) request.session.get(SESSION_KEY);
        Booking booking = new Booking();
        booking.location = previous == null ? null : previous.location;
        booking.organizationId = org.id;
        booking.language = language.equals("fr") ? "fr" : "en";
        request.session.put(SESSION_KEY, booking);
        latest = booking;
        JSONArray services = new JSONArray();
        for (String key : org.services) services.put(display(SERVICES.get(key), true));
        JSONObject o = status(1);
        o.put("ServiceForDisplay", services);
        return o;
    }

    private JSONObject issue(String key, Booking booking) throws JSONException {
        Entry service = SERVICES.get(key);
        Organization org = booking.organizationId == null ? null : organization(String.valueOf(booking.organizationId));
        if (service == null || (org != null && !org.services.contains(key))) return status(0);
        booking.service = key;
        booking.issue = null;
        booking.modality = null;
        booking.subIssue = null;
        JSONObject o = status(1);
        o.put("IssuesForDisplay", children(service, ISSUES));
        return o;
    }

    private JSONObject modality(String key, Booking booking) throws JSONException {
        Entry issue = ISSUES.get(key);
        if (issue == null || (booking.service != null && !SERVICES.get(booking.service).children.contains(key))) return status(0);
        booking.issue = key;
        booking.modality = null;
        booking.subIssue = null;
        JSONObject o = status(1);
        o.put("ModalitiesForDisplay", children(issue, MODALITIES));
        return o;
    }

    private JSONObject subIssue(String key, Booking booking) throws JSONException {
        Entry issue = booking.issue == null ? null : ISSUES.get(booking.issue);
        if (issue == null || !issue.children.contains(key)) return status(0);
        booking.modality = key;
        booking.subIssue = null;
        booking.ec = false;
        JSONObject o = status(1);
        o.put("GoToPersonalInformation", issue.subIssues.isEmpty());
        if (!issue.subIssues.isEmpty()) {
            JSONArray list = new JSONArray();
            for (String sub : issue.subIssues) list.put(display(SUB_ISSUES.get(sub), false));
            o.put("IssuesForDisplay", list);
        }
        return o;
    }

    private JSONObject nextStep(String key, Booking booking) throws JSONException {
        Entry issue = booking.issue == null ? null : ISSUES.get(booking.issue);
        if (booking.modality != null && issue != null && issue.subIssues.contains(key)) {
            booking.subIssue = key;
        } else if (EC_ISSUES.containsKey(key)) {
            booking.ec = true;
            booking.issue = key;
            booking.modality = null;
        } else {
            return status(0);
        }
        // A sub-issue's reply carries the personal-information lists itself; an e-counselling
        // issue's sends the app to GetPersonalInformation.
        JSONObject o = booking.ec ? status(1) : personalInformationLists(booking);
        o.put("GoToPersonalInformation", booking.ec);
        return o;
    }

    private JSONObject personalInformationLists(Booking booking) throws JSONException {
        Organization org = booking.organizationId == null ? null : organization(String.valueOf(booking.organizationId));
        JSONObject o = status(1);
        // An organisation without branches gets no BranchList at all.
        if (org != null && org.branches.length > 0) o.put("BranchList", selectItems(org.branches));
        o.put("RelationTypes", selectItems(RELATION_TYPES));
        o.put("RequestorTypeList", selectItems(REQUESTOR_TYPES));
        o.put("RequestTypeList", selectItems(REQUEST_TYPES));
        return o;
    }

    private JSONObject submitPersonalInformation(JSONObject body, Booking booking) throws JSONException {
        JSONArray errors = new JSONArray();
        required(body, errors, "FirstName", "first name", "LastName", "last name", "Location", "location");
        if (!text(body, "EmailAddress").matches(EMAIL)) errors.put("A valid e-mail address is required.");
        choice(body, errors, "Gender", "gender", new String[][] {{"M"}, {"F"}});
        choice(body, errors, "PreferredLanguage", "preferred language", new String[][] {{"en"}, {"fr"}});
        choice(body, errors, "PreferredMethodContact", "preferred method of contact", new String[][] {{"email"}, {"phone"}});
        choice(body, errors, "RequestorType", "eligibility", REQUESTOR_TYPES);
        choice(body, errors, "RequestType", "request type", REQUEST_TYPES);
        LocalDate birth = date(text(body, "BirthDate"));
        if (birth == null || !birth.isBefore(LocalDate.now())) errors.put("A valid date of birth is required.");
        Organization org = booking.organizationId == null ? null : organization(String.valueOf(booking.organizationId));
        if (org != null && org.branches.length > 0) {
            choice(body, errors, "BranchId", "branch", org.branches);
        }
        String requestor = text(body, "RequestorType");
        if (requestor.equals("DEPEND") || requestor.equals("SPOUSEPR")) {
            required(body, errors, "EmployeeFirstName", "employee's first name", "EmployeeLastName", "employee's last name");
        }
        JSONArray phones = body.optJSONArray("PhoneInfoList");
        if (phones == null || phones.length() == 0) errors.put("At least one telephone number is required.");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            JSONObject phone = phones.optJSONObject(i);
            if (phone == null || digits(text(phone, "PhoneNumber")) < 10) errors.put("Telephone " + (i + 1) + ": a valid number is required.");
            if (phone == null || !Arrays.asList("HOME", "CELL", "OFFICE").contains(text(phone, "PhoneType"))) {
                errors.put("Telephone " + (i + 1) + ": the type is required.");
            }
        }
        JSONArray others = body.optJSONArray("AdditionalRequestors");
        if (text(body, "RequestType").equals("2") && (others == null || others.length() == 0)) {
            errors.put("Add the family members this request is for.");
        }
        for (int i = 0; others != null && i < others.length(); i++) {
            JSONObject other = others.optJSONObject(i);
            JSONArray its = new JSONArray();
            if (other != null) {
                required(other, its, "FirstName", "first name", "LastName", "last name");
                choice(other, its, "RelationType", "relationship", RELATION_TYPES);
            }
            if (other == null || its.length() > 0) errors.put("Family member " + (i + 1) + ": first name, last name and relationship are required.");
        }
        if (errors.length() == 0) booking.personalInformation = body;
        JSONObject o = status(1);
        o.put("ErrorFound", errors.length() > 0);
        o.put("ErrorMessages", errors);
        return o;
    }

    private JSONObject surveyQuestions(Booking booking) throws JSONException {
        JSONObject o = status(1);
        int set = booking.surveyAnswers.size();
        o.put("SurveyComplete", booking.ec || set >= SURVEY.length);
        if (!booking.ec && set < SURVEY.length) o.put("QuestionSet", new JSONArray().put(surveySet(set)));
        return o;
    }

    private static JSONObject surveySet(int set) throws JSONException {
        JSONArray questions = new JSONArray();
        for (int q = 0; q < SURVEY[set].length; q++) {
            JSONObject question = new JSONObject();
            question.put("Id", (set + 1) + "." + (q + 1));
            question.put("Text", SURVEY[set][q][0]);
            JSONArray answers = new JSONArray();
            for (int a = 1; a < SURVEY[set][q].length; a++) {
                JSONObject answer = new JSONObject();
                answer.put("Id", (set + 1) + "." + (q + 1) + "." + a);
                answer.put("Text", SURVEY[set][q][a]);
                answer.put("IsSelected", false);
                answers.put(answer);
            }
            JSONObject entry = new JSONObject();
            entry.put("Question", question);
            entry.put("Answers", answers);
            questions.put(entry);
        }
        JSONObject o = new JSONObject();
        o.put("SetId", set + 1);
        o.put("QuestionAnswers", questions);
        return o;
    }

    /** The posted set must be the next one, with exactly one answer chosen for each question. */
    private JSONObject postSurveyQuestions(JSONObject body, Booking booking) throws JSONException {
        int set = booking.surveyAnswers.size();
        JSONArray questions = body.optJSONArray("QuestionAnswers");
        boolean valid = !booking.ec && booking.personalInformation != null && set < SURVEY.length
                && body.optInt("SetId") == set + 1 && questions != null && questions.length() == SURVEY[set].length;
        for (int q = 0; valid && q < questions.length(); q++) {
            JSONObject question = questions.optJSONObject(q);
            JSONArray answers = question == null ? null : question.optJSONArray("Answers");
            int chosen = 0;
            for (int a = 0; answers != null && a < answers.length(); a++) {
                JSONObject answer = answers.optJSONObject(a);
                String expected = (set + 1) + "." + (q + 1) + "." + (a + 1);
                if (answer == null || !text(answer, "Id").equals(expected)) answers = null;
                else if (answer.optBoolean("IsSelected", false)) chosen++;
            }
            valid = answers != null && answers.length() == SURVEY[set][q].length - 1 && chosen == 1;
        }
        if (!valid) {
            JSONObject o = status(0);
            o.put("SurveyComplete", false);
            o.put("ErrorMessages", new JSONArray().put("Answer every question of the survey."));
            return o;
        }
        booking.surveyAnswers.add(body);
        return surveyQuestions(booking);
    }

    private JSONObject selectForm(Booking booking) throws JSONException {
        boolean ready = booking.personalInformation != null && (booking.ec || booking.surveyAnswers.size() >= SURVEY.length);
        JSONObject o = status(ready ? 1 : 0);
        booking.formType = !ready ? "" : booking.ec || booking.modality == null ? "other" : MODALITIES.get(booking.modality).form;
        o.put("Form", booking.formType);
        o.put("ProvinceList", selectItems(PROVINCES));
        return o;
    }

    private JSONObject postForm(String formType, String modelKey, JSONArray errors, JSONObject body, Booking booking)
            throws JSONException {
        boolean expected = formType.equals(booking.formType);
        JSONObject o = status(expected ? 1 : 0);
        if (expected && errors.length() == 0) booking.form = body;
        o.put("Errors", errors);
        o.put(modelKey, body);
        return o;
    }

    private static JSONArray addressErrors(JSONObject body) {
        JSONArray errors = new JSONArray();
        required(body, errors, "MailingAddress", "mailing address", "City", "city", "Country", "country");
        choice(body, errors, "Province", "province", PROVINCES);
        choice(body, errors, "LeavePackage", "answer on leaving the package", new String[][] {{"Y"}, {"N"}});
        String code = text(body, "PostalCode");
        if (text(body, "Country").equalsIgnoreCase("Canada") ? !postalCode(code) : code.isEmpty()) {
            errors.put("A valid postal code is required.");
        }
        return errors;
    }

    private static JSONArray onlineToolsErrors(JSONObject body) {
        JSONArray errors = new JSONArray();
        if (!text(body, "EmailAddress").matches(EMAIL)) errors.put("A valid e-mail address is required.");
        choice(body, errors, "PreferredLanguage", "preferred language", new String[][] {{"en"}, {"fr"}});
        return errors;
    }

    private static JSONArray callBackErrors(JSONObject body, Booking booking) {
        JSONArray errors = new JSONArray();
        required(body, errors, "City", "city");
        choice(body, errors, "Province", "province", PROVINCES);
        String code = text(body, "PostalCode");
        List<String> windows = postalCode(code) ? windows(code, booking.language) : Collections.<String>emptyList();
        if (windows.isEmpty()) errors.put("A valid postal code is required.");
        JSONArray list = body.optJSONArray("CallbackWindows");
        if (list == null || list.length() == 0) errors.put("At least one call-back window is required.");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject window = list.optJSONObject(i);
            String label = "Call-back window " + (i + 1) + ": ";
            if (window == null) {
                errors.put(label + "missing.");
                continue;
            }
            LocalDate day = date(text(window, "CallBackDate"));
            if (day == null || day.isBefore(LocalDate.now())) errors.put(label + "the date must not be in the past.");
            if (!windows.isEmpty() && !windows.contains(text(window, "CallBackStartTime"))) {
                errors.put(label + "choose one of the offered start times.");
            }
            if (text(window, "CallBackEndTime").isEmpty()) errors.put(label + "the end time is required.");
            if (digits(text(window, "PhoneNumber")) < 10) errors.put(label + "a valid telephone number is required.");
            if (!Arrays.asList("HOME", "CELL", "WORK").contains(text(window, "PhoneType"))) {
                errors.put(label + "the telephone type is required.");
            }
        }
        return errors;
    }

    private JSONObject callBackWindow(JSONObject body, Booking booking) throws JSONException {
        String code = text(body, "PostalCode");
        JSONObject o = status(1);
        JSONArray times = new JSONArray();
        JSONArray errors = new JSONArray();
        if (postalCode(code)) {
            for (String time : windows(code, booking.language)) times.put(time);
        } else {
            errors.put("A valid postal code is required.");
        }
        o.put("Errors", errors);
        o.put("CallbackTime", times);
        return o;
    }

    private JSONObject save(Booking booking) throws JSONException {
        boolean complete = booking.personalInformation != null && (booking.ec || booking.form != null);
        if (!complete) {
            JSONObject o = status(0);
            o.put("Errors", new JSONArray().put("The booking is not complete."));
            return o;
        }
        if (booking.activityId == null) {
            synchronized (saved) {
                booking.activityId = nextActivityId++;
                saved.add(booking);
            }
        }
        JSONObject o = status(1);
        o.put("ActivityId", booking.activityId);
        return o;
    }

    private void image(StubServer.Request request, String name) throws IOException {
        String key = name.endsWith(".png") ? name.substring(0, name.length() - 4) : "";
        if (NO_IMAGE.contains(key) || !SERVICES.containsKey(key) && !ISSUES.containsKey(key) && !MODALITIES.containsKey(key)) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        request.reply(200, "image/png", out.toByteArray());
    }

    /**
     * Three call-back windows of three hours within the call centre's hours (9:00 to 18:00
     * Eastern), given in the caller's local time: the postal code's first letter names the region,
     * and with it the offset from Eastern time.
     */
    static List<String> windows(String postalCode, String language) {
        char region = Character.toUpperCase(postalCode.trim().charAt(0));
        int offset;
        if (region == 'A') offset = 90;
        else if ("BCE".indexOf(region) >= 0) offset = 60;
        else if ("RS".indexOf(region) >= 0) offset = -60;
        else if ("TXY".indexOf(region) >= 0) offset = -120;
        else if (region == 'V') offset = -180;
        else offset = 0;
        List<String> out = new ArrayList<String>();
        for (int start = 9 * 60; start < 18 * 60; start += 3 * 60) {
            int local = start + offset;
            int hour = local / 60;
            String minutes = String.format(Locale.ROOT, "%02d", local % 60);
            if (language.equals("fr")) {
                out.add(hour + "h" + minutes);
            } else {
                int twelve = hour % 12 == 0 ? 12 : hour % 12;
                out.add(twelve + ":" + minutes + (hour < 12 ? " AM" : " PM"));
            }
        }
        return out;
    }

    private static boolean postalCode(String code) {
        return code.toUpperCase(Locale.ROOT).matches("[ABCEGHJ-NPRSTVXY][0-9][A-Z] ?[0-9][A-Z][0-9]");
    }

    private JSONObject display(Entry e, boolean withImage) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Key", e.key);
        o.put("Title", e.title);
        o.put("Description", e.description);
        if (withImage) {
            o.put("FullDescription", e.fullDescription);
            o.put("ImagePath", server.url(IMAGE_PREFIX + e.key + ".png"));
        }
        return o;
    }

    private JSONArray children(Entry parent, Map<String, Entry> table) throws JSONException {
        JSONArray out = new JSONArray();
        for (String key : parent.children) out.put(display(table.get(key), true));
        return out;
    }

    private static JSONArray selectItems(String[][] items) throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] item : items) {
            JSONObject o = new JSONObject();
            o.put("Value", item[0]);
            o.put("Text", item[1]);
            o.put("Selected", false);
            out.put(o);
        }
        return out;
    }

    private static Organization organization(String id) {
        for (Organization org : ORGANIZATIONS) {
            if (String.valueOf(org.id).equals(id)) return org;
        }
        return null;
    }

    private static Map<String, Entry> index(Entry... entries) {
        Map<String, Entry> out = new LinkedHashMap<String, Entry>();
        for (Entry e : entries) out.put(e.key, e);
        return out;
    }

    /** Pairs of key and label: an error for each key whose value is empty. */
    private static void required(JSONObject o, JSONArray errors, String... keysAndLabels) {
        for (int i = 0; i < keysAndLabels.length; i += 2) {
            if (text(o, keysAndLabels[i]).isEmpty()) errors.put("The " + keysAndLabels[i + 1] + " is required.");
        }
    }

    /** An error unless the value is the first element of one of the choices. */
    private static void choice(JSONObject o, JSONArray errors, String key, String label, String[][] choices) {
        String value = text(o, key);
        for (String[] choice : choices) {
            if (choice[0].equals(value)) return;
        }
        errors.put("The " + label + " is required.");
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static int digits(String text) {
        return text.replaceAll("[^0-9]", "").length();
    }

    private static JSONObject status(int status) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Status", status);
        return o;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String text(JSONObject o, String key) {
        Object value = o.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString().trim();
    }
}
