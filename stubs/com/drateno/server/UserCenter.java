/*
 * Stand-in for the user center server (the Yodo1OPSBuilder user center URLs that
 * ops.usercenter.Yodo1OpsUserCenter posts to): channel login, device login, Drateno account login,
 * phone register with a verification code, the verification code itself, password update and the
 * analytics id binding. Users are kept in memory; each answer is computed from the request: a bad
 * sign, an unknown account, a wrong password or a wrong code is refused with the error code the
 * SDK's screens read. The verification code that it "sends" by SMS can be read with code(phone),
 * as the player would read it on the phone.
 */
package com.drateno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCenter {

    public static final int BAD_SIGN = 2;
    public static final int MISSING_ARGUMENT = 1001;
    public static final int NO_ACCOUNT = 1011;
    public static final int WRONG_PASSWORD = 1012;
    public static final int ACCOUNT_EXISTS = 1021;
    public static final int WRONG_CODE = 1026;

    private static final Map<GameServer, UserCenter> CENTERS = new ConcurrentHashMap<>();
    private static final AtomicInteger lastUid = new AtomicInteger(10000);

    /** uid per account: "channel/<code>/<id>", "device/<id>" or "phone/<number>". */
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    /** The MD5 of the password, per phone number of a Drateno account. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** The last code sent, per phone number; a code serves once. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The analytics id bound to each user id. */
    private final Map<String, String> sensorIds = new ConcurrentHashMap<>();

    /** Adds the user center paths to the server. */
    static void register(GameServer owner, HttpServer server) {
        UserCenter center = new UserCenter();
        CENTERS.put(owner, center);
        server.createContext("/channel/login", center::channelLogin);
        server.createContext("/channel/device/login", center::deviceLogin);
        server.createContext("/channel/drateno/login", center::accountLogin);
        server.createContext("/channel/drateno/regwithphone", center::register);
        server.createContext("/channel/yodo1/getVerificationCode", center::sendCode);
        server.createContext("/channel/yodo1/updatePWD", center::updatePassword);
        server.createContext("/sensor/bindingUserForSensor", center::bindSensor);
    }

    /** The user center of the given server. */
    public static UserCenter of(GameServer server) {
        return CENTERS.get(server);
    }

    /** The verification code last sent to the phone number, or null. */
    public String code(String phone) {
        return codes.get(phone);
    }

    /** Adds a Drateno account, as one registered before. */
    public void addAccount(String phone, String password) {
        passwords.put(phone, GameServer.md5(password));
        uid("phone/" + phone);
    }

    /** The analytics id bound to the user id, or null. */
    public String sensorId(String userId) {
        return sensorIds.get(userId);
    }

    private void channelLogin(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String channel = data.optString("channel_code");
        String arg1 = data.optString("arg1");
        if (!signed(exchange, "drateno.com" + channel + data.optString("game_appkey")
                + data.optString("region_code") + arg1)) {
            return;
        }
        if (arg1.isEmpty()) {
            GameServer.reply(exchange, GameServer.error(MISSING_ARGUMENT, "no channel token"));
            return;
        }
        // The channel's own user id is arg2 where the channel gives one, else its token arg1.
        String id = data.optString("arg2").isEmpty() ? arg1 : data.optString("arg2");
        GameServer.reply(exchange, login("channel/" + channel + "/" + id));
    }

    private void deviceLogin(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String deviceId = data.optString("device_id");
        if (!signed(exchange, "drateno.com" + deviceId + data.optString("game_appkey"))) {
            return;
        }
        if (deviceId.isEmpty()) {
            GameServer.reply(exchange, GameServer.error(MISSING_ARGUMENT, "no device id"));
            return;
        }
        GameServer.reply(exchange, login("device/" + deviceId));
    }

    private void accountLogin(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String phone = data.optString("username");
        if (!signed(exchange, "drateno.com" + phone + data.optString("game_appkey"))) {
            return;
        }
        String password = passwords.get(phone);
        if (password == null) {
            GameServer.reply(exchange, GameServer.error(NO_ACCOUNT, "no such account"));
        } else if (!password.equals(data.optString("password"))) {
            GameServer.reply(exchange, GameServer.error(WRONG_PASSWORD, "wrong password"));
        } else {
            GameServer.reply(exchange, login("phone/" + phone));
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String phone = data.optString("phonenumber");
        String code = data.optString("verificationcode");
        String password = data.optString("password");
        if (!signed(exchange, "drateno.com" + phone + data.optString("game_appkey") + code + password)) {
            return;
        }
        if (passwords.containsKey(phone)) {
            GameServer.reply(exchange, GameServer.error(ACCOUNT_EXISTS, "account exists"));
        } else if (!useCode(phone, code)) {
            GameServer.reply(exchange, GameServer.error(WRONG_CODE, "wrong verification code"));
        } else {
            passwords.put(phone, password);
            GameServer.reply(exchange, login("phone/" + phone));
        }
    }

    /** Type "1" is for a new account, "2" for a password reset of an existing one. */
    private void sendCode(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String phone = data.optString("phonenumber");
        if (!signed(exchange, "drateno.com" + phone + data.optString("game_appkey"))) {
            return;
        }
        boolean exists = passwords.containsKey(phone);
        if ("2".equals(data.optString("type")) && !exists) {
            GameServer.reply(exchange, GameServer.error(NO_ACCOUNT, "no such account"));
        } else if (!"2".equals(data.optString("type")) && exists) {
            GameServer.reply(exchange, GameServer.error(ACCOUNT_EXISTS, "account exists"));
        } else {
            String code = GameServer.md5(phone + System.nanoTime()).replaceAll("[^0-9]", "");
            codes.put(phone, (code + "000000").substring(0, 6));
            GameServer.reply(exchange, GameServer.error(0, ""));
        }
    }

    private void updatePassword(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String phone = data.optString("phonenumber");
        String code = data.optString("verificationcode");
        if (!signed(exchange, "drateno.com" + phone + code)) {
            return;
        }
        if (!passwords.containsKey(phone)) {
            GameServer.reply(exchange, GameServer.error(NO_ACCOUNT, "no such account"));
        } else if (!useCode(phone, code)) {
            GameServer.reply(exchange, GameServer.error(WRONG_CODE, "wrong verification code"));
        } else {
            passwords.put(phone, data.optString("password"));
            GameServer.reply(exchange, GameServer.error(0, ""));
        }
    }

    private void bindSensor(HttpExchange exchange) throws IOException {
        JSONObject data = data(exchange);
        String distinctId = data.optString("distinctId");
        if (!signed(exchange, "payment" + distinctId)) {
            return;
        }
        sensorIds.put(data.optString("userId"), distinctId);
        GameServer.reply(exchange, GameServer.error(0, ""));
    }

    private boolean useCode(String phone, String code) {
        return !code.isEmpty() && codes.remove(phone, code);
    }

    /** The answer to a login of the account: its user, new when first seen. */
    private JSONObject login(String account) {
        boolean isNew = !uids.containsKey(account);
        String uid = uid(account);
        JSONObject user = new JSONObject();
        GameServer.put(user, "uid", uid);
        GameServer.put(user, "yid", "y" + uid);
        GameServer.put(user, "token", GameServer.md5(account + System.nanoTime()));
        GameServer.put(user, "isnewuser", isNew ? 1 : 0);
        GameServer.put(user, "isRealName", "0");
        GameServer.put(user, "isOLRealName", "0");
        JSONObject answer = GameServer.error(0, "");
        GameServer.put(answer, "data", user);
        return answer;
    }

    private String uid(String account) {
        return uids.computeIfAbsent(account, a -> String.valueOf(lastUid.incrementAndGet()));
    }

    /** The request's "data"; the sign of each request is checked by signed(). */
    private JSONObject data(HttpExchange exchange) throws IOException {
        JSONObject body = GameServer.body(exchange);
        exchange.setAttribute("sign", body.optString("sign"));
        JSONObject data = body.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** Whether the request's sign is the MD5 of the text; refuses the request when not. */
    private boolean signed(HttpExchange exchange, String text) throws IOException {
        if (GameServer.md5(text).equals(exchange.getAttribute("sign"))) {
            return true;
        }
        GameServer.reply(exchange, GameServer.error(BAD_SIGN, "sign error"));
        return false;
    }
}
