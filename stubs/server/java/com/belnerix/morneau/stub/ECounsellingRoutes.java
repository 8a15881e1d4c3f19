/*
 * Stand-in server (tests only): the e-counselling paths, the JSON ones under /OnlineService/
 * (VerifyECUser, SaveECUser, GetECIssue, ClinicalAssessment) and the HTML portal under /ec/
 * (login, mailbox, messages, form registration); see StubServer. One store of users, cases and
 * mailboxes serves both.
 */
package com.belnerix.morneau.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ECounsellingRoutes implements StubServer.Routes {

    public static final String VERIFY_EC_USER = "/OnlineService/VerifyECUser";
    public static final String SAVE_EC_USER = "/OnlineService/SaveECUser";
    public static final String GET_EC_ISSUE = "/OnlineService/GetECIssue/";
    public static final String CLINICAL_ASSESSMENT = "/OnlineService/ClinicalAssessment";
    public static final String LOGIN_PAGE = "/ec/index1.asp";
    public static final String MEMBER_PAGE = "/ec/member.asp";
    /** The mailbox form's action, relative to /ec/: where SendMessageTask posts. */
    public static final String NEW_MESSAGE_URL = "message.asp";
    public static final String REGISTER_PAGE = "/ec/register.asp";

    /** The seeded mailbox user, with an open case holding SEEDED_SUBJECTS (newest first). */
    public static final String EC_USER_NAME = "casey.morgan";
    public static final String EC_PASSWORD = "Harbour2024";
    public static final String[] SEEDED_SUBJECTS = {"Your next steps", "Trouble sleeping", "Welcome to e-counselling"};
    public static final String WELCOME_SUBJECT = "Welcome to e-counselling";
    public static final String COUNSELLOR = "Your counsellor";

    /** Where a user's registration stands. */
    public enum Stage { REGISTERING, OPEN, CLOSED }

    /** One message of a case. */
    public static class ECounsellingMessage {
        public final int id;
        public final String date;
        public final String from;
        public final String subject;
        public final String body;

        ECounsellingMessage(int id, String date, String from, String subject, String body) {
            this.id = id;
            this.date = date;
            this.from = from;
            this.subject = subject;
            this.body = body;
        }
    }

    /** A client of the e-counselling portal with the messages of the current case, oldest first. */
    public static class ECounsellingUser {
        public final String login;
        public final String password;
        public final String email;
        public volatile String firstName;
        public volatile String lastName;
        public final String clientId;
        public volatile String caseId;
        public volatile Stage stage;
        /** When set, VerifyECUser answers this LoginResult for the right password. */
        public volatile Integer verifyResult;
        public final List<ECounsellingMessage> messages = Collections.synchronizedList(new ArrayList<ECounsellingMessage>());
        /** What the registration steps and the clinical assessment sent, by field name. */
        public final Map<String, String> details = new ConcurrentHashMap<String, String>();

        ECounsellingUser(String login, String password, String email, String firstName, String lastName, String clientId) {
            this.login = login;
            this.password = password;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.clientId = clientId;
        }

        String displayName() {
            return (firstName + " " + lastName).trim();
        }
    }

    private static final String SUBJECT_SELECT = "<select onchange='jumpData(this);return false;' name='ec__messages' size='5' style='width:470px;border:1px solid black;'>";
    private static final String SESSION_USER = "ecUser";
    private static final String SESSION_PENDING = "ecPending";

    private final StubServer server;
    private final Map<String, ECounsellingUser> users = new ConcurrentHashMap<String, ECounsellingUser>();
    private int nextClientId = 5001;
    private int nextCaseId = 32001;
    private int nextMessageId = 1;
    /** While set, the member page answers 200 with an empty body. */
    public volatile boolean emptyMemberPage = false;

    ECounsellingRoutes(StubServer server) {
        this.server = server;
        ECounsellingUser user = addUser(EC_USER_NAME, EC_PASSWORD, "casey.morgan@example.com", "Casey", "Morgan");
        user.messages.clear();
        user.messages.add(message("03/04/2024 09:00 AM", COUNSELLOR, SEEDED_SUBJECTS[2],
                "Hello Casey,\nThank you for reaching out. I will answer within two business days."));
        user.messages.add(message("03/05/2024 10:15 PM", user.displayName(), SEEDED_SUBJECTS[1],
                "I have not slept well for weeks and it is affecting my work."));
        user.messages.add(message("03/06/2024 02:30 PM", COUNSELLOR, SEEDED_SUBJECTS[0],
                "Let us start with a regular bedtime. How did the last three nights go?"));
    }

    /** Adds a user with an open case that holds the welcome message. */
    public synchronized ECounsellingUser addUser(String login, String password, String email, String firstName, String lastName) {
        ECounsellingUser user = new ECounsellingUser(login, password, email, firstName, lastName, String.valueOf(nextClientId++));
        openCase(user);
        user.stage = Stage.OPEN;
        users.put(key(login), user);
        return user;
    }

    public ECounsellingUser user(String login) {
        return login == null ? null : users.get(key(login));
    }

    /** Makes VerifyECUser answer the given LoginResult (1 to 6) for this user; null clears it. */
    public void setVerifyResult(String login, Integer loginResult) {
        user(login).verifyResult = loginResult;
    }

    /** Closes the user's case: VerifyECUser then answers 3 and the mailbox holds no messages. */
    public void closeCase(String login) {
        ECounsellingUser user = user(login);
        user.stage = Stage.CLOSED;
        user.caseId = null;
        user.messages.clear();
    }

    /** The counsellor answers in the user's open case. */
    public void answer(String login, String subject, String body) {
        user(login).messages.add(message(now(), COUNSELLOR, subject, body));
    }

    @Override
    public synchronized boolean handle(StubServer.Request request) throws IOException {
        String path = request.path;
        try {
            if (path.equals(VERIFY_EC_USER)) verify(request);
            else if (path.equals(SAVE_EC_USER)) save(request);
            else if (path.startsWith(GET_EC_ISSUE)) issues(request);
            else if (path.equals(CLINICAL_ASSESSMENT)) clinicalAssessment(request);
            else if (path.equals(LOGIN_PAGE)) login(request);
            else if (path.equals(MEMBER_PAGE)) member(request);
            else if (path.equals("/ec/" + NEW_MESSAGE_URL)) newMessage(request);
            else if (path.equals(REGISTER_PAGE)) register(request);
            else return false;
        } catch (JSONException e) {
            request.reply(400, "text/plain", ("bad request: " + e.getMessage()).getBytes("UTF-8"));
        }
        return true;
    }

    // ---- JSON paths

    private void verify(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = AccountRoutes.body(request);
        JSONObject out = new JSONObject();
        if (in.optString("Username").isEmpty() || in.optString("Password").isEmpty()) {
            request.json(out.put("Status", 0));
            return;
        }
        ECounsellingUser user = user(in.optString("Username"));
        int result;
        if (user == null || !user.password.equals(in.optString("Password"))) {
            // Not known here: the app goes on to the portal login, which refuses it.
            result = 2;
        } else if (user.verifyResult != null) {
            result = user.verifyResult;
        } else if (user.stage == Stage.REGISTERING) {
            result = 4;
        } else if (user.stage == Stage.CLOSED) {
            result = 3;
        } else {
            result = 1;
        }
        if (result == 3 || result == 4) request.session.put(SESSION_PENDING, user);
        request.json(out.put("Status", 1).put("LoginResult", result));
    }

    private void save(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = AccountRoutes.body(request);
        String login = in.optString("Login").trim();
        String email = in.optString("EmailAddress").trim();
        boolean emailTaken = false;
        for (ECounsellingUser u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) emailTaken = true;
        }
        boolean usernameTaken = users.containsKey(key(login));
        boolean valid = login.length() >= 6 && in.optString("Password").length() >= 6 && email.contains("@")
                && !in.optString("FirstName").trim().isEmpty() && !in.optString("LastName").trim().isEmpty()
                && !in.optString("Answer").trim().isEmpty() && in.optInt("OrgId", 0) > 0 && in.optInt("SelectedQuestionId", -1) >= 0;
        JSONObject out = new JSONObject();
        out.put("Status", 1);
        out.put("EmailTaken", emailTaken);
        out.put("UsernameTake", usernameTaken);
        boolean created = valid && !emailTaken && !usernameTaken;
        out.put("UserCreated", created);
        if (created) {
            ECounsellingUser user = createRegisteringUser(login, in.optString("Password"), email, in.optString("FirstName").trim(), in.optString("LastName").trim());
            user.details.put("OrgId", String.valueOf(in.optInt("OrgId")));
            user.details.put("SelectedQuestionId", String.valueOf(in.optInt("SelectedQuestionId")));
            user.details.put("Answer", in.optString("Answer"));
            request.session.put(SESSION_PENDING, user);
            server.onlineTools.startEcBooking(request.session, in.optInt("OrgId"), in.optString("Language"));
            out.put("IssueModel", new JSONObject().put("IssuesForDisplay", server.onlineTools.ecIssuesForDisplay()));
        }
        request.json(out);
    }

    private void issues(StubServer.Request request) throws IOException, JSONException {
        String[] segments = request.segmentsAfter(GET_EC_ISSUE);
        JSONObject out = new JSONObject();
        if (segments.length != 2 || !segments[0].matches("[1-9][0-9]*")) {
            out.put("Status", 0);
        } else {
            out.put("Status", 1);
            server.onlineTools.startEcBooking(request.session, Integer.parseInt(segments[0]), segments[1]);
            out.put("IssuesForDisplay", server.onlineTools.ecIssuesForDisplay());
        }
        request.json(out);
    }

    private void clinicalAssessment(StubServer.Request request) throws IOException, JSONException {
        JSONObject in = AccountRoutes.body(request);
        ECounsellingUser user = (ECounsellingUser) request.session.get(SESSION_PENDING);
        boolean valid = user != null && !in.optString("Message").trim().isEmpty();
        for (String question : new String[] {"TwoWeeksBeenDown", "ExperienceViolence", "ReceivedHelp", "ResoucesHelpedInPast", "DoingDifferent"}) {
            if (!valid) break;
            if (!(in.opt(question) instanceof Boolean)) valid = false;
            else if (in.getBoolean(question) && in.optString(question + "Description").trim().isEmpty()) valid = false;
            else user.details.put(question, in.optString(question + "Description", "No"));
        }
        if (valid) {
            if (user.stage == Stage.CLOSED) openCase(user);
            user.details.put("ReceiveNotification", String.valueOf(in.optBoolean("ReceiveNotification")));
            user.messages.add(message(now(), user.displayName(), "First message", in.getString("Message")));
            user.stage = Stage.OPEN;
            request.session.remove(SESSION_PENDING);
        }
        request.json(new JSONObject().put("Status", valid ? 1 : 0));
    }

    // ---- the HTML portal

    private void login(StubServer.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            request.html(page("Login", loginForm()));
            return;
        }
        Map<String, String> form = form(request);
        ECounsellingUser user = user(form.get("ec__username"));
        if ("ec__LOGIN".equals(form.get("action")) && user != null && user.password.equals(form.get("ec__password"))) {
            request.session.put(SESSION_USER, user);
            request.redirect(MEMBER_PAGE);
        } else {
            request.html(page("Login", "<p class='error'>The username or password is not valid.</p>"
                    + "<a href='index1.asp?action=ec__HOME'>Home</a>" + loginForm()));
        }
    }

    private void member(StubServer.Request request) throws IOException {
        ECounsellingUser user = (ECounsellingUser) request.session.get(SESSION_USER);
        if (request.method.equals("POST") && "ec__MEM_LOGOFF".equals(form(request).get("action"))) {
            request.session.remove(SESSION_USER);
            request.redirect(LOGIN_PAGE);
        } else if (user == null) {
            request.redirect(LOGIN_PAGE);
        } else {
            request.html(emptyMemberPage ? "" : mailbox(user));
        }
    }

    private void newMessage(StubServer.Request request) throws IOException {
        ECounsellingUser user = (ECounsellingUser) request.session.get(SESSION_USER);
        Map<String, String> form = form(request);
        if (user == null || user.caseId == null || !request.method.equals("POST")
                || !user.caseId.equals(form.get("ec__case_id")) || !user.clientId.equals(form.get("ec__client_id"))
                || !"MSG_EDIT".equals(form.get("op"))) {
            request.redirect(LOGIN_PAGE);
        } else if ("MSG_SEND".equals(form.get("opA"))) {
            String body = form.get("ec__msg_body");
            String subject = form.get("ec__msg_subject");
            if (body == null || body.trim().isEmpty() || subject == null || subject.trim().isEmpty()) {
                // Nothing is sent: the member page answers, not the message page.
                request.redirect(MEMBER_PAGE);
                return;
            }
            user.messages.add(message(now(), user.displayName(), subject, body));
            request.html(mailbox(user));
        } else {
            request.html(page("New message", "<form name='ec__msg' method='post' action='" + NEW_MESSAGE_URL + "'>"
                    + "<input type='hidden' name='ec__msg_subject' value='" + attribute(replySubject(user)) + "'>"
                    + "<textarea name='ec__msg_body'></textarea><input type='submit' value='Send'></form>"));
        }
    }

    private void register(StubServer.Request request) throws IOException {
        Map<String, String> form = form(request);
        String action = String.valueOf(form.get("action"));
        if (action.equals("ec__STEP3")) {
            registerAccount(request, form);
            return;
        }
        ECounsellingUser user = null;
        for (ECounsellingUser u : users.values()) {
            if (u.clientId.equals(form.get("ec__client_id")) && u.caseId != null && u.caseId.equals(form.get("ec__case_id"))) user = u;
        }
        if (user == null || user.stage != Stage.REGISTERING) {
            request.html(registrationError("The registration could not be found."));
        } else if (action.equals("ec__STEP4")) {
            String missing = missing(form, "ec__fname", "ec__lname", "ec__telephone_home_ac", "ec__telephone_home",
                    "ec__city", "ec__country", "ec__telephone_emergency_name", "ec__gender", "ec__dobYYYY");
            if (missing != null) {
                request.html(registrationError(missing));
            } else {
                keep(user, form);
                user.firstName = form.get("ec__fname").trim();
                user.lastName = form.get("ec__lname").trim();
                request.html(registrationStep(user, "ec__STEP5", "Your first message"));
            }
        } else if (action.equals("ec__STEP5")) {
            keep(user, form);
            String letter = form.get("ec__letter");
            if (letter != null && !letter.trim().isEmpty()) {
                user.messages.add(message(now(), user.displayName(), "First message", letter));
            }
            request.html(registrationStep(user, "ec__STEP6", "A few questions"));
        } else if (action.equals("ec__STEP6")) {
            String missing = missing(form, "ec__q1", "ec__q2", "ec__q3", "ec__q5");
            if (missing != null) {
                request.html(registrationError(missing));
            } else {
                keep(user, form);
                user.stage = Stage.OPEN;
                request.html(page("Registration complete", "<p>Your registration is complete.</p>"
                        + "<a href=\"register.asp?s=7\">Continue</a>" + loginForm()));
            }
        } else {
            request.html(registrationError("Unknown step."));
        }
    }

    private void registerAccount(StubServer.Request request, Map<String, String> form) throws IOException {
        String login = value(form, "ec__username").trim();
        String password = value(form, "ec__password");
        String email = value(form, "ec__email").trim();
        String error = missing(form, "ec__org", "ec__username", "ec__password", "ec__security_question", "ec__security_answer", "ec__email");
        if (error == null) {
            if (login.length() < 6 || !login.matches("[A-Za-z0-9.\\-_@]+")) error = "The username must have at least 6 letters, digits or . - _ @.";
            else if (password.length() < 6 || !password.equals(form.get("ec__password1"))) error = "The passwords must match and have at least 6 characters.";
            else if (!email.contains("@") || !email.equalsIgnoreCase(value(form, "ec__email2").trim())) error = "The e-mail addresses must match.";
            else if (!"Yes".equals(form.get("ec__agree"))) error = "You must agree to the terms of service.";
            else if (users.containsKey(key(login))) error = "The username " + login + " is already taken.";
        }
        if (error != null) {
            request.html(registrationError(error));
            return;
        }
        ECounsellingUser user = createRegisteringUser(login, password, email, "", "");
        keep(user, form);
        user.details.remove("ec__password");
        user.details.remove("ec__password1");
        request.html(registrationStep(user, "ec__STEP4", "Personal information"));
    }

    // ---- store

    /** A new user whose registration is under way: a case is open and holds the welcome message. */
    private ECounsellingUser createRegisteringUser(String login, String password, String email, String firstName, String lastName) {
        ECounsellingUser user = new ECounsellingUser(login, password, email, firstName, lastName, String.valueOf(nextClientId++));
        openCase(user);
        user.stage = Stage.REGISTERING;
        users.put(key(login), user);
        return user;
    }

    private synchronized void openCase(ECounsellingUser user) {
        user.caseId = String.valueOf(nextCaseId++);
        user.messages.clear();
        user.messages.add(message(now(), COUNSELLOR, WELCOME_SUBJECT,
                "Welcome" + (user.firstName.isEmpty() ? "" : " " + user.firstName)
                        + ".\nA counsellor will read your message and answer within two business days."));
    }

    private synchronized ECounsellingMessage message(String date, String from, String subject, String body) {
        return new ECounsellingMessage(nextMessageId++, date, from, subject, body);
    }

    /** The subject of a new message: a reply to the counsellor's latest one. */
    private static String replySubject(ECounsellingUser user) {
        synchronized (user.messages) {
            for (int i = user.messages.size() - 1; i >= 0; i--) {
                ECounsellingMessage m = user.messages.get(i);
                if (m.from.equals(COUNSELLOR)) return m.subject.startsWith("Re: ") ? m.subject : "Re: " + m.subject;
            }
        }
        return "Case " + user.caseId;
    }

    // ---- pages

    /**
     * The member page: one new Array per message, newest first (date, from, body, message id,
     * case id, sender kind, client id), the ec__messages list with each subject after its date, the
     * ec__actionM form and the case id.
     */
    private String mailbox(ECounsellingUser user) {
        List<ECounsellingMessage> messages;
        synchronized (user.messages) {
            messages = new ArrayList<ECounsellingMessage>(user.messages);
        }
        Collections.reverse(messages);
        if (user.caseId == null) messages.clear();
        StringBuilder script = new StringBuilder("<script type='text/javascript'>\nvar msgData = new Array();\n");
        StringBuilder options = new StringBuilder(SUBJECT_SELECT);
        for (int i = 0; i < messages.size(); i++) {
            ECounsellingMessage m = messages.get(i);
            script.append("msgData[").append(i).append("] = new Array(\"")
                    .append(script(m.date)).append("\",\"").append(script(m.from)).append("\",\"")
                    .append(script(m.body)).append("\",\"").append(m.id).append("\",\"")
                    .append(user.caseId).append("\",\"").append(m.from.equals(COUNSELLOR) ? "counsellor" : "client").append("\",\"")
                    .append(user.clientId).append("\");\n");
            options.append("<option value='jumpData(").append(m.id).append(",").append(i).append(")' style='color:black' id='jump")
                    .append(i).append("'><span class=heading><span class=notRead>").append(html(m.date))
                    .append("</span>&nbsp;&nbsp;").append(html(m.subject)).append("</option>\n");
        }
        script.append("</script>\n");
        options.append("</select>\n");
        String body = script + "<h1>Messages of " + html(user.displayName()) + "</h1>\n" + options
                + "<form name='ec__actionM' method='post' action='" + NEW_MESSAGE_URL + "'>\n"
                + "<input type='hidden' name='ec__case_id' value='" + (user.caseId == null ? "" : user.caseId) + "'>\n"
                + "<input type='hidden' name='ec__client_id' value='" + user.clientId + "'>\n"
                + "<input type='submit' value='New message'></form>\n"
                + "<form name='ec__logoff' method='post' action='member.asp'><input type='hidden' name='action' value='ec__MEM_LOGOFF'></form>";
        return page("Mailbox", body);
    }

    private static String registrationStep(ECounsellingUser user, String nextAction, String title) {
        return page(title, "<form name='ec__register' method='post' action='register.asp'>\n"
                + "<input type=\"hidden\" name=\"action\" value=\"" + nextAction + "\">\n"
                + "<input type=\"hidden\" name=\"ec__case_id\" value=\"" + user.caseId + "\">\n"
                + "<input type=\"hidden\" name=\"ec__client_id\" value=\"" + user.clientId + "\">\n</form>");
    }

    private static String registrationError(String message) {
        return page("Registration", "<form name='ec__register' method='post' action='register.asp'>\n"
                + "<input type=\"hidden\" name=\"msg_err\" value=\"" + attribute(message) + "\" />\n</form>");
    }

    private static String loginForm() {
        return "<form name='ec__login' method='post' action='index1.asp'>"
                + "<input type='hidden' name='action' value='ec__LOGIN'>"
                + "<input type='text' name='ec__username'><input type='password' name='ec__password'>"
                + "<input type='submit' name='Submit' value='Log in'></form>";
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + html(title) + "</title></head><body>\n" + body + "\n</body></html>";
    }

    // ---- helpers

    private static String missing(Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (value(form, field).trim().isEmpty()) return field + " is required.";
        }
        return null;
    }

    private static void keep(ECounsellingUser user, Map<String, String> form) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getKey().startsWith("ec__")) user.details.put(e.getKey(), e.getValue());
        }
    }

    private static String value(Map<String, String> form, String field) {
        String v = form.get(field);
        return v == null ? "" : v;
    }

    /** A JavaScript string's content, HTML-encoded, with each line break as \n. */
    private static String script(String s) {
        return html(s).replace("\\", "\\\\").replace("\"", "&quot;").replace("\r\n", "\n").replace("\n", "\\n");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attribute(String s) {
        return html(s).replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String now() {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date());
    }

    private static String key(String login) {
        return login.trim().toLowerCase(Locale.ROOT);
    }

    /** Query and url-encoded body fields, whatever the Content-Type says. */
    private static Map<String, String> form(StubServer.Request request) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String encoded : new String[] {request.query, request.body}) {
            if (encoded == null || encoded.isEmpty()) continue;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
