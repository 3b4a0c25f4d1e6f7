// Stand-in for the app's backend (which can't be had): a small HTTP server for tests and local runs.
package uk.co.solrinex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the app's WebService calls (hello, config, results, ticket check, notification
 * subscriptions) by computing from the request and the data files under stubs/server/data, whose
 * draws it serves moved to the weeks before now.
 * Started in-process by tests ({@link #start(int, Path)}) or from the command line
 * ({@link #main(String[])}: port, data folder).
 *
 * <p>Hello carries the app's key encrypted in its "auth" header; the other calls send that key in
 * plain in their "key" header and are refused with 401 while the key is unknown.
 *
 * <p>Tests may change its data (minimum version, lotteries offered), take it down and back up,
 * hold its results answers as a slow network would, and read the requests it got.
 */
public final class StubServer {

    /** A push subscription of one token: alert [type] for [lotteryId] with its [value]. */
    public record Subscription(String type, long lotteryId, String value) {}

    private final int port;
    private HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final StubData data;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Subscription>> subscriptions = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Results answers wait while this is closed, as on a slow network. */
    private volatile CountDownLatch resultsGate = new CountDownLatch(0);
    /** Each request's path and query, in the order they came. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StubServer(int port, Path dataDir) throws IOException {
        data = new StubData(dataDir);
        this.port = port;
        restart();
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** Stops listening, as a server that is down, until {@link #restart()}. */
    public synchronized void stop() {
        server.stop(0);
    }

    /** Listens again on the same port, with the same data. */
    public synchronized void restart() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return port;
    }

    /** Holds the answers to results requests until {@link #releaseResults()}. */
    public void holdResults() {
        resultsGate = new CountDownLatch(1);
    }

    public void releaseResults() {
        resultsGate.countDown();
    }

    /** The path and query of each request so far ("/results?ids=1,2"), oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public List<Subscription> subscriptions(String token) {
        return new ArrayList<>(subscriptions.getOrDefault(token, Map.of()).values());
    }

    /** A draw time of the data files ("2024-06-02T03:15:00Z"), moved as the server serves it. */
    public String shifted(String resultDate) {
        return data.shifted(resultDate);
    }

    /** Apps older than [version] are told to update before they go on. */
    public void setMinimumVersion(String version) {
        data.setMinimumVersion(version);
    }

    /** Takes a lottery and its results off the offer, until {@link #addLottery(long)}. */
    public void removeLottery(long id) {
        data.removeLottery(id);
    }

    /** Offers a removed lottery again, as a new one. */
    public void addLottery(long id) {
        data.addLottery(id);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("Stub server listening on http://127.0.0.1:" + port + "/ with data from " + dir.toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.add(query == null ? path : path + "?" + query);
            Map<String, List<String>> params = parameters(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(
                        (name, values) -> params.computeIfAbsent(name, n -> new ArrayList<>()).addAll(values));
            }
            if (path.equals("/hello")) {
                hello(exchange, params);
            } else if (path.startsWith("/ad/")) {
                String text = data.adText(path.substring(4));
                if (text == null) send(exchange, 404, "text/plain", "No such ad");
                else send(exchange, 200, "text/html", "<html><body><h1>" + text + "</h1></body></html>");
            } else if (!keys.contains(String.valueOf(exchange.getRequestHeaders().getFirst("key")))) {
                send(exchange, 401, "text/plain", "Unknown key: say hello first");
            } else if (path.equals("/config")) {
                json(exchange, data.config(ids(first(params, "ids"))));
            } else if (path.equals("/results")) {
                resultsGate.await(30, TimeUnit.SECONDS);
                json(exchange, data.results(ids(first(params, "ids"))));
            } else if (path.equals("/ticket")) {
                String draws = first(params, "draws");
                json(exchange, data.checkTicket(Long.parseLong(first(params, "lottery")),
                        params.getOrDefault("line", List.of()), first(params, "date"),
                        draws == null ? 1 : Integer.parseInt(draws)));
            } else if (path.equals("/notifications") && "POST".equals(exchange.getRequestMethod())) {
                json(exchange, toggleNotification(params));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server error: " + e);
        }
    }

    private void hello(HttpExchange exchange, Map<String, List<String>> params) throws IOException {
        String key = decryptKey(exchange.getRequestHeaders().getFirst("auth"));
        if (key == null) {
            send(exchange, 401, "text/plain", "Bad auth header");
            return;
        }
        keys.add(key);
        String timestamp = first(params, "timestamp");
        json(exchange, data.hello(timestamp == null ? null : Long.parseLong(timestamp),
                exchange.getRequestHeaders().getFirst("X-App-Version"),
                exchange.getRequestHeaders().getFirst("Host")));
    }

    /** The key the app encrypted (AES, shared secret, hex); null when the header doesn't hold one. */
    private String decryptKey(String header) {
        if (header == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(data.secret().getBytes(StandardCharsets.UTF_8), "AES"));
            String key = new String(cipher.doFinal(HexFormat.of().parseHex(header.toLowerCase())), StandardCharsets.UTF_8);
            return UUID.fromString(key).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private JsonElement toggleNotification(Map<String, List<String>> params) {
        String token = first(params, "token");
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("No token");
        Subscription subscription = new Subscription(first(params, "type"),
                Long.parseLong(first(params, "lotteryId")), first(params, "value"));
        String id = subscription.type() + "/" + subscription.lotteryId();
        Map<String, Subscription> ofToken = subscriptions.computeIfAbsent(token, t -> new LinkedHashMap<>());
        synchronized (ofToken) {
            if (Boolean.parseBoolean(first(params, "enabled"))) ofToken.put(id, subscription);
            else ofToken.remove(id);
            return gson.toJsonTree(new ArrayList<>(ofToken.values()));
        }
    }

    private static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.isBlank()) ids.add(Long.parseLong(id.trim()));
        }
        return ids;
    }

    private static Map<String, List<String>> parameters(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
