// Stand-in for the game company's servers (not served): one HTTPS server on 127.0.0.1:443 answers the
// six hosts the code calls (game server, payment server, gift packs, reward links, push, mail collection),
// keeping its state in memory. Seed data: stubs/game-server/data/*.json, read from the class path.
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All state is public for tests to read; requests are answered one at a time while holding this
 * object's lock, so a test that reads while requests may run should synchronize on the server.
 *
 * Payment rule: the stand-in takes no payment. A pay order is unpaid unless a test sets its paid
 * flag; the verify call (POST /payment/api/payment/android) answers paid only for such an order.
 */
public class GameServer {
    public static final String GAME = "api.game-service.example/prod-game-api";
    public static final String PAY = "payment-server.example/payment";
    /** Error codes that the redeem code requests answer with. */
    public static final String UNKNOWN_CODE = "4001";
    public static final String USED_CODE = "4002";
    /** Game order states. */
    public static final String CREATED = "created", PAID = "paid", COSTED = "costed";

    private static GameServer instance;

    public static class User {
        public final String userId;
        public final String uuid;
        public String deviceId;
        public String token;
        public String loginTime;
        /** Bound third accounts, null when not bound. */
        public String googleId;
        public String facebookId;

        User(String userId, String deviceId) {
            this.userId = userId;
            this.uuid = UUID.randomUUID().toString();
            this.deviceId = deviceId;
        }

        public boolean googleBind() { return googleId != null; }
        public boolean facebookBind() { return facebookId != null; }
    }

    public static class GameOrder {
        public final String serialId;
        public final String userId;
        public final String productId;
        public final double amount;
        public final String type;
        public final String afId;
        public String state = CREATED;
        /** The pay order that paid it. */
        public String payOrderId;

        GameOrder(String serialId, String userId, JSONObject b) {
            this.serialId = serialId;
            this.userId = userId;
            this.productId = b.getString("productId");
            this.amount = b.getDoubleValue("amount");
            this.type = b.getString("type");
            this.afId = b.getString("afId");
        }
    }

    public static class PayOrder {
        public final String serialId;
        public final String appId;
        /** The body of the create request: userId, rechargeId (the game order), productId, amount, ... */
        public final JSONObject request;
        public boolean paid;

        PayOrder(String serialId, String appId, JSONObject request) {
            this.serialId = serialId;
            this.appId = appId;
            this.request = request;
        }
    }

    /** An analytics event (name = event) or user-property operation (name = type). */
    public static class Record {
        public final String name;
        public final String userId;
        public final JSONObject properties;

