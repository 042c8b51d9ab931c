// Stand-in for the servers that the app asks (the country lookup, the settings file, the REST and
// notification server, the storage), which cannot be reached here. It answers from its own data
// (stubs/server/data.json, settings.json, storage/) on 127.0.0.1, port 80, and 443 with TLS for
// the settings file; stubs/hosts points the servers' names here.
package ringserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RingServer {
    private static final Path HOME = Paths.get(System.getProperty("ringserver.home", "stubs/server"));
    private static final JsonObject DATA = read("data.json");
    /** Each search's key counts one more, over the counts that data.json starts with. */
    private static final Map<String, Integer> KEYWORDS = new ConcurrentHashMap<>();
    /** download/{id} and clickadvertis?advid=, counted by id. */
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

    /** Starts the server once in this JVM. */
    public static synchronized void startOnce() {
        if (System.getProperty("ringserver.started") != null) {
            return;
        }
        try {
            DATA.getAsJsonObject("keywords").entrySet().forEach(e -> KEYWORDS.put(e.getKey(), e.getValue().getAsInt()));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer server : new HttpServer[] { http, https }) {
                server.createContext("/", RingServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "ringserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty("ringserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** How often download/{id} or clickadvertis was asked for this id. */
    public static int count(String what, String id) {
        return COUNTS.getOrDefault(what + "/" + id, 0);
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static JsonObject read(String file) {
        try (Reader in = Files.newBufferedReader(HOME.resolve(file))) {
            return new Gson().fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/json")) {
                JsonObject country = new JsonObject();
                country.addProperty("country", DATA.get("country").getAsString());
                send(exchange, 200, country.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("_data.json")) {
                send(exchange, 200, Files.readAllBytes(HOME.resolve("settings.json")));
            } else if (path.startsWith("/rest/")) {
                send(exchange, 200, data(rest(path.substring("/rest/".length()), query)).getBytes(StandardCharsets.UTF_8));
            } else {
                // storage: the first segment names the storage, the rest is the file's path
                Path file = HOME.resolve("storage").resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
                if (path.indexOf('/', 1) > 0 && file.startsWith(HOME.resolve("storage")) && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } catch (RuntimeException | ParseException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonArray rest(String endpoint, Map<String, String> query) throws ParseException {
        JsonArray result = new JsonArray();
        if (endpoint.equals("ringtones") || endpoint.equals("suggestion")) {
            String q = query.getOrDefault("q", "").trim().toLowerCase();
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            if (endpoint.equals("ringtones") && offset == 0 && !q.isEmpty()) {
                KEYWORDS.merge(q, 1, Integer::sum);
            }
            int index = 0;
            for (JsonElement each : DATA.getAsJsonArray("ringtones")) {
                JsonObject ring = each.getAsJsonObject();
                if (ring.get("name").getAsString().toLowerCase().contains(q) && index++ >= offset && result.size() < limit) {
                    result.add(found(ring));
                }
            }
        } else if (endpoint.equals("ringtopnew") || endpoint.equals("ringtopdown")) {
            // newest (highest id) first, or most served download/{id} first; the sort keeps ties in
            // data.json's order
            java.util.List<JsonObject> rings = new java.util.ArrayList<>();
            DATA.getAsJsonArray("ringtones").forEach(each -> rings.add(each.getAsJsonObject()));
            rings.sort(java.util.Comparator.comparingInt((JsonObject ring) -> endpoint.equals("ringtopnew")
                    ? ring.get("id").getAsInt() : count("download", ring.get("id").getAsString())).reversed());
            for (JsonObject ring : rings.subList(0, Math.min(20, rings.size()))) {
                result.add(found(ring));
            }
        } else if (endpoint.equals("statistic") && "keyword".equals(query.get("type"))) {
            JsonObject keyword = new JsonObject();
            keyword.addProperty("keyword", KEYWORDS.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .map(Map.Entry::getKey).collect(Collectors.joining(",")));
            result.add(keyword);
        } else if (endpoint.equals("notifies")) {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
            Date from = format.parse(query.get("from"));
            Date to = format.parse(query.get("to"));
            java.util.List<String> sent = java.util.Arrays.asList(query.getOrDefault("sentid", "").split(","));
            for (JsonElement each : DATA.getAsJsonArray("notifications")) {
                JsonObject notify = each.getAsJsonObject();
                boolean onDates = !format.parse(notify.get("from").getAsString()).after(to)
                        && !format.parse(notify.get("to").getAsString()).before(from);
                if (onDates && !sent.contains(notify.get("id").getAsString())) {
                    result.add(notify);
                }
            }
        } else if (endpoint.startsWith("download/") || endpoint.equals("clickadvertis")) {
            String what = endpoint.equals("clickadvertis") ? endpoint : "download";
            String id = what.equals("download") ? endpoint.substring("download/".length()) : query.get("advid");
            JsonObject counted = new JsonObject();
            counted.addProperty("id", id);
            counted.addProperty("count", COUNTS.merge(what + "/" + id, 1, Integer::sum));
            result.add(counted);
        } else if (endpoint.equals("apps")) {
            result = DATA.getAsJsonArray("apps");
        } else {
            throw new IllegalArgumentException("unknown endpoint " + endpoint);
        }
        return result;
    }

    private static JsonObject found(JsonObject ring) {
        JsonObject found = new JsonObject();
        found.add("id", ring.get("id"));
        found.add("name", ring.get("name"));
        found.add("url", ring.get("path"));
        return found;
    }

    private static String data(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("data", items);
        return answer.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
