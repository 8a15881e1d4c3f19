/*
 * Stand-in server (tests only): the live chat, /ChatService/ (shared/SERVERS.md "Live chat").
 * One chat per session cookie: GetInstanceData opens it, GetSurvey says whether it is offline,
 * SubmitSurvey queues an online chat, heartbeats report the queue position until the stand-in
 * agent accepts, and the agent answers each message from its text after a beat of typing.
 */
package com.belnerix.morneau.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChatRoutes implements StubServer.Routes {
    private static final String PREFIX = "/ChatService/";
    private static final String SESSION_KEY = "chat";
    private static final int SITE_ID = 1;
    private static final int ACCOUNT_ID = 1000;
    private static final int AGENT_OPERATOR_ID = 7;

    private final StubServer server;

    /** GetSurvey answers Offline with this value: no agent is on duty. */
    public volatile boolean offline = false;
    /** Every /ChatService/ request answers 500 while set. */
    public volatile boolean fail = false;
    /** Heartbeat interval handed to the app, in seconds (at least 1). */
    public volatile int interval = 1;
    /** Heartbeats that report a queue position before the agent accepts. */
    public volatile int acceptAfterBeats = 2;
    /** Heartbeats the agent types before its answer is pending; 0 answers within SendMessage. */
    public volatile int replyAfterBeats = 1;
    public volatile String agentName = "Alex";

    private final List<Chat> chats = Collections.synchronizedList(new ArrayList<Chat>());
    private int nextChatId = 1;

    /** One chat, as the server keeps it. Tests read the fields. */
    public static class Chat {
        public final int id;
        public final String language;
        public final String queueType;
        public boolean offline;
        /** The survey as submitted (offline message or online pre-chat form). */
        public JSONObject survey;
        public boolean queued;
        public boolean accepted;
        public boolean ended;
        public boolean endedByAgent;
        public boolean userTyping;
        /** Every message of the chat, the user's and the agent's, in order. */
        public final List<JSONObject> transcript = new ArrayList<JSONObject>();
        /** The end-of-chat survey as submitted. */
        public JSONObject endSurvey;
        String senderName = "";
        int beats;
        int beatsUntilReply;
        boolean endNoticeSent;
        final List<JSONObject> pending = new ArrayList<JSONObject>();
        final List<String> due = new ArrayList<String>();

        Chat(int id, String language, String queueType) {
            this.id = id;
            this.language = language;
            this.queueType = queueType;
        }
    }

    ChatRoutes(StubServer server) {
        this.server = server;
    }

    /** The chat opened last, in any session; null before any. */
    public Chat latest() {
        synchronized (chats) {
            return chats.isEmpty() ? null : chats.get(chats.size() - 1);
        }
    }

    /** The agent ends the latest chat: a goodbye is pending and ChatEnded is true from now on. */
    public void agentEndsChat() {
        Chat chat = latest();
        if (chat == null) return;
        synchronized (chat) {
            if (chat.ended) return;
            chat.due.clear();
            try {
                chat.pending.add(agentMessage(chat, "Thank you for contacting us. This chat is now closed."));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            chat.ended = true;
            chat.endedByAgent = true;
        }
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
        if (fail) {
            request.reply(500, "text/plain", new byte[0]);
            return true;
        }
        String action = segments[0];
        Chat chat = (Chat) request.session.get(SESSION_KEY);
        if (action.equals("GetInstanceData")) {
            instanceData(request, segments);
        } else if (chat == null) {
            return false;
        } else if (action.equals("GetSurvey")) {
            survey(request, segments, chat);
        } else if (action.equals("SubmitSurvey")) {
            submitSurvey(request, chat);
        } else if (action.equals("SurveyHeartBeat") && segments.length == 3) {
            heartBeat(request, segments, chat);
        } else if (action.equals("GetPendingMessge") && segments.length == 4) {
            pendingMessages(request, segments, chat);
        } else if (action.equals("SendMessage")) {
            sendMessage(request, chat);
        } else if (action.equals("EndChat")) {
            endChat(request, chat);
        } else if (action.equals("SubmitEndSurvey")) {
            submitEndSurvey(request, chat);
        } else {
            return false;
        }
        return true;
    }

    private void instanceData(StubServer.Request request, String[] segments) throws IOException, JSONException {
        if (segments.length != 4 || !(segments[1].equals("en") || segments[1].equals("fr"))
                || !(segments[2].equals("service") || segments[2].equals("clinical"))) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        Chat chat;
        synchronized (chats) {
            chat = new Chat(nextChatId++, segments[1], segments[2]);
            chats.add(chat);
        }
        request.session.put(SESSION_KEY, chat);
        JSONObject o = new JSONObject();
        o.put("SiteId", SITE_ID);
        o.put("AccountId", ACCOUNT_ID);
        o.put("QueueId", queueId(chat));
        o.put("Interval", Math.max(1, interval));
        o.put("QueueType", chat.queueType);
        request.json(o);
    }

    private static int queueId(Chat chat) {
        return chat.queueType.equals("service") ? 11 : 12;
    }

    private void survey(StubServer.Request request, String[] segments, Chat chat) throws IOException, JSONException {
        if (segments.length != 5 || !segments[1].equals(String.valueOf(SITE_ID))
                || !segments[2].equals(String.valueOf(queueId(chat)))
                || !segments[3].equals(String.valueOf(ACCOUNT_ID)) || !segments[4].equals(chat.queueType)) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        synchronized (chat) {
            chat.offline = offline;
        }
        JSONObject o = new JSONObject();
        o.put("ChatId", chat.id);
        o.put("SiteId", SITE_ID);
        o.put("QueueId", queueId(chat));
        o.put("AccountId", ACCOUNT_ID);
        o.put("QueueType", chat.queueType);
        o.put("Language", chat.language);
        o.put("Offline", chat.offline);
        request.json(o);
    }

    private void submitSurvey(StubServer.Request request, Chat chat) throws IOException, JSONException {
        JSONObject survey = parse(request.body);
        JSONArray missing = new JSONArray();
        if (survey.optInt("ChatId") != chat.id) missing.put("ChatId");
        synchronized (chat) {
            if (chat.offline) {
                for (String key : new String[] {"FirstName", "LastName", "Company", "EmailAddress", "Subject", "Message"}) {
                    if (text(survey, key).isEmpty()) missing.put(key);
                }
                if (!text(survey, "EmailAddress").isEmpty() && !text(survey, "EmailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    missing.put("EmailAddress");
                }
            } else {
                for (String key : new String[] {"FirstName", "LastName", "Company", "PhoneNumber", "DateOfBirth"}) {
                    if (text(survey, key).isEmpty()) missing.put(key);
                }
                checkChoice(survey, "EmployeeType", missing, "FullTime", "PartTime", "Dependant", "Other");
                checkChoice(survey, "PhoneNumberType", missing, "Home", "Work", "Cell");
                checkChoice(survey, "Gender", missing, "male", "female");
            }
            JSONObject o = new JSONObject();
            if (missing.length() > 0 || chat.survey != null) {
                o.put("ResultCode", 2);
                o.put("MissingFields", missing);
                request.json(o);
                return;
            }
            chat.survey = survey;
            chat.senderName = text(survey, "LastName");
            if (!chat.offline) chat.queued = true;
            o.put("ResultCode", 1);
            request.json(o);
        }
    }

    private static void checkChoice(JSONObject o, String key, JSONArray missing, String... choices) {
        String value = text(o, key);
        for (String choice : choices) {
            if (choice.equals(value)) return;
        }
        missing.put(key);
    }

    private void heartBeat(StubServer.Request request, String[] segments, Chat chat) throws IOException, JSONException {
        JSONObject o = new JSONObject();
        synchronized (chat) {
            chat.userTyping = Boolean.parseBoolean(segments[1]);
            int position = 0;
            if (chat.queued && !chat.accepted && !chat.ended) {
                chat.beats++;
                if (chat.beats > acceptAfterBeats) {
                    chat.accepted = true;
                    chat.pending.add(agentMessage(chat, "Hello " + text(chat.survey, "FirstName")
                            + ", my name is " + agentName + ". How can I help you today?"));
                } else {
                    position = acceptAfterBeats - chat.beats + 1;
                }
            }
            if (!chat.due.isEmpty()) {
                if (chat.beatsUntilReply > 0) chat.beatsUntilReply--;
                else deliverAnswers(chat);
            }
            o.put("ResultCode", 1);
            o.put("ChatAccepted", chat.accepted);
            o.put("AgentTyping", !chat.due.isEmpty());
            o.put("MessagePending", !chat.pending.isEmpty() || (chat.endedByAgent && !chat.endNoticeSent));
            o.put("QueuePosition", position);
        }
        request.json(o);
    }

    private void pendingMessages(StubServer.Request request, String[] segments, Chat chat) throws IOException, JSONException {
        JSONObject o = new JSONObject();
        synchronized (chat) {
            chat.userTyping = Boolean.parseBoolean(segments[1]);
            o.put("ResultCode", chat.accepted ? 1 : 0);
            o.put("ChatEnded", chat.ended);
            o.put("AgentTyping", !chat.due.isEmpty());
            o.put("Messages", drainPending(chat));
            if (chat.ended) chat.endNoticeSent = true;
        }
        request.json(o);
    }

    private void sendMessage(StubServer.Request request, Chat chat) throws IOException, JSONException {
        String text = text(parse(request.body), "Message");
        JSONObject o = new JSONObject();
        synchronized (chat) {
            if (!chat.accepted || text.isEmpty()) {
                o.put("ResultCode", 0);
                request.json(o);
                return;
            }
            JSONArray messages = drainPending(chat);
            if (!chat.ended) {
                JSONObject mine = message(text, 0, chat.senderName);
                chat.transcript.add(mine);
                messages.put(mine);
                chat.due.add(answer(text));
                chat.beatsUntilReply = replyAfterBeats;
                if (replyAfterBeats <= 0) {
                    deliverAnswers(chat);
                    for (int i = 0; i < chat.pending.size(); i++) messages.put(chat.pending.get(i));
                    chat.pending.clear();
                }
            } else {
                chat.endNoticeSent = true;
            }
            o.put("ResultCode", 1);
            o.put("ChatEnded", chat.ended);
            o.put("AgentTyping", !chat.due.isEmpty());
            o.put("Messages", messages);
        }
        request.json(o);
    }

    private void endChat(StubServer.Request request, Chat chat) throws IOException, JSONException {
        JSONObject o = new JSONObject();
        synchronized (chat) {
            if (!chat.ended) {
                chat.ended = true;
                chat.due.clear();
            }
            o.put("ResultCode", 1);
            o.put("ChatId", chat.id);
            o.put("ChatEnded", true);
            o.put("EndedBy", chat.endedByAgent ? "Agent" : "User");
        }
        request.json(o);
    }

    private void submitEndSurvey(StubServer.Request request, Chat chat) throws IOException, JSONException {
        JSONObject survey = parse(request.body);
        boolean valid = survey.optInt("ChatId") == chat.id;
        for (String key : new String[] {"Question1", "Question2a", "Question2b", "Question2c", "Question3", "Question4"}) {
            if (survey.optInt(key, 0) < 1) valid = false;
        }
        JSONObject o = new JSONObject();
        synchronized (chat) {
            valid = valid && chat.ended && chat.endSurvey == null;
            if (valid) chat.endSurvey = survey;
        }
        o.put("ResultCode", valid ? 1 : 0);
        request.json(o);
    }

    /** The automatic agent's answer, computed from the user's text. */
    static String answer(String text) {
        String keyword = "";
        for (String word : text.split("[^\\p{L}]+")) {
            if (word.length() > keyword.length()) keyword = word;
        }
        if (keyword.length() < 3) return "I see. Could you tell me a little more?";
        keyword = keyword.toLowerCase(Locale.ROOT);
        if (text.trim().endsWith("?")) {
            return "That is a good question about " + keyword + ". A counsellor can go through it with you.";
        }
        return "Thank you for telling me about " + keyword + ". How long has this been going on?";
    }

    private void deliverAnswers(Chat chat) throws JSONException {
        for (String answer : chat.due) chat.pending.add(agentMessage(chat, answer));
        chat.due.clear();
    }

    private JSONObject agentMessage(Chat chat, String text) throws JSONException {
        JSONObject m = message(text, AGENT_OPERATOR_ID, agentName);
        chat.transcript.add(m);
        return m;
    }

    private static JSONArray drainPending(Chat chat) {
        JSONArray out = new JSONArray();
        for (JSONObject m : chat.pending) out.put(m);
        chat.pending.clear();
        return out;
    }

    private static JSONObject message(String text, int operatorId, String sender) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("Message", text);
        m.put("OperatorId", operatorId);
        m.put("Sender", sender);
        m.put("Timestamp", "/Date(" + System.currentTimeMillis() + ")/");
        return m;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String text(JSONObject o, String key) {
        Object value = o == null ? null : o.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString().trim();
    }
}
