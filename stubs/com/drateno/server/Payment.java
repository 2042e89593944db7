/*
 * Stand-in for the game's payment server and its activation code server, on the GameServer's
 * HttpServer: each path that ops.payment.PaymentHelper and ops.Yodo1VerifyHelper call (see
 * Yodo1OPSBuilder), answered with the JSON the SDK reads, computed from the request. Orders are kept
 * in memory. No payment service stands behind it: an order stays unpaid unless a test's own call
 * (markPaid) marks it paid.
 */
package com.drateno.server;

import static com.drateno.server.GameServer.BAD_SIGN;
import static com.drateno.server.GameServer.body;
import static com.drateno.server.GameServer.error;
import static com.drateno.server.GameServer.md5;
import static com.drateno.server.GameServer.put;
import static com.drateno.server.GameServer.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Payment {

    /** The SDK reads error code 10 of an order query as "no such order". */
    public static final int UNKNOWN_ORDER = 10;
    public static final int BAD_AMOUNT = 11;
    public static final int NOT_PAID = 12;
    public static final int BAD_ACTIVATION_CODE = 20;

    /** One order, as the server knows it. */
    public static final class Order {
        public final String id;
        public final String gameKey;
        public final String productId;
        public volatile String uid;
        public volatile String money;
        public volatile String channelCode;
        public volatile boolean created;
        public volatile boolean paid;
        public volatile boolean delivered;
        public volatile boolean deliveryFailed;
        /** The last status the client reported, as "statusCode: statusMsg", or null. */
        public volatile String report;

        Order(String id, String gameKey, String productId) {
            this.id = id;
            this.gameKey = gameKey;
            this.productId = productId;
        }
    }

    /** Order ids unique across servers, as the SDK keeps unfinished orders on the device. */
    private static final AtomicInteger lastOrder = new AtomicInteger();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Activation codes: code to {gameKey, reward, comment}. */
    private final Map<String, Object[]> activationCodes = new ConcurrentHashMap<>();

    Payment(HttpServer server) {
        server.createContext("/order/generateOrderId", this::generateOrderId);
        server.createContext("/order/create", this::createOrder);
        server.createContext("/order/getOrderStatus", this::orderStatus);
        server.createContext("/order/ClientCallback", this::clientCallback);
        server.createContext("/order/reportOrderStatus", this::reportOrderStatus);
        server.createContext("/order/sendGoodsOver", this::sendGoods);
        server.createContext("/order/sendGoodsOverForFault", this::sendGoodsFail);
        server.createContext("/order/offlineMissorders", this::missOrders);
        server.createContext("/order/clientNotifyForSyncUnityStatus", this::syncOrderStatus);
        server.createContext("/activationcode/activateWithReward", this::activationCode);
    }

    /** The order of that id, or null. */
    public Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    /** Marks a created order paid, as the payment service would; false for an unknown order. */
    public boolean markPaid(String orderId) {
        Order order = order(orderId);
        if (order == null || !order.created) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /** Adds an activation code of the game that gives the reward. */
    public void addActivationCode(String gameKey, String code, JSONObject reward, String comment) {
        activationCodes.put(code, new Object[]{gameKey, reward, comment});
    }

    private void generateOrderId(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        if (data == null || !signed(request, "payment" + data.optString("timestamp"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        String id = "DO" + lastOrder.incrementAndGet();
        orders.put(id, new Order(id, data.optString("appKey"), data.optString("productId")));
        JSONObject answer = ok();
        put(answer, "data", new JSONObject(Map.of("orderId", id)));
        reply(exchange, answer);
    }

    private void createOrder(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        Order order = data == null ? null : order(data.optString("orderid"));
        double money = data == null ? 0 : data.optDouble("order_money", 0);
        if (data == null || !signed(request, "payment" + data.optString("orderid"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
        } else if (order == null || !order.productId.equals(data.optString("item_code"))) {
            reply(exchange, error(UNKNOWN_ORDER, "no such order"));
        } else if (!(money > 0)) {
            reply(exchange, error(BAD_AMOUNT, "the amount must be above 0"));
        } else {
            order.uid = data.optString("uid");
            order.money = data.optString("order_money");
            order.channelCode = data.optString("channel_code");
            order.created = true;
            JSONObject answer = ok();
            put(answer, "orderid", order.id);
            reply(exchange, answer);
        }
    }

    /** Status 1 paid, 0 not (yet). */
    private void orderStatus(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        Order order = data == null ? null : order(data.optString("orderid"));
        if (data == null || !signed(request, "payment" + data.optString("orderid"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
        } else if (order == null || !order.created) {
            reply(exchange, error(UNKNOWN_ORDER, "no such order"));
        } else {
            JSONObject answer = ok();
            put(answer, "status", order.paid ? 1 : 0);
            reply(exchange, answer);
        }
    }

    /** The client says the channel paid the order: accepted only for an order paid here. */
    private void clientCallback(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Order order = order(query.get("orderid"));
        if (!md5("drateno" + query.get("orderid")).equals(query.get("sign"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
        } else if (order == null || !order.created) {
            reply(exchange, error(UNKNOWN_ORDER, "no such order"));
        } else {
            reply(exchange, order.paid ? ok() : error(NOT_PAID, "order not paid"));
        }
    }

    private void reportOrderStatus(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        Order order = data == null ? null : order(data.optString("orderId"));
        if (data == null || !signed(request, "payment" + data.optString("orderId"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
        } else if (order == null) {
            reply(exchange, error(UNKNOWN_ORDER, "no such order"));
        } else {
            order.report = data.optString("statusCode") + ": " + data.optString("statusMsg");
            reply(exchange, ok());
        }
    }

    /** Delivery of paid orders; refused as a whole when one is unknown or unpaid. */
    private void sendGoods(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String ids = query.getOrDefault("orderids", "");
        if (!md5("drateno" + ids).equals(query.get("sign"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        for (String id : ids.split(",")) {
            Order order = order(id);
            if (order == null || !order.paid) {
                reply(exchange, error(NOT_PAID, "order not paid: " + id));
                return;
            }
        }
        for (String id : ids.split(",")) {
            order(id).delivered = true;
        }
        reply(exchange, ok());
    }

    private void sendGoodsFail(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        String ids = data == null ? "" : data.optString("orderIds");
        if (!signed(request, "drateno" + ids)) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        for (String id : ids.split(",")) {
            if (order(id) == null) {
                reply(exchange, error(UNKNOWN_ORDER, "no such order: " + id));
                return;
            }
        }
        for (String id : ids.split(",")) {
            order(id).deliveryFailed = true;
        }
        reply(exchange, ok());
    }

    /** The user's paid orders of the game that were never delivered. */
    private void missOrders(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        if (data == null || !signed(request, "payment" + data.optString("uid"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        JSONArray missing = new JSONArray();
        for (Order order : orders.values()) {
            if (order.paid && !order.delivered && order.uid.equals(data.optString("uid"))
                    && order.gameKey.equals(data.optString("gameAppkey"))) {
                missing.put(new JSONObject(Map.of("orderId", order.id, "productId", order.productId)));
            }
        }
        JSONObject answer = ok();
        put(answer, "data", missing);
        reply(exchange, answer);
    }

    private void syncOrderStatus(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        JSONObject data = request.optJSONObject("data");
        if (data == null || !signed(request, "payment" + data.optString("timestamp"))) {
            reply(exchange, error(BAD_SIGN, "sign error"));
            return;
        }
        JSONArray ids = data.optJSONArray("orderIds");
        JSONArray notExist = new JSONArray();
        JSONArray notPaid = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Order order = order(ids.optString(i));
            if (order == null) {
                notExist.put(ids.optString(i));
            } else if (!order.paid) {
                notPaid.put(order.id);
            }
        }
        JSONObject result = new JSONObject();
        put(result, "notExistOrders", notExist);
        put(result, "notPayOrders", notPaid);
        JSONObject answer = ok();
        put(answer, "data", result);
        reply(exchange, answer);
    }

    private void activationCode(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Object[] code = activationCodes.get(query.getOrDefault("activation_code", ""));
        if (code == null || !code[0].equals(query.get("game_appkey"))) {
            reply(exchange, error(BAD_ACTIVATION_CODE, "unknown activation code"));
            return;
        }
        JSONObject answer = ok();
        put(answer, "reward", code[1]);
        put(answer, "comment", code[2]);
        reply(exchange, answer);
    }

    private static JSONObject ok() {
        JSONObject answer = new JSONObject();
        put(answer, "error_code", 0);
        return answer;
    }

    private static boolean signed(JSONObject request, String signed) {
        return md5(signed).equals(request.optString("sign"));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
