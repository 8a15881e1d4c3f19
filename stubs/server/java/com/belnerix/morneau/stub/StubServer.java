/*
 * Stand-in server for the app's tests (not part of the app): one HTTP server on loopback that
 * answers every path the app calls (shared/SERVERS.md). State lives in memory, each reply is
 * computed from the request and that state, and every request is recorded for the tests.
 * The app reaches it through the system property morneau.server, which start() sets.
 */
package com.belnerix.morneau.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an HTTP server on a loopback port the system picks and passes each request, after recording
 * it, to the five route areas in the order they were added until one reports it handled, answering
 * 404 when none does and 500 when a handler throws a RuntimeException. A request's session map is
 * looked up by the STUBSESSION cookie, or a new one is created and its id sent back in Set-Cookie.
 * start() is the only way to build and run it, and it sets morneau.server to the origin; stop()
 * clears that property.
 */
public class StubServer {

    /** One area's paths. handle returns false when the request is not one of its paths. */
    public interface Routes {
        boolean handle(Request request) throws IOException;
    }

    /** A request as received, kept for the tests to read back. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, Object> session;
        final HttpExchange exchange;
        final StubServer server;

        Request(StubServer server, HttpExchange exchange, String body, Map<String, Object> session) {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            this.session = session;
        }

        /** Query parameters, or form fields of a url-encoded body, decoded. */
        public Map<String, String> params() {
            Map<String, String> out = new LinkedHashMap<String, String>();
            parse(query, out);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parse(body, out);
            }
            return out;
        }

        /** The path's segments after the given prefix, decoded. */
        public String[] segmentsAfter(String prefix) {
            String rest = path.substring(prefix.length());
            if (rest.startsWith("/")) rest = rest.substring(1);
            if (rest.isEmpty()) return new String[0];
            String[] parts = rest.split("/", -1);
            for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
            return parts;
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
            }
            exchange.close();
        }

        public void text(String contentType, String text) throws IOException {
            reply(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(Object json) throws IOException {
            text("application/json", String.valueOf(json));
        }

        public void html(String html) throws IOException {
            text("text/html", html);
        }

        /** 302 to another path of this server. */
        public void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", server.url(location));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }

        private static void parse(String encoded, Map<String, String> out) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) out.put(decode(pair), "");
                else out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private static final String SESSION_COOKIE = "STUBSESSION";

    private final HttpServer http;
    private final List<Routes> routes = new ArrayList<Routes>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** State shared by the areas (users, organisations, mailboxes ...), keyed by each area. */
    public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

    public final ContentRoutes content;
    public final AccountRoutes account;
    public final ChatRoutes chat;
    public final ECounsellingRoutes ecounselling;
    public final OnlineToolsRoutes onlineTools;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        content = new ContentRoutes(this);
        account = new AccountRoutes(this);
        chat = new ChatRoutes(this);
        ecounselling = new ECounsellingRoutes(this);
        onlineTools = new OnlineToolsRoutes(this);
        Collections.addAll(routes, content, account, chat, ecounselling, onlineTools);
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        System.setProperty("morneau.server", server.origin());
        return server;
    }

    public void stop() {
        System.clearProperty("morneau.server");
        http.stop(0);
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An absolute URL of this server for a path ("/x/y"). */
    public String url(String path) {
        return path.startsWith("http") ? path : origin() + path;
    }

    /** Requests received so far whose path starts with the prefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        List<Request> out = new ArrayList<Request>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(pathPrefix)) out.add(r);
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(this, exchange, body, session(exchange));
            received.add(request);
            for (Routes r : routes) {
                if (r.handle(request)) return;
            }
            request.reply(404, "text/plain", ("no such path " + request.path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private Map<String, Object> session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        String id = UUID.randomUUID().toString();
        Map<String, Object> session = new ConcurrentHashMap<String, Object>();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        return session;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
