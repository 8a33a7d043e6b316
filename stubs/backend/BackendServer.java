// Stand-in for the app's HTTP back ends (the virtual-SIM store, the business hall, the XF and mobile-plan
// services), which can't be reached from here: a small server on 127.0.0.1 that answers the paths the app
// calls, in the shapes its callers parse, from the data files beside it (stubs/backend/*.json) and from what
// the app sends it (orders, exchange codes). Plain HTTP on a free port, and TLS on 443 for the hosts the code
// fixes to https (named to 127.0.0.1 by stubs/backend/hosts, the JVM's -Djdk.net.hosts.file).
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    /** Answers one path: a String is sent as it is, a Reply with its status, anything else as JSON. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** An answer with an HTTP status other than 200. */
    public static final class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request as the server read it: the query and form parameters together, the raw body and its cookies. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        final String cookies;

        Call(String method, String host, String path, Map<String, String> params, String body, String cookies) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
            this.cookies = cookies == null ? "" : cookies;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The value of a cookie the request carries (null when it has none of that name). */
        String cookie(String name) {
            for (String cookie : cookies.split("; ")) {
                if (cookie.startsWith(name + "=")) {
                    return cookie.substring(name.length() + 1);
                }
            }
            return null;
        }

        /** The body read as a JSON object (empty when the body is no JSON object). */
        public Map<String, Object> json() {
            try {
                Map<String, Object> map = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
                return map == null ? new HashMap<>() : map;
            } catch (RuntimeException e) {
                return new HashMap<>();
            }
        }
    }

    public static final Gson GSON = new Gson();
    private static int httpPort;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final File dataDir;
    private HttpServer http;
    private HttpsServer https;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        RoamRoutes.install(this);
        RoamOrderRoutes.install(this);
        RoamReportRoutes.install(this);
        HallRoutes.install(this);
        FlowRoutes.install(this);
    }

    /**
     * Starts plain HTTP on a port that is free the first time and kept for the JVM's life (the app fixes
     * its URLs once per process), and TLS on 443 when a key store is given.
     */
    public BackendServer start(File keyStore, char[] password) throws Exception {
        if (httpPort == 0) {
            try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                httpPort = probe.getLocalPort();
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        if (keyStore != null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::handle);
            https.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /** The plain-HTTP base URL, for the settings that take one. */
    public String url() {
        return "http://127.0.0.1:" + httpPort;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Every request served so far, oldest first. */
    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** Reads a data file of stubs/backend (name without ".json") as a JSON object. */
    public Map<String, Object> data(String name) {
        try (Reader in = new FileReader(new File(dataDir, name + ".json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        // The passport cookies (cUserId, serviceToken) that name the signed-in user, then the query and form.
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        parseForm(cookie == null ? null : cookie.replace("; ", "&"), params);
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        String path = exchange.getRequestURI().getPath();
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"), path, params, body,
                exchange.getRequestHeaders().getFirst("Cookie"));
        calls.add(call);
        int status = 200;
        Object answer;
        Route route = routes.get(path);
        try {
            answer = route == null ? new Reply(404, Map.of("code", 404, "msg", "no such path")) : route.answer(call);
        } catch (Exception e) {
            answer = new Reply(500, Map.of("code", 500, "msg", String.valueOf(e)));
        }
        if (answer instanceof Reply) {
            status = ((Reply) answer).status;
            answer = ((Reply) answer).body;
        }
        byte[] out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty() || form.startsWith("{") || form.startsWith("[")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
