/*
 * Stand-in for the takeaway backend the app talks to, which cannot be had here. One plain HTTP
 * server on 127.0.0.1 answers, from its own state in memory, everything the app's network layer
 * calls: the web API (NetworkConfig.webUrl: hunger_api/..., api/v2/..., api/v3/...), the waimai
 * API (NetworkConfig.waimaiUrl: takeaway/...), push registration (activePushUrl, here /register/),
 * the connectivity probe (/probe/, also /), the font host (fontBaseUrl, here /font/font.TTF and
 * /font/font_bold.TTF) and the APK download (/files/update.apk). Point both base URLs at this
 * server's root, http://127.0.0.1:<port>/ (paths with or without a leading '/' then land the same).
 *
 * The state is loaded at start from a seed JSON file (default stubs/server/seed.json, looked up
 * from the working directory and its parent; a user may pass another). font.TTF and font_bold.TTF
 * (copies of DejaVu Sans Mono) are read from the seed file's folder.
 *
 * Start:  java -cp app/target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar
 *                 server.StandInServer 8080 stubs/server/seed.json        (port 0 = any free port)
 * Tests:  StandInServer server = StandInServer.start(0, null); server.getBaseUrl(); ... server.stop();
 *
 * Auth: login (password or PIN) issues a token; calls marked B need "Authorization: Bearer <token>"
 * (401 {"message"} without), and a {manager_uid} in the path must be the token's phone. The PIN
 * request needs the app's Hawk header with id="<phone>" (its MAC is not checked).
 * Errors are {"message": ...}; an illegal order status change is 400 with the message the app
 * checks ("不能改变order状态，处于非法的order状态").
 *
 * Endpoints of the stand-in itself (no auth), for tests and the other stand-ins:
 * - POST /stand-in/orders/   place an order as a customer's app would. Body:
 *     {"business_uid":"b-1", "customers":{"name","phone","address","province","city","district"},
 *      "dishes":[{"uid":"d-1","number":2,"spec":"大份"?, "properties":[{"name","values":[..]}]?}],
 *      "memo":?, "deduct_points_amount":?, "deduct_prepay_amount":?}
 *   -> 201 the order (OrderFeedBean JSON; its order_number is the {uid} of the order paths). It
 *   queues a push message for every push client id registered through POST /register/.
 * - GET /push/messages/?client_id=<cid>   (polled by the push stand-in, stubs/com/igexin) fetch and
 *   remove the messages queued for one push client id, oldest first; an id with none (or not
 *   registered) gets [] -> 200 [{"taskid":"task-1","messageid":"msg-1","payload":"<text>"}]
 *   payload is the pass-through text for GTTransmitMessage.payload (its UTF-8 bytes), e.g.
 *   {"type":"order","updated_at":"2026-12-15T16:10:00.000","changed_status":{"new_tab_status":
 *   "wf_business_accept","order_number":"202612150001"},"notification_info":{"push_title":"新订单",
 *   "push_text":"...","voice":{"content":"...","repeat":"1"}}}   (notification_info may be absent)
 * - POST /stand-in/orders/{order_number}/courier/   the courier's side of a third-party delivery:
 *   each call moves wf_deliverman_accept -> wf_collect -> delivering -> delivered (body optional:
 *   dm_name, dm_phone, distance_to_business, distance_to_customer) and queues a push. With
 *   {"cancel": true} the courier gives the order up instead (from wf_deliverman_accept or wf_collect):
 *   back to wf_deliver, pushed as a delivery exception (notification "配送异常" with a voice).
 * - GET /stand-in/pins/{phone}/   the SMS a PIN request sends: {"pin":"1234"}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {

    private static final String ILLEGAL_STATUS = "不能改变order状态，处于非法的order状态";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final List<String> WF_DELIVER_ALL =
            Arrays.asList("wf_deliver", "wf_self_deliver", "wf_deliverman_accept", "wf_collect");
    private static final List<String> OPEN_STATUSES = Arrays.asList("wf_business_accept", "wf_deliver",
            "wf_self_deliver", "wf_deliverman_accept", "wf_collect", "delivering");
    /** Merchant status changes: current status, requested status, new status, timestamp it sets. */
    private static final String[][] TRANSITIONS = {
            {"wf_business_accept", "business_accepted", "wf_deliver", "accepted_at"},
            {"wf_self_deliver", "delivering", "delivering", "collected_at"},
            {"delivering", "delivered", "delivered", "delivered_at"},
    };
    private static final Map<String, Period> INTERVALS = new HashMap<>();
    static {
        INTERVALS.put("day", Period.ofDays(1));
        INTERVALS.put("week", Period.ofWeeks(1));
        INTERVALS.put("month", Period.ofMonths(1));
        INTERVALS.put("quarter", Period.ofMonths(3));
        INTERVALS.put("year", Period.ofYears(1));
    }
    private static final int PIN_COUNTDOWN_SECONDS = 60;
    private static final int PIN_VALID_SECONDS = 300;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;
    private final String baseUrl;
    private final Path dataDir;
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, JsonObject> managers = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> businesses = new LinkedHashMap<>();
    private final Map<String, JsonObject> menus = new LinkedHashMap<>();
    private final Map<String, JsonObject> dishGroups = new LinkedHashMap<>();
    private final Map<String, JsonObject> dishes = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, Long> pinIssuedAt = new HashMap<>();
    private final Map<String, List<JsonObject>> pushQueues = new LinkedHashMap<>();
    private final Map<String, Reply> images = new HashMap<>();
    private JsonObject apk = new JsonObject();
    private long lastMillis;
    private int sequence;

    // ---------------------------------------------------------------- start, stop

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Stand-in server listening on " + server.getBaseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed file (null = the default one). */
    public static StandInServer start(int port, String seedPath) throws IOException {
        return new StandInServer(port, seedPath == null ? defaultSeed() : Paths.get(seedPath));
    }

    private static Path defaultSeed() {
        for (String candidate : new String[]{"stubs/server/seed.json", "../stubs/server/seed.json"}) {
            if (Files.exists(Paths.get(candidate))) return Paths.get(candidate);
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    private StandInServer(int port, Path seed) throws IOException {
        dataDir = seed.toAbsolutePath().getParent();
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))
                .getAsJsonObject();
        load(root);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The root URL, ending in '/'; both the app's base URLs point here. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        String manager = "/takeaway/managers/{m}";
        String business = manager + "/businesses/{b}";
        String group = manager + "/business_groups/{bg}";
        String dishGroup = business + "/menus/{menu}/dish_groups/{uid}/";
        String order = business + "/orders/{uid}";
        // web API (NetworkConfig.webUrl)
        route("POST", "/hunger_api/login/manager_login_by_password/", 'P', c -> login(c, true));
        route("POST", "/hunger_api/login/manager_login_by_pin/", 'P', c -> login(c, false));
        route("GET", "/api/v3/app_managers/{phone}/authorised_app_pin/", 'H', this::issuePin);
        route("POST", "/hunger_api/logout/", 'B', this::logout);
        route("POST", "/api/v2/auths/manager_reset_password/", 'P', this::resetPassword);
        route("GET", "/api/v2/managers/{m}/business_groups/", 'B', this::businessGroups);
        route("GET", "/api/v2/managers/{m}/business_groups/{bg}/businesses/", 'B', this::groupBusinesses);
        route("POST", "/api/v2/managers/{m}/set_access_status/", 'B', this::setAccessStatus);
        route("POST", "/hunger_api/business_access/", 'B', this::businessAccess);
        route("GET", "/api/v2/ping_test/{pk}/", 'P',
                c -> object("pk", c.path.get("pk"), "server_time", stamp(System.currentTimeMillis())));
        // push registration, probe, downloads
        route("POST", "/register/", 'P', this::registerPush);
        route("GET", "/probe/", 'P', c -> message("OK"));
        route("GET", "/", 'P', c -> message("OK"));
        route("GET", "/font/{name}", 'P', this::font);
        route("GET", "/files/update.apk", 'P', c -> apkFile());
        // waimai API (NetworkConfig.waimaiUrl)
        route("GET", business + "/", 'B', c -> renderBusiness(business(c)));
        route("PATCH", business + "/", 'B', this::patchBusiness);
        route("GET", group + "/", 'B', c -> renderConfig(group(c)));
        route("PATCH", group + "/", 'B', this::patchGroupConfig);
        route("POST", group + "/prepay_settings/", 'B', this::prepaySettings);
        route("PATCH", group + "/points_usages/", 'B', this::pointsUsages);
        route("PATCH", business + "/huipay_configs/", 'B', this::huipayConfigs);
        route("GET", business + "/menus/", 'B', this::menuList);
        route("POST", business + "/menus/{menu}/dish_groups/", 'B', this::createDishGroup);
        route("GET", dishGroup, 'B', c -> renderDishGroup(dishGroup(c)));
        route("PUT", dishGroup, 'B', this::updateDishGroup);
        route("DELETE", dishGroup, 'B', this::deleteDishGroup);
        route("GET", business + "/dishes/", 'B', this::dishList);
        route("GET", business + "/dishes/{uid}/", 'B', this::dish);
        route("PATCH", business + "/dishes/{uid}/", 'B', this::patchDish);
        route("POST", "/takeaway/anonymous/images/", 'B', this::uploadImage);
        route("GET", "/takeaway/anonymous/images/{name}", 'P', this::image);
        for (String scope : new String[]{business, group}) {
            route("GET", scope + "/orders/process/", 'B', c -> orderList(c, true));
            route("GET", scope + "/orders/", 'B', c -> orderList(c, false));
            route("GET", scope + "/orders/{uid}/deliverman/", 'B', this::deliverMan);
            route("GET", scope + "/order_stats/", 'B', this::orderStats);
            route("GET", scope + "/order_sale/", 'B', this::orderSale);
        }
        route("DELETE", order + "/", 'B', c -> close(order(c), now()));
        route("PUT", order + "/status/", 'B', c -> renderOrder(move(order(c), require(c.body, "status"), now())));
        route("PUT", order + "/delivery/", 'B', this::delivery);
        route("GET", order + "/tip/", 'B', c -> tipInfo(order(c)));
        route("PUT", order + "/tip/", 'B', this::setTip);
        route("GET", manager + "/devices/apk/", 'B', c -> apkInfo());
        // the stand-in's own endpoints
        route("POST", "/stand-in/orders/", 'P', c -> new Reply(201, renderOrder(place(c.body, now(), true)), null));
        route("POST", "/stand-in/orders/{uid}/courier/", 'P', c -> renderOrder(courier(order(c), c.body, now(), true)));
        route("GET", "/push/messages/", 'P', this::pushMessages);
        route("GET", "/stand-in/pins/{phone}/", 'P', c -> {
            String pin = pins.get(c.path.get("phone"));
            if (pin == null) throw new ApiError(404, "没有发送过验证码");
            return object("pin", pin);
        });
    }

    private void route(String method, String template, char auth, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        String pattern = regex.toString();
        if (pattern.length() > 1 && pattern.endsWith("/")) pattern = pattern.substring(0, pattern.length() - 1) + "/?";
        routes.add(new Route(method, Pattern.compile(pattern), names, auth, handler));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object result;
            synchronized (this) {
                result = dispatch(exchange);
            }
            if (result instanceof Reply) {
                code = ((Reply) result).code;
                type = ((Reply) result).type != null ? ((Reply) result).type : type;
                result = ((Reply) result).body;
            }
            out = result instanceof byte[] ? (byte[]) result : gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            code = e.code;
            out = gson.toJson(message(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            code = 500;
            out = gson.toJson(message(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            Call c = new Call();
            for (int i = 0; i < route.names.size(); i++) c.path.put(route.names.get(i), m.group(i + 1));
            parseQuery(exchange.getRequestURI().getRawQuery(), c.query);
            byte[] raw = readAll(exchange.getRequestBody());
            if (raw.length > 0) {
                try {
                    c.body = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求体不是 JSON 对象");
                }
            }
            authorize(route.auth, c, exchange.getRequestHeaders());
            return route.handler.handle(c);
        }
        throw new ApiError(404, "no such endpoint: " + method + " " + path);
    }

    private void authorize(char auth, Call c, Headers headers) {
        String authorization = headers.getFirst("Authorization");
        if (auth == 'B') {
            String token = authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring(7).trim() : null;
            c.phone = token == null ? null : tokens.get(token);
            if (c.phone == null) throw new ApiError(401, "登录已过期，请重新登录");
            c.token = token;
            String manager = c.path.get("m");
            if (manager != null && !manager.equals(c.phone)) throw new ApiError(403, "无权访问该管理员的数据");
        } else if (auth == 'H') {
            // Only the start of the header is compared, so the ts, nonce and mac fields of a Hawk
            // header are neither required nor verified here, unlike a Hawk server, which rejects a
            // request whose MAC does not match its method, URI and timestamp.
            if (authorization == null || !authorization.startsWith("Hawk id=\"" + c.path.get("phone") + "\"")) {
                throw new ApiError(401, "Hawk 认证失败");
            }
        }
    }

    private static void parseQuery(String rawQuery, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (rawQuery == null || rawQuery.isEmpty()) return;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject root) {
        for (JsonElement e : array(root, "managers")) {
            JsonObject manager = e.getAsJsonObject();
            JsonArray groupUids = array(manager, "business_groups");
            if (!manager.has("active_uid") && groupUids.size() > 0) manager.add("active_uid", groupUids.get(0));
            managers.put(require(manager, "phone"), manager);
        }
        for (JsonElement e : array(root, "business_groups")) groups.put(require(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        for (JsonElement e : array(root, "businesses")) businesses.put(require(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        for (JsonElement e : array(root, "dishes")) dishes.put(require(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        for (JsonElement e : array(root, "menus")) {
            JsonObject menu = e.getAsJsonObject();
            menus.put(require(menu, "uid"), menu);
            JsonElement groupList = menu.remove("dish_groups");
            for (JsonElement g : groupList == null ? new JsonArray() : groupList.getAsJsonArray()) {
                JsonObject dishGroup = g.getAsJsonObject();
                dishGroup.addProperty("menu_uid", str(menu, "uid"));
                JsonElement uids = dishGroup.remove("dishes");
                dishGroup.add("dish_uids", uids == null ? new JsonArray() : uids);
                dishGroups.put(require(dishGroup, "uid"), dishGroup);
                for (JsonElement uid : array(dishGroup, "dish_uids")) {
                    dishes.get(uid.getAsString()).addProperty("dish_group_uid", str(dishGroup, "uid"));
                }
            }
        }
        if (root.has("apk")) apk = root.getAsJsonObject("apk");
        // Seed orders are placed through the same code as new ones, minutes_ago before now, oldest
        // first (so daily numbers ascend); their steps follow at most 5 minutes apart.
        List<JsonObject> seedOrders = new ArrayList<>();
        for (JsonElement e : array(root, "orders")) seedOrders.add(e.getAsJsonObject());
        seedOrders.sort((a, b) -> Double.compare(number(b, "minutes_ago"), number(a, "minutes_ago")));
        long now = System.currentTimeMillis();
        for (JsonObject seedOrder : seedOrders) {
            long at = now - (long) (number(seedOrder, "minutes_ago") * 60000);
            JsonObject order = place(seedOrder, at, false);
            order.addProperty("is_first_print", false);
            JsonArray steps = array(seedOrder, "steps");
            long gap = Math.min(300000, (now - at) / (steps.size() + 1));
            for (JsonElement step : steps) {
                at += gap;
                String name = step.getAsString();
                if (name.equals("self") || name.equals("dada")) assignDelivery(order, name, at);
                else if (name.equals("courier")) courier(order, new JsonObject(), at, false);
                else if (name.equals("close")) close(order, at);
                else move(order, name, at);
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Call c, boolean byPassword) {
        String phone = require(c.body, "phone");
        JsonObject manager = managers.get(phone);
        if (byPassword) {
            if (manager == null || !str(manager, "password").equals(str(c.body, "password"))) {
                throw new ApiError(400, "手机号或密码错误");
            }
        } else {
            checkPin(phone, str(c.body, "pin"));
            if (manager == null) throw new ApiError(400, "该手机号不是管理员");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JsonArray groupList = new JsonArray();
        for (JsonElement uid : array(manager, "business_groups")) groupList.add(groupInfo(groups.get(uid.getAsString())));
        JsonArray businessList = new JsonArray();
        for (JsonElement uid : array(manager, "businesses")) businessList.add(renderBusiness(businesses.get(uid.getAsString())));
        JsonObject info = object("bg_count", groupList.size(), "id", phone,
                "init_password", bool(manager, "init_password"),
                "key", UUID.randomUUID().toString().replace("-", ""), "token", token);
        info.add("business_groups", groupList);
        info.add("businesses", businessList);
        return info;
    }

    private Object issuePin(Call c) {
        String phone = c.path.get("phone");
        if (!managers.containsKey(phone)) throw new ApiError(400, "该手机号不是管理员");
        long now = System.currentTimeMillis();
        Long issued = pinIssuedAt.get(phone);
        long left = issued == null ? 0 : PIN_COUNTDOWN_SECONDS - (now - issued) / 1000;
        if (left <= 0) {
            String pin = String.format("%04d", random.nextInt(10000));
            pins.put(phone, pin);
            pinIssuedAt.put(phone, now);
            left = PIN_COUNTDOWN_SECONDS;
            System.out.println("[stand-in SMS] PIN for " + phone + ": " + pin);
        }
        return object("time", left);
    }

    private void checkPin(String phone, String pin) {
        Long issued = pinIssuedAt.get(phone);
        if (pin == null || issued == null || !pin.equals(pins.get(phone))
                || System.currentTimeMillis() - issued > PIN_VALID_SECONDS * 1000L) {
            throw new ApiError(400, "验证码错误或已过期");
        }
    }

    private Object resetPassword(Call c) {
        String phone = require(c.body, "phone");
        checkPin(phone, str(c.body, "pin"));
        String password = require(c.body, "password");
        if (password.length() < 6 || password.length() > 16) throw new ApiError(400, "密码长度应为6-16位");
        JsonObject manager = managers.get(phone);
        if (manager == null) throw new ApiError(400, "该手机号不是管理员");
        manager.addProperty("password", password);
        manager.addProperty("init_password", false);
        pins.remove(phone);
        return message("OK");
    }

    private Object logout(Call c) {
        tokens.remove(c.token);
        String clientId = str(c.body, "push_client_id");
        if (clientId != null) pushQueues.remove(clientId);
        return message("OK");
    }

    private Object businessGroups(Call c) {
        JsonObject manager = managers.get(c.phone);
        JsonArray list = new JsonArray();
        for (JsonElement uid : array(manager, "business_groups")) list.add(groupInfo(groups.get(uid.getAsString())));
        JsonObject result = object("active_uid", str(manager, "active_uid"));
        result.add("bg_list", list);
        return result;
    }

    private Object groupBusinesses(Call c) {
        JsonObject group = group(c);
        JsonArray list = new JsonArray();
        for (JsonObject business : businesses.values()) {
            if (str(group, "uid").equals(str(business, "business_group_uid"))) list.add(renderBusiness(business));
        }
        return list;
    }

    private Object setAccessStatus(Call c) {
        String uid = require(c.body, "bg_uid");
        JsonObject manager = managers.get(c.phone);
        if (!contains(array(manager, "business_groups"), uid)) throw new ApiError(400, "无权访问该门店组");
        manager.addProperty("active_uid", uid);
        return object("active_uid", uid);
    }

    /** A device registering for a business or group gets its pushes from now on. */
    private Object businessAccess(Call c) {
        pushQueues.putIfAbsent(require(c.body, "push_client_id"), new ArrayList<>());
        return message("OK");
    }

    // ---------------------------------------------------------------- businesses and groups

    private JsonObject group(Call c) {
        JsonObject group = groups.get(c.path.get("bg"));
        if (group == null) throw new ApiError(404, "门店组不存在");
        if (!contains(array(managers.get(c.phone), "business_groups"), str(group, "uid"))) {
            throw new ApiError(403, "无权访问该门店组");
        }
        return group;
    }

    private JsonObject business(Call c) {
        JsonObject business = businesses.get(c.path.get("b"));
        if (business == null) throw new ApiError(404, "门店不存在");
        JsonObject manager = managers.get(c.phone);
        if (!contains(array(manager, "businesses"), str(business, "uid"))
                && !contains(array(manager, "business_groups"), str(business, "business_group_uid"))) {
            throw new ApiError(403, "无权访问该门店");
        }
        return business;
    }

    private JsonObject configOf(JsonObject business) {
        return groups.get(str(business, "business_group_uid")).getAsJsonObject("config");
    }

    private JsonObject groupInfo(JsonObject group) {
        return object("name", str(group, "name"), "pic", str(group, "pic"), "uid", str(group, "uid"));
    }

    private JsonObject renderConfig(JsonObject group) {
        JsonObject config = group.getAsJsonObject("config").deepCopy();
        config.addProperty("uid", str(group, "uid"));
        return config;
    }

    /** The group's takeaway switch and trade usages show through on each of its businesses. */
    private JsonObject renderBusiness(JsonObject business) {
        JsonObject result = business.deepCopy();
        JsonObject config = configOf(business);
        result.add("bg_enable_takeaway", config.get("enable_takeaway"));
        for (String key : new String[]{"prepay_trade_usages", "points_add_trade_usages", "points_exchange_trade_usages"}) {
            result.add(key, config.get(key));
        }
        int inGroup = 0;
        for (JsonObject other : businesses.values()) {
            if (str(business, "business_group_uid").equals(str(other, "business_group_uid"))) inGroup++;
        }
        result.addProperty("is_single_business", inGroup == 1);
        return result;
    }

    private Object patchBusiness(Call c) {
        JsonObject business = business(c);
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            switch (key) {
                case "business_hours":
                    value.getAsJsonObject().addProperty("business_time_cn", businessTimeText(value.getAsJsonObject()));
                    business.add(key, value);
                    break;
                case "phone":
                    business.add(key, value);
                    break;
                case "enable_takeaway":
                case "enable_auto_accept":
                case "enable_autonomy":
                    business.addProperty(key, value.getAsBoolean());
                    break;
                case "bg_enable_takeaway":
                    configOf(business).addProperty("enable_takeaway", value.getAsBoolean());
                    break;
                case "print_times":
                    if (value.getAsInt() < 1) throw new ApiError(400, "打印份数至少为1");
                    business.addProperty(key, value.getAsInt());
                    break;
                case "delivery_configs":
                    mergeDeliveryConfigs(business.getAsJsonObject(key), value.getAsJsonObject());
                    break;
                case "ring_configs":
                    for (Map.Entry<String, JsonElement> ring : value.getAsJsonObject().entrySet()) {
                        if (!Arrays.asList("one", "three", "loop").contains(ring.getValue().getAsString())) {
                            throw new ApiError(400, "提醒方式只能是 one、three 或 loop");
                        }
                        business.getAsJsonObject(key).add(ring.getKey(), ring.getValue());
                    }
                    break;
                default:
                    throw new ApiError(400, "不能修改字段 " + key);
            }
        }
        business.addProperty("updated_at", stamp(now()));
        return renderBusiness(business);
    }

    /** Prices and distance arrive as "%.2f" strings; they are kept as numbers. */
    private static void mergeDeliveryConfigs(JsonObject into, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (Arrays.asList("base_price", "delivery_price", "delivery_distance").contains(e.getKey())) {
                double value = e.getValue().getAsDouble();
                if (value < 0) throw new ApiError(400, "数值不能为负");
                into.addProperty(e.getKey(), value);
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    private Object patchGroupConfig(Call c) {
        JsonObject group = group(c);
        JsonObject config = group.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            if (!e.getKey().equals("enable_takeaway") && !e.getKey().equals("enable_autonomy")) {
                throw new ApiError(400, "不能修改字段 " + e.getKey());
            }
            config.addProperty(e.getKey(), e.getValue().getAsBoolean());
        }
        config.addProperty("updated_at", stamp(now()));
        return renderConfig(group);
    }

    private Object prepaySettings(Call c) {
        JsonObject config = group(c).getAsJsonObject("config");
        if (!c.body.has("prepay_trade_usages")) throw new ApiError(400, "缺少参数 prepay_trade_usages");
        config.add("prepay_trade_usages", c.body.getAsJsonArray("prepay_trade_usages"));
        config.addProperty("updated_at", stamp(now()));
        return message("OK");
    }

    private Object pointsUsages(Call c) {
        JsonObject config = group(c).getAsJsonObject("config");
        boolean changed = false;
        for (String key : new String[]{"points_exchange_trade_usages", "points_add_trade_usages"}) {
            if (c.body.has(key)) {
                config.add(key, c.body.getAsJsonArray(key));
                changed = true;
            }
        }
        if (!changed) throw new ApiError(400, "缺少积分设置");
        config.addProperty("updated_at", stamp(now()));
        return message("OK");
    }

    /** As a backend words saved hours: "每天 09:00-22:00" when open all week, else the open days, "周一、周二 09:00-22:00"; periods joined by ",". */
    private static String businessTimeText(JsonObject hours) {
        String[] keys = {"has_monday", "has_tuesday", "has_wednesday", "has_thursday", "has_friday", "has_saturday", "has_sunday"};
        List<String> days = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) if (bool(hours, keys[i])) days.add("周" + "一二三四五六日".charAt(i));
        List<String> periods = new ArrayList<>();
        for (JsonElement period : array(hours, "period_times")) periods.add(periodText(period.getAsJsonObject()));
        return (days.size() == keys.length ? "每天" : String.join("、", days)) + " " + String.join(",", periods);
    }

    private static String periodText(JsonObject period) {
        return String.format("%02d:%02d-%02d:%02d", (int) number(period, "start_hour"), (int) number(period, "start_minute"),
                (int) number(period, "end_hour"), (int) number(period, "end_minute"));
    }

    /** 30.0 as "30", 12.5 as "12.5". */
    private static String amountText(double amount) {
        return java.math.BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    /** pay_buff: {update_or_create: [BusinessPayBuffBean] (uid "" = new), delete: [uid]}. */
    private Object huipayConfigs(Call c) {
        JsonObject business = business(c);
        JsonObject payBuff = c.body.getAsJsonObject("pay_buff");
        if (payBuff == null) throw new ApiError(400, "缺少参数 pay_buff");
        JsonArray buffs = business.getAsJsonArray("pay_buffs");
        for (JsonElement uid : array(payBuff, "delete")) {
            for (int i = buffs.size() - 1; i >= 0; i--) {
                if (uid.getAsString().equals(str(buffs.get(i).getAsJsonObject(), "uid"))) buffs.remove(i);
            }
        }
        for (JsonElement e : array(payBuff, "update_or_create")) {
            JsonObject buff = e.getAsJsonObject().deepCopy();
            if (number(buff, "deduct_amount") <= 0 || number(buff, "deduct_amount") > number(buff, "amount")) {
                throw new ApiError(400, "减免金额须大于0且不超过满足金额");
            }
            String uid = str(buff, "uid");
            if (uid == null || uid.isEmpty()) buff.addProperty("uid", uid = "pb-" + (++sequence));
            buff.addProperty("business_uid", str(business, "uid"));
            buff.addProperty("business_group_uid", str(business, "business_group_uid"));
            JsonObject period = buff.getAsJsonObject("buff_time_period");
            if (period != null) buff.addProperty("valid_time_cn", periodText(period));
            buff.addProperty("promotion_text", "满" + amountText(number(buff, "amount")) + "减" + amountText(number(buff, "deduct_amount")));
            if (!buff.has("unavailable_reason")) buff.addProperty("unavailable_reason", "");
            int index = -1;
            for (int i = 0; i < buffs.size(); i++) if (uid.equals(str(buffs.get(i).getAsJsonObject(), "uid"))) index = i;
            if (index >= 0) buffs.set(index, buff);
            else buffs.add(buff);
        }
        business.addProperty("updated_at", stamp(now()));
        JsonObject result = new JsonObject();
        result.add("pay_buffs", buffs);
        return result;
    }

    // ---------------------------------------------------------------- menu

    private JsonObject menu(Call c) {
        JsonObject business = business(c);
        JsonObject menu = menus.get(c.path.get("menu"));
        if (menu == null || !str(business, "uid").equals(str(menu, "business_uid"))) throw new ApiError(404, "菜单不存在");
        return menu;
    }

    private JsonObject dishGroup(Call c) {
        JsonObject menu = menu(c);
        JsonObject group = dishGroups.get(c.path.get("uid"));
        if (group == null || !str(menu, "uid").equals(str(group, "menu_uid"))) throw new ApiError(404, "分组不存在");
        return group;
    }

    private JsonObject dishOf(JsonObject business, String uid) {
        JsonObject dish = uid == null ? null : dishes.get(uid);
        if (dish == null || !str(business, "uid").equals(str(dish, "business_uid"))) throw new ApiError(404, "菜品不存在");
        return dish;
    }

    private Object menuList(Call c) {
        JsonObject business = business(c);
        JsonArray data = new JsonArray();
        for (JsonObject menu : menus.values()) {
            if (!str(business, "uid").equals(str(menu, "business_uid"))) continue;
            List<JsonObject> groupList = groupsOf(str(menu, "uid"));
            JsonArray rendered = new JsonArray();
            for (JsonObject group : groupList) rendered.add(renderDishGroup(group));
            JsonObject result = object("uid", str(menu, "uid"), "name", str(menu, "name"));
            result.add("dish_groups", rendered);
            data.add(result);
        }
        return list(data);
    }

    private List<JsonObject> groupsOf(String menuUid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject group : dishGroups.values()) if (menuUid.equals(str(group, "menu_uid"))) result.add(group);
        result.sort((a, b) -> Double.compare(number(a, "sequence"), number(b, "sequence")));
        return result;
    }

    private JsonObject renderDishGroup(JsonObject group) {
        JsonArray list = new JsonArray();
        for (JsonElement uid : array(group, "dish_uids")) {
            JsonObject dish = dishes.get(uid.getAsString());
            if (dish != null && !"deleted".equals(str(dish, "status"))) list.add(dish);
        }
        JsonObject result = object("uid", str(group, "uid"), "name", str(group, "name"), "sequence", (int) number(group, "sequence"));
        result.add("dishes", list);
        return result;
    }

    private void checkGroupName(JsonObject menu, String name, JsonObject self) {
        if (name.trim().isEmpty()) throw new ApiError(400, "分组名称不能为空");
        for (JsonObject group : groupsOf(str(menu, "uid"))) {
            if (group != self && name.equals(str(group, "name"))) throw new ApiError(400, "分组名称已存在");
        }
    }

    private Object createDishGroup(Call c) {
        JsonObject menu = menu(c);
        String name = require(c.body, "name");
        checkGroupName(menu, name, null);
        int sequence = 0;
        for (JsonObject group : groupsOf(str(menu, "uid"))) sequence = Math.max(sequence, (int) number(group, "sequence"));
        JsonObject group = object("uid", "dg-" + (++this.sequence), "name", name, "sequence", sequence + 1,
                "menu_uid", str(menu, "uid"));
        group.add("dish_uids", new JsonArray());
        dishGroups.put(str(group, "uid"), group);
        return renderDishGroup(group);
    }

    /** name renames; dishes is the group's whole ordered list of dish uids. */
    private Object updateDishGroup(Call c) {
        JsonObject group = dishGroup(c);
        if (c.body.has("name")) {
            checkGroupName(menu(c), require(c.body, "name"), group);
            group.addProperty("name", require(c.body, "name"));
        }
        if (c.body.has("dishes")) {
            JsonObject business = business(c);
            JsonArray uids = c.body.getAsJsonArray("dishes");
            for (JsonElement uid : uids) dishOf(business, uid.getAsString());
            for (JsonElement old : array(group, "dish_uids")) {
                if (!contains(uids, old.getAsString())) dishes.get(old.getAsString()).remove("dish_group_uid");
            }
            for (JsonElement uid : uids) moveDish(dishes.get(uid.getAsString()), group);
            group.add("dish_uids", uids);
        }
        return renderDishGroup(group);
    }

    private Object deleteDishGroup(Call c) {
        JsonObject group = dishGroup(c);
        dishGroups.remove(str(group, "uid"));
        for (JsonObject dish : dishes.values()) {
            if (str(group, "uid").equals(str(dish, "dish_group_uid"))) dish.remove("dish_group_uid");
        }
        return object("Deleted", "OK");
    }

    /** A dish is in one group at most: it leaves the others (and joins the end of group, if given). */
    private void moveDish(JsonObject dish, JsonObject group) {
        for (JsonObject other : dishGroups.values()) {
            if (other != group) removeValue(array(other, "dish_uids"), str(dish, "uid"));
        }
        if (group != null && !contains(array(group, "dish_uids"), str(dish, "uid"))) array(group, "dish_uids").add(str(dish, "uid"));
        if (group != null) dish.addProperty("dish_group_uid", str(group, "uid"));
    }

    /** Filters: name (part of the name), scenarios, status (default: all but deleted), categories. */
    private Object dishList(Call c) {
        JsonObject business = business(c);
        String name = c.first("name");
        List<String> scenarios = c.all("scenarios");
        List<String> status = c.all("status");
        List<String> categories = c.all("categories");
        JsonArray data = new JsonArray();
        for (JsonObject dish : dishes.values()) {
            if (!str(business, "uid").equals(str(dish, "business_uid"))) continue;
            if (status.isEmpty() ? "deleted".equals(str(dish, "status")) : !status.contains(str(dish, "status"))) continue;
            if (name != null && !name.isEmpty() && !str(dish, "name").contains(name)) continue;
            if (!categories.isEmpty() && !categories.contains(str(dish, "category"))) continue;
            if (!scenarios.isEmpty()) {
                boolean any = false;
                for (JsonElement scenario : array(dish, "scenarios")) any |= scenarios.contains(scenario.getAsString());
                if (!any) continue;
            }
            data.add(dish);
        }
        return list(data);
    }

    private Object dish(Call c) {
        return dishOf(business(c), c.path.get("uid"));
    }

    private Object patchDish(Call c) {
        JsonObject business = business(c);
        JsonObject dish = dishOf(business, c.path.get("uid"));
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            String key = e.getKey();
            switch (key) {
                case "status":
                    if (!Arrays.asList("in_stock", "out_of_stock", "deleted").contains(e.getValue().getAsString())) {
                        throw new ApiError(400, "菜品状态不合法");
                    }
                    dish.add(key, e.getValue());
                    break;
                case "description":
                case "image":
                case "properties":
                    dish.add(key, e.getValue());
                    break;
                case "skus":
                    JsonArray skus = e.getValue().getAsJsonArray();
                    double lowest = Double.MAX_VALUE;
                    for (JsonElement s : skus) {
                        JsonObject sku = s.getAsJsonObject();
                        if (number(sku, "unit_price") < 0) throw new ApiError(400, "价格不能为负");
                        if (str(sku, "uid") == null || str(sku, "uid").isEmpty()) sku.addProperty("uid", "sku-" + (++sequence));
                        lowest = Math.min(lowest, number(sku, "unit_price"));
                    }
                    dish.add(key, skus);
                    if (skus.size() > 0) {
                        dish.addProperty("price", lowest);
                        dish.addProperty("display_price", String.format("¥%.2f", lowest));
                    }
                    break;
                case "dish_group_uid":
                    String target = e.getValue().getAsString();
                    JsonObject group = dishGroups.get(target);
                    JsonObject menu = group == null ? null : menus.get(str(group, "menu_uid"));
                    if (menu == null || !str(business, "uid").equals(str(menu, "business_uid"))) throw new ApiError(400, "分组不存在");
                    moveDish(dish, group);
                    break;
                default:
                    throw new ApiError(400, "不能修改字段 " + key);
            }
        }
        return dish;
    }

    /** image_str "data:image/jpeg;base64,..." is kept and served back at the returned URL. */
    private Object uploadImage(Call c) {
        String data = require(c.body, "image_str");
        String type = "image/jpeg";
        if (data.startsWith("data:") && data.contains(",")) {
            type = data.substring(5, data.indexOf(';') > 0 ? data.indexOf(';') : data.indexOf(','));
            data = data.substring(data.indexOf(',') + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "图片不是 base64");
        }
        if (bytes.length == 0) throw new ApiError(400, "图片为空");
        String name = str(c.body, "image_category") + "-" + (++sequence) + (type.endsWith("png") ? ".png" : ".jpg");
        images.put(name, new Reply(200, bytes, type));
        return object("image_url", baseUrl + "takeaway/anonymous/images/" + name);
    }

    private Object image(Call c) {
        Reply image = images.get(c.path.get("name"));
        if (image == null) throw new ApiError(404, "图片不存在");
        return image;
    }

    // ---------------------------------------------------------------- orders

    /** The business uids a business or a group path covers. */
    private Set<String> scope(Call c) {
        if (c.path.containsKey("b")) return Collections.singleton(str(business(c), "uid"));
        Set<String> result = new HashSet<>();
        String groupUid = str(group(c), "uid");
        for (JsonObject business : businesses.values()) {
            if (groupUid.equals(str(business, "business_group_uid"))) result.add(str(business, "uid"));
        }
        return result;
    }

    /** The order of the path, in the path's business or group (any, for the stand-in's own calls). */
    private JsonObject order(Call c) {
        JsonObject order = orders.get(c.path.get("uid"));
        if (order == null || c.path.containsKey("m") && !scope(c).contains(str(order, "business_uid"))) {
            throw new ApiError(404, "订单不存在");
        }
        return order;
    }

    private JsonObject renderOrder(JsonObject order) {
        JsonObject result = order.deepCopy();
        result.getAsJsonObject("huipay_transaction").add("business", renderBusiness(businesses.get(str(order, "business_uid"))));
        return result;
    }

    private static LocalDate dateOf(JsonObject order) {
        return LocalDate.parse(str(order, "order_at").substring(0, 10));
    }

    /**
     * process: open orders by status (wf_deliver_all = the four wf_* delivery states); otherwise
     * history (delivered/closed) between start and end. new_time/old_time keep orders updated
     * after/before that time; newest first; total_count counts all that match without the cursors.
     */
    private Object orderList(Call c, boolean process) {
        Set<String> scope = scope(c);
        Set<String> statuses = new HashSet<>();
        for (String status : c.all("status")) {
            if (status.equals("wf_deliver_all")) statuses.addAll(WF_DELIVER_ALL);
            else statuses.add(status);
        }
        if (statuses.isEmpty()) statuses.addAll(process ? OPEN_STATUSES : Arrays.asList("delivered", "closed"));
        LocalDate start = c.first("start") == null ? null : LocalDate.parse(c.first("start"));
        LocalDate end = c.first("end") == null ? null : LocalDate.parse(c.first("end"));
        String newTime = c.first("new_time");
        String oldTime = c.first("old_time");
        List<JsonObject> matched = new ArrayList<>();
        int total = 0;
        for (JsonObject order : orders.values()) {
            if (!scope.contains(str(order, "business_uid")) || !statuses.contains(str(order, "status"))) continue;
            if (start != null && dateOf(order).isBefore(start) || end != null && dateOf(order).isAfter(end)) continue;
            total++;
            String updatedAt = str(order, "updated_at");
            if (newTime != null && updatedAt.compareTo(newTime) <= 0 || oldTime != null && updatedAt.compareTo(oldTime) >= 0) continue;
            matched.add(order);
        }
        matched.sort((a, b) -> str(b, "updated_at").compareTo(str(a, "updated_at")));
        int offset = c.first("offset") == null ? 0 : Integer.parseInt(c.first("offset"));
        int limit = c.first("limit") == null ? 10 : Integer.parseInt(c.first("limit"));
        JsonArray data = new JsonArray();
        for (JsonObject order : matched.subList(Math.min(offset, matched.size()), Math.min(offset + limit, matched.size()))) {
            data.add(renderOrder(order));
            // An order prints by itself the first time a list hands it out.
            if (process) order.addProperty("is_first_print", false);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("total_count", String.valueOf(total));
        return result;
    }

    /** A customer's order: prices from the dishes' skus, the delivery fee and the best pay buff. */
    private JsonObject place(JsonObject body, long at, boolean push) {
        JsonObject business = businesses.get(require(body, "business_uid"));
        if (business == null) throw new ApiError(404, "门店不存在");
        JsonObject config = configOf(business);
        if (!bool(business, "enable_takeaway") || !bool(config, "enable_takeaway")) throw new ApiError(400, "门店未开启外卖");
        JsonObject customer = body.getAsJsonObject("customers");
        if (customer == null) throw new ApiError(400, "缺少参数 customers");
        customer = customer.deepCopy();
        for (String key : new String[]{"name", "phone", "address"}) require(customer, key);
        for (String key : new String[]{"province", "city", "district"}) if (!customer.has(key)) customer.addProperty(key, "");
        JsonArray lines = new JsonArray();
        double itemsTotal = 0;
        for (JsonElement e : array(body, "dishes")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject dish = dishOf(business, str(item, "uid"));
            if (!"in_stock".equals(str(dish, "status"))) throw new ApiError(400, "菜品已下架: " + str(dish, "name"));
            int count = (int) number(item, "number");
            if (count < 1) throw new ApiError(400, "菜品数量至少为1");
            JsonObject sku = null;
            for (JsonElement s : array(dish, "skus")) {
                if (sku == null || String.valueOf(str(s.getAsJsonObject(), "spec")).equals(str(item, "spec"))) sku = s.getAsJsonObject();
            }
            double unitPrice = sku == null ? number(dish, "price") : number(sku, "unit_price");
            double boxPrice = sku == null ? 0 : Math.max(0, number(sku, "box_price"));
            JsonObject line = object("name", str(dish, "name"), "unit_price", unitPrice, "box_price", boxPrice, "number", count);
            if (sku != null && str(sku, "spec") != null && !str(sku, "spec").isEmpty()) line.addProperty("spec", str(sku, "spec"));
            if (item.has("properties")) line.add("properties", item.get("properties"));
            lines.add(line);
            itemsTotal += (unitPrice + boxPrice) * count;
        }
        if (lines.size() == 0) throw new ApiError(400, "订单没有菜品");
        JsonObject delivery = business.getAsJsonObject("delivery_configs");
        if (itemsTotal < number(delivery, "base_price")) throw new ApiError(400, "未达到起送价");
        double fee = number(delivery, "delivery_price");
        double original = round(itemsTotal + fee);
        JsonObject buff = null;
        for (JsonElement e : array(business, "pay_buffs")) {
            JsonObject candidate = e.getAsJsonObject();
            if (number(candidate, "amount") <= itemsTotal && (buff == null || number(candidate, "deduct_amount") > number(buff, "deduct_amount"))) {
                buff = candidate;
            }
        }
        double buffAmount = buff == null ? 0 : number(buff, "deduct_amount");
        double points = number(body, "deduct_points_amount");
        double prepay = number(body, "deduct_prepay_amount");
        if (points > 0 && !contains(array(config, "points_exchange_trade_usages"), "takeaway")) throw new ApiError(400, "外卖不能使用积分");
        if (prepay > 0 && !contains(array(config, "prepay_trade_usages"), "takeaway")) throw new ApiError(400, "外卖不能使用预付卡");
        double total = round(Math.max(0, original - buffAmount - points - prepay));

        LocalDate day = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate();
        int daily = 1;
        for (JsonObject other : orders.values()) {
            if (str(business, "uid").equals(str(other, "business_uid")) && dateOf(other).equals(day)) daily++;
        }
        String number = day.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", ++sequence);
        String time = stamp(at);
        boolean autoAccept = bool(business, "enable_auto_accept");
        JsonObject order = object("order_number", number, "business_uid", str(business, "uid"),
                "status", autoAccept ? "wf_deliver" : "wf_business_accept", "daily_number", daily,
                "created_at", time, "order_at", time, "updated_at", time, "order_hour", time.substring(11, 16),
                "config_freight", fee, "delivery_price", fee, "original_price", original, "total_price", total,
                "huipay_order_number", "HP" + number, "is_first_print", true, "tip", 0);
        if (autoAccept) order.addProperty("accepted_at", time);
        if (str(body, "memo") != null) order.addProperty("memo", str(body, "memo"));
        order.add("customers", customer);
        order.add("dishes", lines);
        String name = str(customer, "name");
        JsonObject account = object("birthday", "", "first_name", name.substring(0, 1), "last_name", name.substring(1),
                "phone", str(customer, "phone"), "uid", "cu-" + str(customer, "phone"));
        JsonObject transaction = object("bonus_points", (int) total, "channel", "wechat", "created_at", time,
                "deduct_pay_buff_amount", buffAmount, "deduct_points_amount", points, "deduct_prepay_amount", prepay,
                "error_detail", "", "exchange_points", (int) Math.round(points * 100), "order_number", "HP" + number,
                "original_amount", String.format("%.2f", original),
                "pay_buff_config", buff == null ? "" : str(buff, "promotion_text"),
                "short_order_number", number.substring(number.length() - 4),
                "transaction_amount", String.format("%.2f", total), "transaction_time", time, "updated_at", time, "status", 1);
        if (buff != null) transaction.addProperty("pay_buff_type", str(buff, "buff_type"));
        transaction.add("account", account);
        order.add("huipay_transaction", transaction);
        orders.put(number, order);
        if (push) {
            // The voice rings for an order to accept; an auto-accepted one only shows its notification.
            JsonObject notification = object("push_title", "新订单", "push_text", "您有一个新的外卖订单 #" + daily);
            if (!autoAccept) notification.add("voice", object("content", "您有新的外卖订单，请及时处理", "repeat", "1"));
            queuePush(order, notification);
        }
        return order;
    }

    private JsonObject move(JsonObject order, String requested, long at) {
        for (String[] t : TRANSITIONS) {
            if (t[0].equals(str(order, "status")) && t[1].equals(requested)
                    && !(t[1].equals("delivered") && !"self".equals(str(order, "delivery_partner")))) {
                return touch(order, t[2], t[3], at);
            }
        }
        throw new ApiError(400, ILLEGAL_STATUS);
    }

    private JsonObject touch(JsonObject order, String status, String stampField, long at) {
        order.addProperty("status", status);
        order.addProperty(stampField, stamp(at));
        order.addProperty("updated_at", stamp(at));
        return order;
    }

    private Object close(JsonObject order, long at) {
        if (!OPEN_STATUSES.contains(str(order, "status"))) throw new ApiError(400, ILLEGAL_STATUS);
        touch(order, "closed", "closed_at", at);
        return message("OK");
    }

    /** self: the shop delivers (from wf_deliver or while waiting for a courier); other partners call a courier. */
    private Object delivery(Call c) {
        assignDelivery(order(c), require(c.body, "delivery_partner"), now());
        return message("OK");
    }

    private void assignDelivery(JsonObject order, String partner, long at) {
        String status = str(order, "status");
        if (partner.equals("self")) {
            if (!status.equals("wf_deliver") && !status.equals("wf_deliverman_accept")) throw new ApiError(400, ILLEGAL_STATUS);
            touch(order, "wf_self_deliver", "self_delivery_at", at);
        } else {
            if (!status.equals("wf_deliver")) throw new ApiError(400, ILLEGAL_STATUS);
            JsonObject delivery = businesses.get(str(order, "business_uid")).getAsJsonObject("delivery_configs");
            if (!bool(delivery, "bind_with_dada") || !contains(array(delivery, "delivery_partners"), partner)) {
                throw new ApiError(400, "门店未开通该配送方式");
            }
            touch(order, "wf_deliverman_accept", "delivery_at", at);
        }
        order.addProperty("delivery_partner", partner);
    }

    /** The courier's side: accepts, collects, delivers; each step pushes the new tab. */
    private JsonObject courier(JsonObject order, JsonObject body, long at, boolean push) {
        String status = str(order, "status");
        boolean cancel = bool(body, "cancel");
        if (cancel && (status.equals("wf_deliverman_accept") || status.equals("wf_collect"))) {
            touch(order, "wf_deliver", "updated_at", at); // a delivery exception: the shop delivers it another way
            order.remove("delivery_man");
            order.remove("delivery_phone");
        } else if (cancel) {
            throw new ApiError(400, ILLEGAL_STATUS);
        } else if (status.equals("wf_deliverman_accept")) {
            touch(order, "wf_collect", "dm_accepted_at", at);
            order.addProperty("delivery_man", str(body, "dm_name") != null ? str(body, "dm_name") : "骑手" + (100 + random.nextInt(900)));
            order.addProperty("delivery_phone", str(body, "dm_phone") != null ? str(body, "dm_phone") : "139" + (10000000 + random.nextInt(90000000)));
            order.addProperty("distance_to_business", str(body, "distance_to_business") != null ? str(body, "distance_to_business") : "0");
            order.addProperty("distance_to_customer", str(body, "distance_to_customer") != null ? str(body, "distance_to_customer") : "0");
        } else if (status.equals("wf_collect")) {
            touch(order, "delivering", "collected_at", at);
        } else if (status.equals("delivering") && !"self".equals(str(order, "delivery_partner"))) {
            touch(order, "delivered", "delivered_at", at);
            order.addProperty("description", "骑手已送达");
        } else {
            throw new ApiError(400, ILLEGAL_STATUS);
        }
        if (push) queuePush(order, !cancel ? null : object("push_title", "配送异常", "push_text", "骑手已取消配送 " + str(order, "order_number"),
                "voice", object("content", "配送异常请关注", "repeat", "1")));
        return order;
    }

    private Object deliverMan(Call c) {
        JsonObject order = order(c);
        if (str(order, "delivery_man") == null) throw new ApiError(400, "骑手尚未接单");
        return object("distance_to_business", str(order, "distance_to_business"),
                "distance_to_customer", str(order, "distance_to_customer"),
                "dm_name", str(order, "delivery_man"), "dm_phone", str(order, "delivery_phone"));
    }

    private JsonObject tipInfo(JsonObject order) {
        return object("tip", number(order, "tip"), "delivery_price", number(order, "delivery_price"));
    }

    /** fee_changes is the new whole tip (what was added before plus this time); it only grows. */
    private Object setTip(Call c) {
        JsonObject order = order(c);
        if (!"tip".equals(str(c.body, "fee_type"))) throw new ApiError(400, "fee_type 只能是 tip");
        if (!"wf_deliverman_accept".equals(str(order, "status"))) throw new ApiError(400, ILLEGAL_STATUS);
        double tip = round(Double.parseDouble(require(c.body, "fee_changes")));
        if (tip < number(order, "tip")) throw new ApiError(400, "小费只能增加");
        order.addProperty("tip", tip);
        order.addProperty("updated_at", stamp(now()));
        return tipInfo(order);
    }

    // ---------------------------------------------------------------- stats

    /** [orders, delivered orders, receivable (original price), received (paid)] of the days from..to. */
    private double[] totals(Set<String> scope, LocalDate from, LocalDate to) {
        double[] sums = new double[4];
        for (JsonObject order : orders.values()) {
            if (!scope.contains(str(order, "business_uid")) || dateOf(order).isBefore(from) || dateOf(order).isAfter(to)) continue;
            sums[0]++;
            if ("delivered".equals(str(order, "status"))) {
                sums[1]++;
                sums[2] += number(order, "original_price");
                sums[3] += number(order, "total_price");
            }
        }
        return sums;
    }

    private Object orderStats(Call c) {
        Set<String> scope = scope(c);
        LocalDate start = LocalDate.parse(require(c.query, "start"));
        LocalDate end = LocalDate.parse(require(c.query, "end"));
        if (end.isBefore(start)) throw new ApiError(400, "结束日期早于开始日期");
        String interval = c.first("interval_type") == null ? "day" : c.first("interval_type");
        JsonArray totalCount = new JsonArray(), dealCount = new JsonArray(), receivable = new JsonArray(), received = new JsonArray();
        for (LocalDate from = start; !from.isAfter(end); ) {
            Period step = INTERVALS.get(interval);
            if (step == null) throw new ApiError(400, "interval_type 不合法");
            LocalDate next = from.plus(step);
            LocalDate to = next.minusDays(1).isAfter(end) ? end : next.minusDays(1);
            double[] sums = totals(scope, from, to);
            totalCount.add((int) sums[0]);
            dealCount.add((int) sums[1]);
            receivable.add(round(sums[2]));
            received.add(round(sums[3]));
            from = next;
        }
        long days = ChronoUnit.DAYS.between(start, end) + 1;
        double[] now = totals(scope, start, end);
        double[] before = totals(scope, start.minusDays(days), start.minusDays(1));
        int dealIncrease = (int) (now[1] - before[1]);
        JsonObject result = object("deal_count_increase", dealIncrease,
                "receivable_amount_increase", round(now[2] - before[2]),
                "received_amount_increase", round(now[3] - before[3]),
                "sum_receivable_amount", round(now[2]), "sum_received_amount", round(now[3]),
                "total_deal_count", (int) now[1],
                "insight", String.format("共%d单，成交%d单，较前%d天%s%d单", (int) now[0], (int) now[1], days,
                        dealIncrease >= 0 ? "增加" : "减少", Math.abs(dealIncrease)));
        result.add("total_count", totalCount);
        result.add("deal_count", dealCount);
        result.add("receivable_amount", receivable);
        result.add("received_amount", received);
        return result;
    }

    /** Over the delivered orders of the days: their amount and what pay buffs, points and prepay took off. */
    private Object orderSale(Call c) {
        Set<String> scope = scope(c);
        LocalDate start = LocalDate.parse(require(c.query, "start"));
        LocalDate end = LocalDate.parse(require(c.query, "end"));
        double total = 0, buff = 0, points = 0, prepay = 0, paid = 0;
        for (JsonObject order : orders.values()) {
            if (!scope.contains(str(order, "business_uid")) || !"delivered".equals(str(order, "status"))
                    || dateOf(order).isBefore(start) || dateOf(order).isAfter(end)) continue;
            JsonObject transaction = order.getAsJsonObject("huipay_transaction");
            total += number(order, "original_price");
            paid += number(order, "total_price");
            buff += number(transaction, "deduct_pay_buff_amount");
            points += number(transaction, "deduct_points_amount");
            prepay += number(transaction, "deduct_prepay_amount");
        }
        return object("total_amount", round(total), "deduct_huipay_amount", round(buff),
                "deduct_points_amount", round(points), "deduct_prepay_amount", round(prepay), "wechat_amount", round(paid));
    }

    // ---------------------------------------------------------------- push, downloads

    private Object registerPush(Call c) {
        String clientId = str(c.body, "push_client_id") != null ? str(c.body, "push_client_id") : str(c.body, "identity");
        if (clientId == null || clientId.isEmpty()) throw new ApiError(400, "缺少 push_client_id");
        pushQueues.putIfAbsent(clientId, new ArrayList<>());
        return new JsonPrimitive("SUCCESS");
    }

    /** new_tab_status is the list the order now shows in (the wf_* delivery states: wf_deliver_all). */
    private void queuePush(JsonObject order, JsonObject notification) {
        String status = str(order, "status");
        JsonObject payload = object("type", "order", "updated_at", str(order, "updated_at"));
        payload.add("changed_status", object("new_tab_status", WF_DELIVER_ALL.contains(status) ? "wf_deliver_all" : status,
                "order_number", str(order, "order_number")));
        if (notification != null) payload.add("notification_info", notification);
        for (List<JsonObject> queue : pushQueues.values()) {
            int id = ++sequence;
            queue.add(object("taskid", "task-" + id, "messageid", "msg-" + id, "payload", gson.toJson(payload)));
        }
    }

    private Object pushMessages(Call c) {
        List<JsonObject> queue = pushQueues.get(require(c.query, "client_id"));
        JsonArray messages = new JsonArray();
        if (queue != null) {
            for (JsonObject message : queue) messages.add(message);
            queue.clear();
        }
        return messages;
    }

    private Object font(Call c) throws IOException {
        String name = c.path.get("name");
        if (!name.equals("font.TTF") && !name.equals("font_bold.TTF")) throw new ApiError(404, "字体不存在");
        return new Reply(200, Files.readAllBytes(dataDir.resolve(name)), "font/ttf");
    }

    private JsonObject apkInfo() {
        JsonObject info = apk.deepCopy();
        info.addProperty("url", baseUrl + "files/update.apk");
        return info;
    }

    /** A zip (what an APK is) holding the release it announces. */
    private Reply apkFile() throws IOException {
        // The archive holds only release.json, with no AndroidManifest.xml, classes.dex or
        // signature, so Android's package installer will not install it as it would a real APK; a
        // client can only check that a readable zip arrives.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.json"));
            zip.write(gson.toJson(apk).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, bytes.toByteArray(), "application/vnd.android.package-archive");
    }

    // ---------------------------------------------------------------- helpers

    /** Strictly increasing, so updated_at cursors never see two changes at the same time. */
    private long now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return lastMillis;
    }

    private static String stamp(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(STAMP);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private JsonObject object(Object... keysAndValues) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) result.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return result;
    }

    private JsonObject message(String text) {
        return object("message", text);
    }

    private static JsonObject list(JsonArray data) {
        JsonObject result = new JsonObject();
        result.addProperty("total_count", data.size());
        result.add("data", data);
        return result;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String require(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null || value.isEmpty()) throw new ApiError(400, "缺少参数 " + key);
        return value;
    }

    private static String require(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        if (values == null || values.isEmpty() || values.get(0).isEmpty()) throw new ApiError(400, "缺少参数 " + key);
        return values.get(0);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    private static void removeValue(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) if (array.get(i).getAsString().equals(value)) array.remove(i);
    }

    private interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final char auth;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, char auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Call {
        final Map<String, String> path = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String phone;
        String token;

        String first(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
        }

        List<String> all(String key) {
            List<String> values = query.get(key);
            return values == null ? Collections.<String>emptyList() : values;
        }
    }

    /** A JSON answer with another status than 200, or raw bytes of a type. */
    private static final class Reply {
        final int code;
        final Object body;
        final String type;

        Reply(int code, Object body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
