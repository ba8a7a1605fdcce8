package com.gallelor.sanitap.replacementserver;

/*
 * Replacement server: stands in, on this machine only, for every remote server SaniTap calls.
 *   api.clinic.example           (https, base /lucky/) phone registration, doctors, pharmacies on duty,
 *                                emergency medical posts and operation centres, veterinary (dogs),
 *                                Lucky bookings, medical reports, payments lookup      -> ClinicApi
 *   lucky.example                (https, the same Lucky endpoints at /)                 -> ClinicApi
 *   backoffice.carehomes.example (http,  /api/v1/ care homes: index, seats, details, gallery) -> CareHomesApi
 *   notify.agency.example        (https, /api/v1/ push tokens and notifications, /apis/ dependency centres) -> NotifyApi
 *   er-status.region.example     (https, /codePS emergency rooms)                       -> ErStatusApi
 *   test4.constriv.com           (https, card payment gateway: a billing service, not rebuilt; this stand-in
 *                                always leaves the payment unpaid)                       -> PaymentGateway
 *   maps.googleapis.com          (static map images: a plain placeholder)               -> Placeholders
 * It works from the JSON files in stubs/server/data and keeps its state (codes, bookings, read marks...)
 * in memory while it runs. It listens on the loopback address, port 80 (http) and 443 (https); the test
 * JVM reaches it through the hosts file stubs/server/hosts, which lists the same names as HOSTS.
 *
 * System properties (defaults relative to the project folder):
 *   sanitap.server.data      data folder        (stubs/server/data)
 *   sanitap.server.keystore  PKCS12 key store   (target/server.p12, password changeit, made by the build)
 *   sanitap.server.log       log file           (target/replacement-server.log); confirmation codes go there
 *   sanitap.server.parent    a process id: the server stops when that process ends (set by the test run)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

    /** Local time of the replaced services (Padova). */
    static final ZoneId ZONE = ZoneId.of("Europe/Rome");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Api {
        void handle(Request r, String path) throws Exception;
    }

    /**
     * The replaced hosts (Host header without port) and the API each one answers, with the path prefix
     * it lives under. To add a host: add it here and to stubs/server/hosts (which also feeds the
     * certificate's names).
     */
    static Map<String, Map.Entry<String, Api>> hosts(Path data) throws IOException {
        ClinicApi clinic = new ClinicApi(data);
        Map<String, Map.Entry<String, Api>> m = new LinkedHashMap<>();
        m.put("api.clinic.example", Map.entry("/lucky/", clinic));
        m.put("lucky.example", Map.entry("/", clinic));
        m.put("backoffice.carehomes.example", Map.entry("/api/v1/", new CareHomesApi(data)));
        m.put("notify.agency.example", Map.entry("/", new NotifyApi(data)));
        m.put("er-status.region.example", Map.entry("/", new ErStatusApi(data)));
        m.put("test4.constriv.com", Map.entry("/cg301/servlet/", new PaymentGateway()));
        m.put("maps.googleapis.com", Map.entry("/maps/api/", Placeholders.STATIC_MAP));
        return m;
    }

    private static PrintWriter logFile;

    static synchronized void log(String message) {
        String line = ZonedDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + message;
        System.out.println(line);
        if (logFile != null) {
            logFile.println(line);
            logFile.flush();
        }
    }

    static JsonElement readData(Path dir, String file) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path data = Paths.get(System.getProperty("sanitap.server.data", "stubs/server/data"));
        Path keyStore = Paths.get(System.getProperty("sanitap.server.keystore", "target/server.p12"));
        Path log = Paths.get(System.getProperty("sanitap.server.log", "target/replacement-server.log"));
        if (log.getParent() != null) Files.createDirectories(log.getParent());
        logFile = new PrintWriter(new FileWriter(log.toFile(), StandardCharsets.UTF_8, false));

        Map<String, Map.Entry<String, Api>> hosts = hosts(data);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", exchange -> dispatch(hosts, exchange));
                server.setExecutor(Executors.newFixedThreadPool(4));
                server.start();
            }
        } catch (BindException e) {
            log("cannot listen on ports 80 and 443 (in use, or not root): " + e.getMessage());
            System.exit(2);
        }
        log("listening on " + loopback.getHostAddress() + ":80 and :443 for " + hosts.keySet() + ", data " + data.toAbsolutePath());
        System.out.println("READY");
        String parent = System.getProperty("sanitap.server.parent");
        if (parent != null) {
            ProcessHandle.of(Long.parseLong(parent)).ifPresentOrElse(
                    p -> p.onExit().thenRun(() -> System.exit(0)), () -> System.exit(0));
        }
    }

    private static SSLContext sslContext(Path keyStoreFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(Map<String, Map.Entry<String, Api>> hosts, HttpExchange exchange) {
        Request r = new Request(exchange);
        try {
            Map.Entry<String, Api> api = hosts.get(r.host);
            String path = r.exchange.getRequestURI().getPath();
            if (api == null || !path.startsWith(api.getKey())) {
                r.text(404, "unknown host or path");
            } else {
                r.base = r.scheme() + "://" + r.host + api.getKey();
                synchronized (ReplacementServer.class) {
                    api.getValue().handle(r, path.substring(api.getKey().length()));
                }
            }
        } catch (Exception e) {
            log("error on " + r.method + " " + r.host + exchange.getRequestURI() + ": " + e);
            try {
                r.text(500, "server error: " + e);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** One request: method, host, query and body, and the ways to answer it. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String host;
        final Map<String, String> query;
        /** scheme, host and path prefix of the API answering, e.g. "http://api.clinic.example/lucky/" */
        String base;
        private String body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase();
            this.host = h.contains(":") ? h.substring(0, h.lastIndexOf(':')) : h;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
        }

        String scheme() {
            return exchange instanceof HttpsExchange ? "https" : "http";
        }

        String body() throws IOException {
            if (body == null) {
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            return body;
        }

        /** The body's fields: a JSON object (its first member when that wraps the rest, e.g. {"firebase":{...}}) or a form. */
        Map<String, String> fields(String wrapper) throws IOException {
            String text = body().trim();
            Map<String, String> ret = new LinkedHashMap<>();
            if (text.startsWith("{")) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                if (wrapper != null && o.has(wrapper) && o.get(wrapper).isJsonObject()) o = o.getAsJsonObject(wrapper);
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (!e.getValue().isJsonNull()) {
                        ret.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
                return ret;
            }
            return parseForm(text);
        }

        boolean is(String m) throws IOException {
            if (method.equalsIgnoreCase(m)) return true;
            text(405, "method not allowed");
            return false;
        }

        void send(int status, String contentType, byte[] content) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            if (content.length > 0) exchange.getResponseBody().write(content);
            log(method + " " + scheme() + "://" + host + exchange.getRequestURI() + " -> " + status);
        }

        void json(int status, Object value) throws IOException {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void json(Object value) throws IOException {
            json(200, value);
        }

        void text(int status, String value) throws IOException {
            send(status, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> ret = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return ret;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            ret.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return ret;
    }

    /** A phone number as a key: "+" and its digits, so "+39 333 1234567", "%2B39333..." and "39333..." match. */
    static String phone(String raw) {
        return raw == null || raw.replaceAll("\\D", "").isEmpty() ? null : "+" + raw.replaceAll("\\D", "");
    }
}