        Record(String name, String userId, JSONObject properties) {
            this.name = name;
            this.userId = userId;
            this.properties = properties;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** userId -> save. */
    public final Map<String, String> saves = new HashMap<>();
    /** code -> award (a JSON array), from redeem_codes.json "redeemCodes". */
    public final Map<String, Object> redeemCodes = new LinkedHashMap<>();
    /** code -> userIds that used it. */
    public final Map<String, Set<String>> usedRedeemCodes = new HashMap<>();
    /** code -> award, from redeem_codes.json "rewardLinks" (WarriorRewardLink). */
    public final Map<String, Object> rewardCodes = new LinkedHashMap<>();
    /** code -> userIds that received it. */
    public final Map<String, Set<String>> receivedRewardCodes = new HashMap<>();
    public final Map<String, GameOrder> gameOrders = new LinkedHashMap<>();
    public final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    /** serialId -> how often the client asked to verify that pay order. */
    public final Map<String, Integer> verifyRequests = new HashMap<>();
    public final List<Record> events = Collections.synchronizedList(new ArrayList<Record>());
    public final List<Record> userProperties = Collections.synchronizedList(new ArrayList<Record>());
    /** Query of each push register request: appId, appsflyerId, token. */
    public final List<Map<String, String>> pushTokens = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Body of each mail collection request: mail, adjustId, appId. */
    public final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> notices = new ArrayList<>();
    public final List<JSONObject> activities = new ArrayList<>();
    public final List<JSONObject> giftPacks = new ArrayList<>();

    private int lastUserId;
    private int lastGameOrder;
    private int lastPayOrder;

    /** Starts the server once; later calls return the running one. */
    public static synchronized GameServer start() {
        if (instance == null) {
            instance = new GameServer();
        }
        return instance;
    }

    private GameServer() {
        reset();
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("gameserver.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("game server stand-in did not start", e);
        }
    }

    /** Clears all state and loads the seed data again. */
    public synchronized void reset() {
        users.clear();
        saves.clear();
        redeemCodes.clear();
        usedRedeemCodes.clear();
        rewardCodes.clear();
        receivedRewardCodes.clear();
        gameOrders.clear();
        payOrders.clear();
        events.clear();
        userProperties.clear();
        pushTokens.clear();
        mails.clear();
        verifyRequests.clear();
        notices.clear();
        activities.clear();
        giftPacks.clear();
        lastUserId = 10000;
        lastGameOrder = 0;
        lastPayOrder = 0;

        addAll(notices, seed("/notices.json"));
        addAll(activities, seed("/activities.json"));
        addAll(giftPacks, seed("/gift_packs.json"));
        JSONObject codes = (JSONObject) seed("/redeem_codes.json");
        redeemCodes.putAll(codes.getJSONObject("redeemCodes"));
        rewardCodes.putAll(codes.getJSONObject("rewardLinks"));
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** A seed file at the class-path root, or under data/. */
    private static Object seed(String name) {
        InputStream found = GameServer.class.getResourceAsStream(name);
        try (InputStream in = found != null ? found : GameServer.class.getResourceAsStream("/data" + name)) {
            if (in == null) {
                throw new IllegalStateException("seed file not on the class path: " + name);
            }
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addAll(List<JSONObject> to, Object array) {
        for (Object o : (JSONArray) array) {
            to.add((JSONObject) o);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String body;

        JSONObject json() {
            return body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(body));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(obj("message", message)));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    /** A JSON object from key, value pairs. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            for (String name : ex.getRequestHeaders().keySet()) {
                req.headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    req.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = req.headers.getOrDefault("host", "");
            if (host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            synchronized (this) {
                reply = route(host.toLowerCase() + ex.getRequestURI().getPath(), req);
            }
        } catch (Exception e) {
            reply = error(400, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply route(String target, Request req) {
        switch (target) {
            case GAME + "/client/user/login": return login(req);
            case GAME + "/client/user/loginByDevice": return loginByDevice(req);
            case GAME + "/client/user/bind": return bind(req);
            case GAME + "/client/gameData/upload": return gameData(req, "upload");
            case GAME + "/client/gameData/get": return gameData(req, "get");
            case GAME + "/client/gameData/delete": return gameData(req, "delete");
            case GAME + "/client/notice": return notice(req);
            case GAME + "/client/redeemCode/reward": return redeemCode(req, false);
            case GAME + "/client/redeemCode/cost": return redeemCode(req, true);
            case GAME + "/client/order/create": return createOrder(req);
            case GAME + "/client/order/verify": return verifyOrder(req);
            case GAME + "/client/order/cost": return costOrder(req);
            case GAME + "/client/order/replenish": return replenishOrders(req);
            case GAME + "/client/analytics/event": return analytics(req, events, "event");
            case GAME + "/client/analytics/user": return analytics(req, userProperties, "type");
            case GAME + "/client/activeConfigs": return activeConfigs(req);
            case PAY + "/api/payment/create": return createPayOrder(req);
            case PAY + "/api/payment/android": return verifyPayOrder(req);
            case PAY + "/cashier": return cashier(req);
            case PAY + "/return": return html(200, "Payment " + req.query.get("status") + " for " + req.query.get("outTradeNo"));
            case "gw.gamestudio.example/client-api/rfm/user/tag/get-by-id": return giftPackList(req);
            case "gw.game-api.example/client-api/rfm/user/award/info": return rewardInfo(req);
            case "gw.game-api.example/client-api/rfm/user/award/receive": return rewardReceive(req);
            case "advert.game-service.example/advertpush/firebase/register": return pushRegister(req);
            case "api.sdk-gateway.example/mail/add": return mailAdd(req);
            default: return error(404, "no such path: " + target);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Shown from startKey on and until endTime; 0 leaves that end open. */
    private static boolean current(JSONObject o, String startKey) {
        long now = nowSeconds();
        long end = o.getLongValue("endTime");
        return o.getLongValue(startKey) <= now && (end == 0 || now < end);
    }

    // ---------------------------------------------------------------- users

    private User newUser(String deviceId) {
        User u = new User(String.valueOf(++lastUserId), deviceId);
        users.put(u.userId, u);
        return u;
    }

    private User boundTo(String accountType, String accountId) {
        for (User u : users.values()) {
            if (accountId.equals("google".equals(accountType) ? u.googleId : u.facebookId)) {
                return u;
            }
        }
        return null;
    }

    /** "google_bind" or "google" -> "google"; the same for facebook; anything else -> null. */
    private static String accountType(String type) {
        if (type == null) {
            return null;
        }
        type = type.endsWith("_bind") ? type.substring(0, type.length() - 5) : type;
        return type.equals("google") || type.equals("facebook") ? type : null;
    }

    private static void bindAccount(User u, String accountType, String accountId) {
        if (accountType.equals("google")) {
            u.googleId = accountId;
        } else {
            u.facebookId = accountId;
        }
    }

    /** Starts a new session for the user: a new token each time. */
    private static JSONObject session(User u) {
        u.token = "T" + UUID.randomUUID().toString().replace("-", "");
        u.loginTime = String.valueOf(System.currentTimeMillis());
        return obj("uuid", u.uuid, "token", u.token, "userId", u.userId, "loginTime", u.loginTime);
    }

    private static JSONObject withBindFlags(JSONObject reply, User u) {
        reply.put("googleBind", u.googleBind() ? "1" : "0");
        reply.put("facebookBind", u.facebookBind() ? "1" : "0");
        return reply;
    }

    /**
     * Body: login fields, e.g. userId, deviceId and optionally thirdAccountType/thirdAccountId. The
     * user bound to the third account, else the user with that id, else a new user (bound to the
     * third account when one is given).
     */
    private Reply login(Request req) {
        JSONObject b = req.json();
        String type = accountType(b.getString("thirdAccountType"));
        String accountId = b.getString("thirdAccountId");
        User u = null;
        if (type != null && !empty(accountId)) {
            u = boundTo(type, accountId);
        }
        if (u == null) {
            u = users.get(b.getString("userId"));
        }
        if (u == null) {
            u = newUser(b.getString("deviceId"));
            if (type != null && !empty(accountId)) {
                bindAccount(u, type, accountId);
            }
        }
        if (!empty(b.getString("deviceId"))) {
            u.deviceId = b.getString("deviceId");
        }
        return json(withBindFlags(session(u), u));
    }

    /** Body {"userId":<cached or "">,"deviceId"}: that user if it exists, else a new one, with its bind flags. */
    private Reply loginByDevice(Request req) {
        JSONObject b = req.json();
        String deviceId = b.getString("deviceId");
        User u = users.get(b.getString("userId"));
        if (u == null) {
            u = newUser(deviceId);
        } else if (!empty(deviceId)) {
            u.deviceId = deviceId;
        }
        return json(withBindFlags(session(u), u));
    }

    /**
     * Body {userId, deviceId, thirdAccountType: "facebook_bind"|"google_bind", thirdAccountId}. An
     * account already bound logs in as its user (whose save comes back); otherwise it is bound to
     * userId's user. Unknown user: HTTP 404; bad type or no account id: HTTP 400.
     */
    private Reply bind(Request req) {
        JSONObject b = req.json();
        String type = accountType(b.getString("thirdAccountType"));
        String accountId = b.getString("thirdAccountId");
        if (type == null || empty(accountId)) {
            return error(400, "thirdAccountType and thirdAccountId required");
        }
        User u = boundTo(type, accountId);
        if (u == null) {
            u = users.get(b.getString("userId"));
            if (u == null) {
                return error(404, "no such user: " + b.getString("userId"));
            }
            bindAccount(u, type, accountId);
        }
        if (!empty(b.getString("deviceId"))) {
            u.deviceId = b.getString("deviceId");
        }
        JSONObject reply = withBindFlags(session(u), u);
        reply.put("gameData", saves.getOrDefault(u.userId, ""));
        return json(reply);
    }

    // ---------------------------------------------------------------- saves, notices, codes

    private Reply gameData(Request req, String op) {
        User u = userByToken(req.headers.get("x-wre-token"));
        if (u == null) {
            return json(obj("errorCode", "401"));
        }
        String data = "";
        if (op.equals("upload")) {
            String save = req.json().getString("data");
            if (save == null) {
                return json(obj("errorCode", "400", "data", ""));
            }
            saves.put(u.userId, save);
        } else if (op.equals("get")) {
            data = saves.getOrDefault(u.userId, "");
        } else {
            saves.remove(u.userId);
        }
        return json(obj("errorCode", "200", "data", data));
    }

    /** GET ?appId&language&version: the notices in that language. */
    private Reply notice(Request req) {
        String language = req.query.getOrDefault("language", "");
        JSONArray data = new JSONArray();
        for (JSONObject n : notices) {
            if (language.equalsIgnoreCase(n.getString("language"))) {
                data.add(obj("id", n.get("id"), "title", n.getString("title"), "content", n.getString("content")));
            }
        }
        return json(obj("errorCode", "200", "data", data));
    }

    /**
     * Body {"code"}. Step one (reward) answers the award; step two (cost) uses the code up for this
     * user. Unknown code: UNKNOWN_CODE; used by this user already: USED_CODE.
     */
    private Reply redeemCode(Request req, boolean cost) {
        User u = userByToken(req.headers.get("x-wre-token"));
        String code = req.json().getString("code");
        String errorCode = "200";
        if (u == null) {
            errorCode = "401";
        } else if (code == null || !redeemCodes.containsKey(code)) {
            errorCode = UNKNOWN_CODE;
        } else if (usedRedeemCodes.getOrDefault(code, Collections.emptySet()).contains(u.userId)) {
            errorCode = USED_CODE;
        }
        if (!cost) {
            return json(obj("errorCode", errorCode, "data", errorCode.equals("200") ? redeemCodes.get(code) : ""));
        }
        if (errorCode.equals("200")) {
            usedRedeemCodes.computeIfAbsent(code, k -> new HashSet<>()).add(u.userId);
        }
        return json(obj("errorCode", errorCode, "data", obj("state", errorCode.equals("200") ? 1 : 0)));
    }

    // ---------------------------------------------------------------- game orders

    /** Body {productId, amount, type, userId, afId}: a new game order G<n> of the token's user. */
    private Reply createOrder(Request req) {
        User u = userByToken(req.headers.get("x-wre-token"));
        if (u == null) {
            return json(obj("status", "401", "errorCode", "401"));
        }
        JSONObject b = req.json();
        if (empty(b.getString("productId"))) {
            return json(obj("status", "400", "errorCode", "400"));
        }
        GameOrder order = new GameOrder("G" + (++lastGameOrder), u.userId, b);
        gameOrders.put(order.serialId, order);
        return json(obj("status", "200", "data", obj("serialId", order.serialId)));
    }

    /** The token's user's order with that serialId, or null. */
    private GameOrder ownOrder(Request req, String serialId) {
        User u = userByToken(req.headers.get("x-wre-token"));
        GameOrder order = serialId == null ? null : gameOrders.get(serialId);
        return u == null || order == null || !order.userId.equals(u.userId) ? null : order;
    }

    /** Body {"serialId"}: state 1 once the order was paid. */
    private Reply verifyOrder(Request req) {
        GameOrder order = ownOrder(req, req.json().getString("serialId"));
        if (order == null) {
            return json(obj("errorCode", "404", "data", obj("state", 0)));
        }
        boolean paid = !order.state.equals(CREATED);
        return json(obj("errorCode", paid ? "200" : "402", "data", obj("state", paid ? 1 : 0)));
    }

    /**
     * Body {"serialId","isNewPurchaseSys":1}: a paid order is costed (state 1). Unknown: 404, not
     * paid: 402, costed before: 409.
     */
    private Reply costOrder(Request req) {
        GameOrder order = ownOrder(req, req.json().getString("serialId"));
        String errorCode = order == null ? "404"
                : order.state.equals(CREATED) ? "402"
                : order.state.equals(COSTED) ? "409" : "200";
        if (errorCode.equals("200")) {
            order.state = COSTED;
        }
        return json(obj("errorCode", errorCode, "data", obj("state", errorCode.equals("200") ? 1 : 0)));
    }

    /** The token's user's orders that were paid but not costed. Unknown token: HTTP 401. */
    private Reply replenishOrders(Request req) {
        User u = userByToken(req.headers.get("x-wre-token"));
        if (u == null) {
            return error(401, "not logged in");
        }
        JSONArray data = new JSONArray();
        for (GameOrder order : gameOrders.values()) {
            if (order.userId.equals(u.userId) && order.state.equals(PAID)) {
                data.add(obj("serialId", order.serialId, "productId", order.productId, "orderId", order.payOrderId));
            }
        }
        return json(obj("errorCode", "200", "data", data));
    }

    private Reply analytics(Request req, List<Record> into, String nameKey) {
        JSONObject b = req.json();
        if (empty(b.getString(nameKey))) {
            return json(obj("errorCode", "400"));
        }
        User u = userByToken(req.headers.get("x-wre-token"));
        JSONObject properties = b.getJSONObject("properties");
        into.add(new Record(b.getString(nameKey), u == null ? null : u.userId, properties == null ? new JSONObject() : properties));
        return json(obj("errorCode", "200"));
    }

    /** GET ?appId&type&version&country: the activities shown now (readyTime..endTime, in seconds). */
    private Reply activeConfigs(Request req) {
        JSONArray data = new JSONArray();
        for (JSONObject a : activities) {
            if (current(a, "readyTime")) {
                data.add(a);
            }
        }
        return json(obj("errorCode", "200", "data", data));
    }

    // ---------------------------------------------------------------- payment server

    /** Body {userId, rechargeId (game order), productId, amount, rechargeInfo, type, language, currency, debugMode}. */
    private Reply createPayOrder(Request req) {
        JSONObject b = req.json();
        String appId = req.headers.get("x-wre-app-id");
        if (empty(appId)) {
            return json(obj("status", "400", "message", "X-WRE-APP-ID required"));
        }
        if (!gameOrders.containsKey(b.getString("rechargeId"))) {
            return json(obj("status", "404", "message", "unknown rechargeId: " + b.getString("rechargeId")));
        }
        PayOrder pay = new PayOrder("P" + (++lastPayOrder), appId, b);
        payOrders.put(pay.serialId, pay);
        String redirectUrl = "https://payment-server.example/payment/cashier?serialId=" + pay.serialId;
        return json(obj("status", "200", "data", obj("serialId", pay.serialId, "redirectUrl", redirectUrl)));
    }

    /** Body {serialId, dataJson, sign, type}: a paid pay order's game order becomes paid; unpaid: 402. */
    private Reply verifyPayOrder(Request req) {
        String serialId = req.json().getString("serialId");
        verifyRequests.merge(serialId, 1, Integer::sum);
        PayOrder pay = payOrders.get(serialId);
        if (pay == null) {
            return json(obj("status", "404", "message", "unknown serialId"));
        }
        if (!pay.paid) {
            return json(obj("status", "402", "message", "not paid"));
        }
        GameOrder order = gameOrders.get(pay.request.getString("rechargeId"));
        if (order != null && order.state.equals(CREATED)) {
            order.state = PAID;
            order.payOrderId = pay.serialId;
        }
        return json(obj("status", "200"));
    }

    /** The page that redirectUrl names: it takes no payment. */
    private Reply cashier(Request req) {
        PayOrder pay = payOrders.get(req.query.get("serialId"));
        if (pay == null) {
            return html(404, "No such order");
        }
        return html(200, pay.request.getString("productId") + " " + pay.request.getString("amount") + " "
                + pay.request.getString("currency") + ": payment is not available here.");
    }

    // ---------------------------------------------------------------- other hosts

    /** GET ?appId&userId&appVersion&country: the gift packs on sale now (startTime..endTime, seconds). */
    private Reply giftPackList(Request req) {
        if (empty(req.query.get("appId"))) {
            return json(obj("code", 400, "message", "appId required"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : giftPacks) {
            if (current(p, "startTime")) {
                list.add(p);
            }
        }
        return json(obj("code", 200, "data", obj("giftPackList", list)));
    }

    /** GET ?appId&code&userId: state 0 with the award, or 1 when this user received it already. */
    private Reply rewardInfo(Request req) {
        String code = req.query.get("code");
        String userId = req.query.get("userId");
        if (!rewardCodes.containsKey(code)) {
            return json(obj("code", 404, "message", "unknown code"));
        }
        if (receivedRewardCodes.getOrDefault(code, Collections.emptySet()).contains(userId)) {
            return json(obj("code", 200, "data", obj("state", 1, "data", "")));
        }
        return json(obj("code", 200, "data", obj("state", 0, "data", rewardCodes.get(code))));
    }

    /** Body {code, userId, appId}: state 20 when received now, 21 when received before. */
    private Reply rewardReceive(Request req) {
        JSONObject b = req.json();
        String code = b.getString("code");
        String userId = b.getString("userId");
        if (empty(userId)) {
            return json(obj("code", 401, "message", "userId required"));
        }
        if (code == null || !rewardCodes.containsKey(code)) {
            return json(obj("code", 404, "message", "unknown code"));
        }
        boolean first = receivedRewardCodes.computeIfAbsent(code, k -> new HashSet<>()).add(userId);
        return json(obj("code", 200, "data", obj("state", first ? 20 : 21)));
    }

    /** GET ?appId&appsflyerId&token. */
    private Reply pushRegister(Request req) {
        if (empty(req.query.get("token"))) {
            return error(400, "token required");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("appId", req.query.get("appId"));
        entry.put("appsflyerId", req.query.get("appsflyerId"));
        entry.put("token", req.query.get("token"));
        pushTokens.add(entry);
        return json(obj("code", 200));
    }

    /** Body {mail, adjustId, appId}. */
    private Reply mailAdd(Request req) {
        JSONObject b = req.json();
        if (empty(b.getString("mail"))) {
            return error(400, "mail required");
        }
        mails.add(b);
        return json(obj("code", 200));
    }
}
