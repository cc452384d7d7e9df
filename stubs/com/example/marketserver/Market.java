// Stand-in for the app's market server, written for this app (com.zenlador.zenlador.commoditytraider)
// because the real server can't be had. This file answers the actions: users, clicks and live prices
// live in memory; news, events and prices come from the JSON files in the data folder, dated
// relative to the server's today.
package com.example.marketserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Market {
    // errcode values: 0 ok, 1 bad request, 2 unknown action, 3 unknown item,
    // 4 access code refused, 5 user not found, 11 live prices wanted from the user.
    private static final Set<String> USER_ACTIONS = Set.of("set_regid", "has_access_code",
            "register_access_code", "get_news", "add_news_click", "get_event", "get_exchange_data",
            "get_consumer_prices_list", "get_prices", "get_consumer_prices", "get_live_price",
            "add_live_price");
    private static final String[] LIVE_FIELDS = {"price_today", "price_next_month", "price_3_months"};
    private static final String[] HISTORY_FIELDS = {"today", "next_month", "3_months"};
    private static final DateTimeFormatter EVENT_DATE =
            DateTimeFormatter.ofPattern("d MMMM yyyy", java.util.Locale.ENGLISH);

    private final JSONArray news;
    private final JSONArray events;
    private final JSONArray exchange;
    private final JSONArray consumer;
    private final JSONObject live;

    private final Map<String, JSONObject> users = new HashMap<>();       // uid -> user
    private final Map<String, String> uidByToken = new HashMap<>();
    private final List<JSONObject> clicks = new ArrayList<>();
    // "product|date" -> uid -> {today, next month, 3 months}, NaN where not given
    private final Map<String, Map<String, double[]>> livePrices = new HashMap<>();
    private final Set<String> skipped = new HashSet<>();                 // "uid|product|date"

    Market(Path dataDir) throws IOException {
        try {
            news = read(dataDir, "news.json").getJSONArray("news");
            events = read(dataDir, "events.json").getJSONArray("events");
            exchange = read(dataDir, "exchange.json").getJSONArray("groups");
            consumer = read(dataDir, "consumer.json").getJSONArray("groups");
            live = read(dataDir, "live.json").getJSONObject("products");
        } catch (JSONException e) {
            throw new IOException("Bad data file in " + dataDir + ": " + e.getMessage(), e);
        }
    }

    private static JSONObject read(Path dir, String name) throws IOException, JSONException {
        return new JSONObject(Files.readString(dir.resolve(name)));
    }

    static JSONObject reply(int errcode, String msg, String msgType) {
        try {
            return new JSONObject().put("errcode", errcode).put("msg", msg).put("msg_type", msgType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String msg) {
        return reply(0, msg, "ok");
    }

    synchronized JSONObject handle(String action, String body) {
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (JSONException e) {
            return reply(1, "Request is not a JSON object", "err");
        }
        try {
            if (action.equals("authorise")) return authorise(req);
            if (action.equals("register")) return register(req);
            if (!USER_ACTIONS.contains(action)) return reply(2, "Unknown action: " + action, "err");
            String uid = text(req, "uid");
            if (uid == null || !users.containsKey(uid)) return reply(5, "User not found", "err");
            switch (action) {
                case "set_regid":
                    users.get(uid).put("regid", need(req, "regid"));
                    return ok("Registration id stored");
                case "has_access_code":
                    return ok("").put("has_code", false);
                case "register_access_code":
                    return reply(4, "This access code is not valid", "err");
                case "get_news": return getNews(req);
                case "add_news_click": return addNewsClick(uid, req);
                case "get_event": return getEvents();
                case "get_exchange_data": return listGroups(exchange);
                case "get_consumer_prices_list": return listGroups(consumer);
                case "get_prices": return getPrices(req);
                case "get_consumer_prices": return getConsumerPrices(req);
                case "get_live_price": return getLivePrice(uid, req);
                default: return addLivePrice(uid, req);
            }
        } catch (JSONException | DateTimeException e) {
            return reply(1, "Bad request: " + e.getMessage(), "err");
        }
    }

    // ---- users ----

    private JSONObject authorise(JSONObject req) throws JSONException {
        String uid = uidByToken.get(text(req, "id_token"));
        if (uid == null) return reply(5, "User not found, please register", "err");
        return ok("Signed in").put("uid", uid);
    }

    /** A token that is already registered keeps its uid; its fields are updated. */
    private JSONObject register(JSONObject req) throws JSONException {
        String token = need(req, "id_token");
        JSONObject user = new JSONObject().put("name", need(req, "name")).put("email", need(req, "email"));
        for (String key : new String[] {"year_of_birth", "country", "role"}) {
            user.put(key, text(req, key));
        }
        String uid = uidByToken.computeIfAbsent(token, t -> UUID.randomUUID().toString());
        users.put(uid, user);
        return ok("Registered").put("uid", uid);
    }

    // ---- news and events ----

    private JSONObject getNews(JSONObject req) throws JSONException {
        LocalDate date = date(req.getJSONArray("date"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (daysAgo(item).equals(date)) {
                items.put(new JSONObject().put("source_id", item.getString("source_id"))
                        .put("header", item.getString("header")).put("url", item.getString("url")));
            }
        }
        return ok(items.length() == 0 ? "No news for this day" : "").put("news", items);
    }

    private JSONObject addNewsClick(String uid, JSONObject req) throws JSONException {
        clicks.add(new JSONObject().put("uid", uid).put("url", need(req, "url"))
                .put("source", text(req, "source")).put("datetime", req.optJSONArray("datetime"))
                .put("news_date", req.optJSONArray("news_date")));
        return ok("Click stored");
    }

    /** Events from today on, soonest first. */
    private JSONObject getEvents() throws JSONException {
        TreeMap<String, JSONObject> sorted = new TreeMap<>();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            LocalDate date = today.plusDays(event.getInt("days_ahead"));
            if (date.isBefore(today)) continue;
            sorted.put(date + "#" + i, new JSONObject().put("header", event.getString("header"))
                    .put("descr", event.getString("descr")).put("place", event.getString("place"))
                    .put("url", event.getString("url")).put("event_date", date.format(EVENT_DATE))
                    .put("date", dateJson(date)));
        }
        return ok("").put("events", new JSONArray(sorted.values()));
    }

    // ---- exchange and consumer prices ----

    private static JSONObject listGroups(JSONArray groups) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray products = new JSONArray();
            JSONArray source = group.getJSONArray("products");
            for (int j = 0; j < source.length(); j++) {
                JSONObject p = source.getJSONObject(j);
                products.put(new JSONObject().put("id", p.getString("id"))
                        .put("name", p.getString("name")).put("currency", p.getString("currency")));
            }
            data.put(new JSONObject().put("id", group.getString("id")).put("name", group.getString("name"))
                    .put("url", group.getString("url")).put("products", products));
        }
        return ok("").put("data", data);
    }

    private static JSONObject product(JSONArray groups, String groupId, String productId) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (!group.getString("id").equals(groupId)) continue;
            JSONArray products = group.getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                if (products.getJSONObject(j).getString("id").equals(productId)) return products.getJSONObject(j);
            }
        }
        return null;
    }

    private JSONObject getPrices(JSONObject req) throws JSONException {
        JSONObject p = product(exchange, text(req, "exchangeId"), text(req, "productId"));
        if (p == null) return reply(3, "Unknown exchange or product", "err");
        JSONObject data = new JSONObject().put("prices", series(p.getJSONArray("prices"), "price"));
        return ok("").put("pricesData", data);
    }

    private JSONObject getConsumerPrices(JSONObject req) throws JSONException {
        JSONObject p = product(consumer, text(req, "groupId"), text(req, "productId"));
        if (p == null) return reply(3, "Unknown group or product", "err");
        JSONObject r = ok("");
        for (String key : new String[] {"min", "medium", "premium", "max"}) {
            r.put(key, series(p.getJSONArray("prices"), key));
        }
        return r;
    }

    /** [{"date":[y,m,d],"price":x}] from entries with days_ago and the given key, oldest first. */
    private static JSONArray series(JSONArray entries, String key) throws JSONException {
        TreeMap<LocalDate, Double> byDate = new TreeMap<>();
        for (int i = 0; i < entries.length(); i++) {
            byDate.put(daysAgo(entries.getJSONObject(i)), entries.getJSONObject(i).getDouble(key));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<LocalDate, Double> e : byDate.entrySet()) out.put(point(e.getKey(), e.getValue()));
        return out;
    }

    // ---- live prices ----

    private JSONObject getLivePrice(String uid, JSONObject req) throws JSONException {
        String product = text(req, "product");
        JSONObject info = product == null ? null : live.optJSONObject(product);
        if (info == null) return reply(3, "Unknown live product: " + product, "err");
        LocalDate today = LocalDate.now();
        String mark = uid + "|" + product + "|" + today;
        if (req.optBoolean("skip")) skipped.add(mark);
        Map<String, double[]> given = livePrices.getOrDefault(product + "|" + today, Map.of());
        TreeMap<LocalDate, double[]> history = history(info);
        double[] current = new double[3];
        for (int f = 0; f < 3; f++) current[f] = liveValue(product, history, today, f);

        JSONObject r;
        if (!given.containsKey(uid) && !skipped.contains(mark)) {
            r = reply(11, "Please give your prices for today", "err")
                    .put("unset_today", plain(current[0])).put("unset_next_month", plain(current[1]))
                    .put("unset_next_3_months", plain(current[2]));
        } else {
            TreeMap<LocalDate, Double> daily = new TreeMap<>();
            for (LocalDate day : history.keySet()) daily.put(day, liveValue(product, history, day, 0));
            for (String key : livePrices.keySet()) {
                if (key.startsWith(product + "|")) {
                    LocalDate day = LocalDate.parse(key.substring(product.length() + 1));
                    daily.put(day, liveValue(product, history, day, 0));
                }
            }
            daily.put(today, current[0]);
            JSONArray series = new JSONArray();
            for (Map.Entry<LocalDate, Double> e : daily.entrySet()) {
                if (!e.getKey().isAfter(today) && !e.getValue().isNaN()) series.put(point(e.getKey(), e.getValue()));
            }
            String warning = given.isEmpty() ? "No trader has given prices for today yet: figures are market history" : null;
            r = ok("").put("price_today", series)
                    .put("price_next_month", new JSONArray().put(point(today.plusMonths(1), current[1])))
                    .put("price_3_months", new JSONArray().put(point(today.plusMonths(3), current[2])))
                    .put("free", true).put("warning", warning == null ? JSONObject.NULL : warning);
        }
        return r.put("can_skip", !skipped.contains(mark)).put("granularity", info.getDouble("granularity"));
    }

    private JSONObject addLivePrice(String uid, JSONObject req) throws JSONException {
        String product = text(req, "product");
        if (product == null || !live.has(product)) return reply(3, "Unknown live product: " + product, "err");
        double[] prices = new double[3];
        boolean any = false;
        for (int f = 0; f < 3; f++) {
            prices[f] = Double.NaN;
            if (req.isNull(LIVE_FIELDS[f])) continue;
            prices[f] = req.getDouble(LIVE_FIELDS[f]);
            if (!(prices[f] >= 0) || prices[f] > 1e9) return reply(1, "Prices must not be negative", "err");
            any = true;
        }
        if (!any) return reply(1, "No prices given", "err");
        double[] stored = livePrices.computeIfAbsent(product + "|" + LocalDate.now(), k -> new HashMap<>())
                .computeIfAbsent(uid, k -> new double[] {Double.NaN, Double.NaN, Double.NaN});
        for (int f = 0; f < 3; f++) {
            if (!Double.isNaN(prices[f])) stored[f] = prices[f];
        }
        return ok("Thank you, your prices are stored");
    }

    private static TreeMap<LocalDate, double[]> history(JSONObject info) throws JSONException {
        TreeMap<LocalDate, double[]> history = new TreeMap<>();
        JSONArray entries = info.getJSONArray("history");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            double[] v = new double[3];
            for (int f = 0; f < 3; f++) v[f] = e.optDouble(HISTORY_FIELDS[f]);
            history.put(daysAgo(e), v);
        }
        return history;
    }

    /** Mean of what the users gave for that day, else the latest history value up to that day. */
    private double liveValue(String product, TreeMap<LocalDate, double[]> history, LocalDate day, int field) {
        double sum = 0;
        int n = 0;
        for (double[] v : livePrices.getOrDefault(product + "|" + day, Map.of()).values()) {
            if (!Double.isNaN(v[field])) {
                sum += v[field];
                n++;
            }
        }
        if (n > 0) return Math.round(sum / n * 100) / 100.0;
        Map.Entry<LocalDate, double[]> h = history.floorEntry(day);
        return h == null ? Double.NaN : h.getValue()[field];
    }

    // ---- helpers ----

    /** A string field, or null when absent or JSON null. */
    private static String text(JSONObject req, String key) {
        return req.isNull(key) ? null : req.optString(key);
    }

    private static String need(JSONObject req, String key) throws JSONException {
        String value = text(req, key);
        if (value == null || value.isEmpty()) throw new JSONException("missing " + key);
        return value;
    }

    private static String plain(double value) {
        return Double.isNaN(value) ? null : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static LocalDate daysAgo(JSONObject item) throws JSONException {
        return LocalDate.now().minusDays(item.getInt("days_ago"));
    }

    private static LocalDate date(JSONArray ymd) throws JSONException {
        if (ymd.length() != 3) throw new JSONException("date must be [year, month, day]");
        return LocalDate.of(ymd.getInt(0), ymd.getInt(1), ymd.getInt(2));
    }

    private static JSONArray dateJson(LocalDate date) {
        return new JSONArray().put(date.getYear()).put(date.getMonthValue()).put(date.getDayOfMonth());
    }

    private static JSONObject point(LocalDate date, double price) throws JSONException {
        return new JSONObject().put("date", dateJson(date)).put("price", price);
    }

    boolean hasImage(String kind, String id) {
        try {
            if (kind.equals("news")) {
                for (int i = 0; i < news.length(); i++) {
                    if (news.getJSONObject(i).getString("source_id").equals(id)) return true;
                }
                return false;
            }
            for (JSONArray groups : List.of(exchange, consumer)) {
                for (int i = 0; i < groups.length(); i++) {
                    if (groups.getJSONObject(i).getString("id").equals(id)) return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }
}
