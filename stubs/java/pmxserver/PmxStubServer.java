/*
 * Stand-in for the PMX server (the backend of the PMX client), for tests and local runs: a small HTTP server
 * on this machine (JDK com.sun.net.httpserver).
 * - GET serves the files of a data folder (stubs/data under the working dir, or the system property
 *   pmx.stub.data): "/" is profile.json, any other path that file. In .json files the placeholder {base} is
 *   replaced by this server's base URL without trailing slash ("http://localhost:<port>"), so
 *   "{base}/covers.json" becomes "http://localhost:<port>/covers.json". Each answer has an ETag (a hash of
 *   the body); a matching If-None-Match is answered 304. Missing files: 404. A missing "<list>.json/<id>"
 *   is the element with that id of the list "<list>" in <list>.json (a cover of covers.json), 404 for an
 *   unknown id. /places/check answers the places of places.json within 100 m of the location the request
 *   carries (X-Latitude, X-Longitude), [] without one. /account answers the body of the last POST
 *   /account, 404 before one.
 * - POST: every one is recorded as "path body". Sign-in (path with "login" or "register", GCM registration
 *   aside) is refused with 401; purchases, restores, subscription receipts, vouchers and SMS answer 200
 *   {"paid":false}; any other POST answers 200 {}.
 */
package pmxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PmxStubServer implements HttpHandler {

    private static final String[] SIGN_IN_PATHS = {"login", "register"};
    private static final String GCM_PATH = "/gcm/";
    private static final String ACCOUNT_PATH = "/account";
    private static final String PLACES_CHECK_PATH = "/places/check";
    private static final double PLACE_RADIUS_METRES = 100;
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final String[] PAYMENT_PATHS = {"purchase", "restore", "subscription", "voucher", "sms"};

    private final HttpServer mServer;
    private final File mDataDir;
    private final List<String> mRecordedPosts = new ArrayList<>();
    private volatile Headers mLastRequestHeaders;
    private volatile String mAccount;

    private PmxStubServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static PmxStubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("pmx.stub.data", "stubs/data")));
    }

    public static PmxStubServer start(int port, File dataDir) throws IOException {
        return new PmxStubServer(port, dataDir);
    }

    public String getBaseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<String> getRecordedPosts() {
        synchronized (mRecordedPosts) {
            return new ArrayList<>(mRecordedPosts);
        }
    }

    /** Headers of the last request received (to see what the client sent). */
    public Headers getLastRequestHeaders() {
        return mLastRequestHeaders;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        mLastRequestHeaders = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            handlePost(exchange, path);
        } else {
            handleGet(exchange, path);
        }
        exchange.close();
    }

    private void handleGet(HttpExchange exchange, String path) throws IOException {
        byte[] body = readGetBody(exchange.getRequestHeaders(), path);
        if (body == null) {
            send(exchange, 404, "{\"error\":\"not found: " + path + "\"}");
            return;
        }
        String eTag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        exchange.getResponseHeaders().set("ETag", eTag);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        send(exchange, 200, body);
    }

    private byte[] readGetBody(Headers headers, String path) throws IOException {
        if (ACCOUNT_PATH.equals(path)) {
            return mAccount == null ? null : mAccount.getBytes(StandardCharsets.UTF_8);
        } else if (PLACES_CHECK_PATH.equals(path)) {
            return findPlacesAt(headers.getFirst("X-Latitude"), headers.getFirst("X-Longitude"));
        }
        File file = new File(mDataDir, "/".equals(path) ? "profile.json" : path.substring(1));
        if (!file.isFile()) {
            return file.getParentFile().getName().endsWith(".json") && file.getParentFile().isFile()
                    ? findInList(file.getParentFile(), file.getName()) : null;
        }
        return file.getName().endsWith(".json") ? readJson(file).getBytes(StandardCharsets.UTF_8)
                : Files.readAllBytes(file.toPath());
    }

    private String readJson(File file) throws IOException {
        String base = getBaseUrl().substring(0, getBaseUrl().length() - 1);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private byte[] findInList(File listFile, String id) throws IOException {
        String listName = listFile.getName().substring(0, listFile.getName().length() - ".json".length());
        for (JsonElement element : JsonParser.parseString(readJson(listFile)).getAsJsonObject().getAsJsonArray(listName)) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private byte[] findPlacesAt(String latitude, String longitude) throws IOException {
        JsonArray placesHere = new JsonArray();
        if (latitude != null && longitude != null) {
            for (JsonElement place : JsonParser.parseString(readJson(new File(mDataDir, "places.json"))).getAsJsonArray()) {
                if (distanceInMetres(place.getAsJsonObject(), Double.parseDouble(latitude), Double.parseDouble(longitude)) <= PLACE_RADIUS_METRES) {
                    placesHere.add(place);
                }
            }
        }
        return placesHere.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static double distanceInMetres(JsonObject place, double latitude, double longitude) {
        double latitudeDelta = Math.toRadians(place.get("latitude").getAsDouble() - latitude);
        double longitudeDelta = Math.toRadians(place.get("longitude").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
        return EARTH_RADIUS_METRES * Math.hypot(latitudeDelta, longitudeDelta);
    }

    private void handlePost(HttpExchange exchange, String path) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (mRecordedPosts) {
            mRecordedPosts.add(path + " " + body);
        }
        if (ACCOUNT_PATH.equals(path)) {
            mAccount = body;
        }
        if (pathContains(path, SIGN_IN_PATHS) && !path.toLowerCase().contains(GCM_PATH)) {
            send(exchange, 401, "{\"error\":\"sign-in is not available on the stub server\"}");
        } else if (pathContains(path, PAYMENT_PATHS)) {
            send(exchange, 200, "{\"paid\":false}");
        } else {
            send(exchange, 200, "{}");
        }
    }

    private static boolean pathContains(String path, String[] words) {
        for (String word : words) {
            if (path.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(body);
        outputStream.close();
    }
}
