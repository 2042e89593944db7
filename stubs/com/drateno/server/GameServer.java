/*
 * Stand-in for the game's servers (online config and its CDN file; the user center, payment and
 * activation code servers come with their jobs): one small HTTP server on 127.0.0.1, answering each
 * path the SDK calls with the JSON shape the SDK reads, computed from the request. The SDK's own
 * settings point at it (Yodo1OnlineConfig.setBuildEnvironment / setCdnUrl,
 * Yodo1OPSBuilder.setServerHost). Used by the example's runner and by the tests.
 */
package com.drateno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {

    /** The online config error code that tells the SDK its stored data is still current. */
    public static final int CONFIG_NOT_CHANGED = 10;
    public static final int BAD_SIGN = 2;
    public static final int UNKNOWN_GAME = 3;

    private final HttpServer server;
    /** Identifies each version of a config, unique across servers, as the SDK keeps the last one. */
    private static final AtomicInteger lastVersion = new AtomicInteger();
    /** Per game key: its config data and the identifier of that version of it. */
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, Integer> configVersions = new ConcurrentHashMap<>();
    /** Per game key: the versions of its terms and of its privacy policy. */
    private final Map<String, String[]> licenses = new ConcurrentHashMap<>();
    /** The payment and activation code server. */
    public final Payment payment;

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/getDataV2/", this::onlineConfig);
        server.createContext("/configfiles/", this::configFile);
        server.createContext("/config/userLicense/getInfo", this::userLicense);
        server.createContext("/license/", this::licensePage);
        payment = new Payment(server);
        UserCenter.register(this, server);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the game's online config; each call makes a new version of it. */
    public void setConfig(String gameKey, JSONObject data) {
        configs.put(gameKey, data);
        configVersions.put(gameKey, lastVersion.incrementAndGet());
    }

    /** Sets the versions of the game's terms and privacy policy (both "1.0" until set). */
    public void setLicense(String gameKey, String termsVersion, String privacyVersion) {
        licenses.put(gameKey, new String[]{termsVersion, privacyVersion});
    }

    /** The consent info: the age limit and a link and version for the terms and the privacy policy. */
    private void userLicense(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        String gameKey = request.optString("game_appkey");
        String sign = md5(gameKey + request.optString("sdk_version") + request.optString("channel_code")
                + request.optString("timestamp") + "drateno");
        if (!sign.equals(request.optString("sign"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        String[] versions = licenses.getOrDefault(gameKey, new String[]{"1.0", "1.0"});
        JSONObject data = new JSONObject();
        put(data, "child_age_limit", 16);
        put(data, "open_switch", true);
        JSONArray infos = new JSONArray();
        infos.put(license("default", "terms", gameKey, versions[0]));
        infos.put(license("privacy", "privacy", gameKey, versions[1]));
        put(data, "license_info", infos);
        JSONObject answer = new JSONObject();
        put(answer, "error_code", 0);
        put(answer, "data", data);
        reply(exchange, answer);
    }

    private JSONObject license(String name, String page, String gameKey, String version) {
        JSONObject links = new JSONObject();
        put(links, "default", url() + "/license/" + page + "?game=" + gameKey + "&version=" + version);
        JSONObject license = new JSONObject();
        put(license, "license_name", name);
        put(license, "license_version", version);
        put(license, "links", links);
        return license;
    }

    /** The page behind a consent link. */
    private void licensePage(HttpExchange exchange) throws IOException {
        byte[] bytes = ("<html><body>" + exchange.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void onlineConfig(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        String gameKey = request.optString("game_appkey");
        String sign = md5(gameKey + request.optString("version") + request.optString("channel")
                + request.optString("timestamp") + "drateno");
        JSONObject data = configs.get(gameKey);
        if (!sign.equals(request.optString("sign"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
        } else if (data == null) {
            reply(exchange, error(UNKNOWN_GAME, "no config for game " + gameKey));
        } else if (String.valueOf(configVersions.get(gameKey)).equals(request.optString("data_identifer"))) {
            reply(exchange, error(CONFIG_NOT_CHANGED, "data not changed"));
        } else {
            JSONObject answer = configAnswer(gameKey, data);
            put(answer, "error_code", 0);
            put(answer, "location_identifer", "loc-" + gameKey);
            put(answer, "location_identifer_ttl", "24");
            reply(exchange, answer);
        }
    }

    /** The CDN's static file, named by the MD5 of the game key. */
    private void configFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/configfiles/".length());
        for (Map.Entry<String, JSONObject> config : configs.entrySet()) {
            if (name.equals(md5(config.getKey()) + ".json")) {
                reply(exchange, configAnswer(config.getKey(), config.getValue()));
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private JSONObject configAnswer(String gameKey, JSONObject data) {
        JSONObject answer = new JSONObject();
        put(answer, "data_identifer", String.valueOf(configVersions.get(gameKey)));
        put(answer, "data", data);
        return answer;
    }

    static JSONObject error(int code, String message) {
        JSONObject answer = new JSONObject();
        put(answer, "error_code", code);
        put(answer, "error", message);
        return answer;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
