/*
 * Runs an HTTP server on a random loopback port with a catch-all root context that dispatches on
 * the exact request path to the routes start() registers; the ad images get their own /ad/
 * context, which the server matches ahead of the root. Each request's query and then its JSON or
 * form body fill one parameter map, so body keys overwrite query keys. Headers are keyed in lower
 * case with their first value, and refusals and other exceptions still answer HTTP 200 with a JSON
 * code and message.
 */
package com.synono.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the SDK's servers (accounts, SMS codes, real-name, binding, the WeChat code
 * exchange, purchase orders). An in-memory HTTP server on 127.0.0.1, on a free port. The SDK sends
 * every request here once the system property "jysdk.server" holds {@link #url()}; the path and
 * query stay as the code wrote them. Every answer is {"code":0,"msg":"…","data":{…}}, or a non-zero
 * code with its message when an endpoint refuses. Endpoints are added by path.
 */
public class StubServer {

    /**
     * One endpoint: takes the request's query and body parameters and headers, gives the answer's
     * data, or throws a Refusal.
     */
    public interface Endpoint {
        Map<String, Object> handle(Map<String, String> params, Map<String, String> headers) throws Refusal;
    }

    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Accounts mAccounts = new Accounts();

    private StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mExecutor);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.mAccounts.register(server);
        new Bindings(server.mAccounts).register(server);
        AdCreatives.register(server.mServer);
        new Orders().register(server);
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public StubServer route(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
        return this;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = read(exchange.getRequestBody());
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.isNull(key) ? null : json.get(key).toString());
                }
            } else {
                parseForm(body, params);
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            Endpoint endpoint = mEndpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                throw new Refusal(404, "no such endpoint: " + exchange.getRequestURI().getPath());
            }
            Map<String, Object> data = endpoint.handle(params, headers);
            answer.put("code", 0).put("msg", "ok").put("data", new JSONObject(data == null ? new HashMap<>() : data));
        } catch (Refusal refusal) {
            put(answer, refusal.code, refusal.getMessage());
        } catch (Exception e) {
            put(answer, 500, String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void put(JSONObject answer, int code, String msg) {
        try {
            answer.put("code", code).put("msg", msg);
        } catch (Exception ignored) {
            // both values are plain
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
