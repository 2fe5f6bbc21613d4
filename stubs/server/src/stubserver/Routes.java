// Stand-in for the app's backend (replaced here): every endpoint the app calls on its own hosts and the
// payment gateway's order endpoint, each computing its answer from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Routes {
    static final String MAIN = "api-staging.appbackend.example";
    static final String USR = "api.userservice.example";
    static final String JUL = "stagingjuly.userservice.example";
    static final String ORD = "staging.api.example";
    static final String API = "api.example";
    static final String STG = "api-staging.example";
    static final String POLL = "dash.pollservice.example";
    static final String PORTAL = "dash.service-portal.example";
    static final String CAL = "staging.calendar-server.example";
    static final String PAY = "api.razorpay.com";

    interface Handler {
        Object handle(BackendServer.Req r, List<String> vars) throws Exception;
    }

    /** An answer other than 200: status and a JSON error body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Route(String method, String host, String[] parts, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final Store s;

    Routes(Store store) {
        this.s = store;
        userRoutes();
        feedRoutes();
        moneyRoutes();
        orderRoutes();
        listRoutes();
    }

    private void on(String method, String host, String path, Handler h) {
        routes.add(new Route(method, host, path.substring(1).split("/"), h));
    }

    /** The handler's answer (a JsonElement, or a Resp), or null when no route matches. */
    Object dispatch(BackendServer.Req r) throws Exception {
        String[] parts = r.path.replaceAll("^/+|/+$", "").split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || !rt.host.equals(r.host) || rt.parts.length != parts.length) continue;
            List<String> vars = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; ok && i < parts.length; i++) {
                if (rt.parts[i].equals("*")) vars.add(parts[i]);
                else ok = rt.parts[i].equals(parts[i]);
            }
            if (ok) return rt.handler.handle(r, vars);
        }
        return null;
    }

    // ---- shared checks -------------------------------------------------------------------------

    /** The user the request's token belongs to; a missing or unknown token is refused with 401. */
    private String auth(BackendServer.Req r) {
        String user = s.userByToken.get(r.p("token"));
        if (user == null) throw new ApiError(401, "invalid token");
        return user;
    }

    /** Callers that send a fixed API key instead of a user token: the key must be a listed one. */
    private void apiKey(BackendServer.Req r) {
        for (JsonElement k : s.settings.getAsJsonArray("apiKeys")) if (k.getAsString().equals(r.p("token"))) return;
        throw new ApiError(401, "invalid api key");
    }

    /** A user named by a parameter, for the few endpoints that carry no token. */
    private String knownUser(String id) {
        if (!s.users.containsKey(id)) throw new ApiError(404, "user not found");
        return id;
    }

    private static String need(BackendServer.Req r, String name) {
        String v = r.p(name);
        if (v.isEmpty()) throw new ApiError(400, name + " is required");
        return v;
    }

    private static int page(BackendServer.Req r) {
        return Math.max(1, toInt(r.p("page"), 1));
    }

    private static int limit(BackendServer.Req r) {
        return Math.max(1, toInt(r.p("limit"), 10));
    }

    private static int toInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static <T> List<T> slice(List<T> all, int page, int limit) {
        int from = Math.min(all.size(), (page - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    /** {key:[page]} for lists whose callers take a missing key as the end of the data. */
    private static JsonObject pageOrEnd(String key, List<JsonObject> items) {
        return items.isEmpty() ? new JsonObject() : Json.obj(key, Json.arr(items));
    }

    /** A new record: the request's form fields (token left out), an _id and a creationDate. */
    private static JsonObject record(BackendServer.Req r) {
        JsonObject o = new JsonObject();
        r.form.forEach((k, v) -> { if (!k.equals("token")) o.addProperty(k, v); });
        o.addProperty("_id", Store.newId());
        o.addProperty("creationDate", Store.now());
        return o;
    }

    private static JsonObject ok(Object data) {
        return Json.obj("message", "successful", "data", data);
    }

    // ---- users and login -----------------------------------------------------------------------

    private void userRoutes() {
        on("POST", USR, "/v2/user/checkUser", (r, v) -> {
            String phone = r.p("phoneNumber");
            if (!phone.matches("\\d{10}")) return Json.obj("flag", 2, "OtpToken", 0, "message", "invalid phone number");
            int otp = Store.newOtp();
            s.otpByPhone.put(phone, otp);
            return Json.obj("flag", s.userByPhone.containsKey(phone) ? 1 : 0, "OtpToken", otp);
        });
        // The app keeps comparing against the OTP checkUser gave it, so the pending one is sent again.
        on("POST", USR, "/v2/user/reSendOtp", (r, v) -> {
            String phone = need(r, "phoneNumber");
            int otp = s.otpByPhone.computeIfAbsent(phone, p -> Store.newOtp());
            return Json.obj("message", "otp sent", "OtpToken", otp);
        });
        on("POST", USR, "/v2/user/signin", (r, v) -> {
            String phone = r.p("phoneNumber");
            String id = s.userByPhone.get(phone);
            if (id == null) return Json.obj("message", "user not found");
            if (!otpMatches(phone, r.p("OtpToken"))) return Json.obj("message", "incorrect otp");
            return login(id, "Enjoy your token !");
        });
        on("POST", USR, "/v2/user/createN", (r, v) -> {
            String phone = r.p("phoneNumber");
            if (!phone.matches("\\d{10}")) return Json.obj("message", "invalid phone number");
            if (s.userByPhone.containsKey(phone)) return Json.obj("message", "user already exists");
            if (!otpMatches(phone, r.p("OtpToken"))) return Json.obj("message", "incorrect otp");
            String id = createUser(phone, " ", new JsonObject());
            if (!r.p("referCode").isEmpty()) applyReferral(id, r.p("referCode"));
            JsonObject out = Json.obj("message", "successfully created user", "token", s.newToken(id));
            out.add("data", loginData(id));
            return out;
        });
        on("POST", USR, "/v2/user/truecallerlogin/signup", (r, v) -> {
            String phone = r.p("phoneNumber");
            if (!phone.matches("\\d{10}")) throw new ApiError(400, "invalid phone number");
            String id = s.userByPhone.get(phone);
            if (id != null) return login(id, "Enjoy your token !");
            JsonObject extra = new JsonObject();
            r.form.forEach((k, val) -> { if (k.startsWith("userT")) extra.addProperty(k, val); });
            String name = (r.p("userTFirstName") + " " + r.p("userTLastName")).trim();
            id = createUser(phone, name.isEmpty() ? " " : name, extra);
            JsonObject out = Json.obj("type", "signUp", "message", "successfully created user", "token", s.newToken(id));
            out.add("data", loginData(id));
            return out;
        });
        on("POST", USR, "/v2/user/sendReferCode", (r, v) -> {
            String user = auth(r);
            String error = applyReferral(user, need(r, "referCode"));
            return error != null ? Json.obj("message", error) : Json.obj("message", "success", "coins", s.wallet.get(user));
        });
        on("POST", USR, "/v2/user/getReferedUsers", (r, v) -> {
            String code = Json.str(s.users.get(auth(r)), "referCode");
            long n = s.users.values().stream().filter(u -> Json.str(u, "referByReferCode").equals(code)).count();
            return Json.obj("noOfReferals", n);
        });
        // Google email and Facebook details; the wallet credit for them is a separate recharge call.
        on("PUT", USR, "/v2/user/update/details/*", (r, v) -> {
            JsonObject u = s.users.get(sameUser(auth(r), v.get(0)));
            for (String k : List.of("emailId", "firstName", "lastName", "fbProfileImage", "fbEmail")) {
                if (!r.p(k).isEmpty()) u.addProperty(k, r.p(k));
            }
            if (!r.p("fbId").isEmpty()) u.addProperty("fbId", r.p("fbId"));
            return ok(userView(u));
        });
        on("GET", MAIN, "/v1/user/read", (r, v) -> {
            String user = self(r, "_id");
            JsonArray a = new JsonArray();
            a.add(userView(s.users.get(user)));
            return a;
        });
        on("POST", MAIN, "/v1/user/changeBrandName", (r, v) -> {
            JsonObject u = s.users.get(self(r, "user"));
            String name = r.p("displayName").trim();
            if (name.isEmpty() || name.length() > 30) throw new ApiError(400, "invalid displayName");
            u.addProperty("displayName", name);
            return ok(userView(u));
        });
        on("PUT", STG, "/v1/user/update/*", (r, v) -> {
            JsonObject u = s.users.get(sameUser(auth(r), v.get(0)));
            if (!r.p("city").isEmpty()) u.addProperty("city", r.p("city"));
            return ok(userView(u));
        });
        // Sent without a token by the profile-image pickers.
        on("PUT", MAIN, "/v1/user/currentUploadedImageforImageOverLaySourceLink/image", (r, v) -> {
            JsonObject u = s.users.get(knownUser(need(r, "user")));
            u.addProperty("currentUploadedImageforImageOverLaySourceLink", need(r, "currentUploadedImageforImageOverLaySourceLink"));
            return ok(userView(u));
        });
        // Also sent without a token: a picture the user uploaded joins their list of overlay images.
        on("PUT", MAIN, "/v1/user/userUploadedImageforImageOverLaySourceLink/image", (r, v) -> {
            JsonObject u = s.users.get(knownUser(need(r, "user")));
            if (!u.has("userUploadedImageforImageOverLaySourceLink")) u.add("userUploadedImageforImageOverLaySourceLink", new JsonArray());
            u.getAsJsonArray("userUploadedImageforImageOverLaySourceLink").add(need(r, "userUploadedImageforImageOverLaySourceLink"));
            return ok(userView(u));
        });
        on("POST", MAIN, "/v1/businessCards/create", (r, v) -> {
            JsonObject card = record(r);
            card.addProperty("user", auth(r));
            need(r, "imageLink");
            s.businessCards.add(card);
            return ok(card);
        });
        on("GET", MAIN, "/v1/businessCards/latest", (r, v) -> {
            String user = auth(r);
            List<JsonObject> mine = new ArrayList<>(s.businessCards.stream().filter(c -> Json.str(c, "user").equals(user)).toList());
            Collections.reverse(mine);
            return pageOrEnd("result", mine);
        });
        on("GET", MAIN, "/v1/usertags/read", (r, v) -> {
            String user = auth(r);
            return Json.obj("result", Json.arr(s.tagOrders.stream().filter(o -> Json.str(o, "userId").equals(user)).toList()));
        });
    }

    private boolean otpMatches(String phone, String otp) {
        Integer pending = s.otpByPhone.get(phone);
        if (pending == null || !String.valueOf(pending).equals(otp.trim())) return false;
        s.otpByPhone.remove(phone);
        return true;
    }

    /** The token's user; a user named by the given parameter, when sent, must be that same user. */
    private String self(BackendServer.Req r, String param) {
        String user = auth(r);
        return r.p(param).isEmpty() ? user : sameUser(user, r.p(param));
    }

    private static String sameUser(String tokenUser, String named) {
        if (!tokenUser.equals(named)) throw new ApiError(403, "token does not belong to this user");
        return tokenUser;
    }

    private String createUser(String phone, String name, JsonObject extra) {
        String id = Store.newId();
        JsonObject u = extra.deepCopy();
        u.addProperty("_id", id);
        u.addProperty("phoneNumber", phone);
        u.addProperty("displayName", name);
        u.addProperty("referCode", s.newReferCode());
        u.addProperty("counter", 1);
        u.addProperty("creationDate", Store.now());
        s.users.put(id, u);
        s.userByPhone.put(phone, id);
        s.wallet.put(id, Json.num(s.settings, "startingWallet"));
        return id;
    }

    private JsonObject login(String id, String message) {
        JsonObject u = s.users.get(id);
        u.addProperty("counter", Json.num(u, "counter") + 1);
        JsonObject out = Json.obj("type", "signIn", "message", message, "token", s.newToken(id));
        JsonArray data = new JsonArray();
        data.add(loginData(id));
        out.add("userData", data);
        return out;
    }

    private JsonObject loginData(String id) {
        JsonObject u = s.users.get(id);
        return Json.obj("_id", id, "counter", Json.num(u, "counter"), "referCode", Json.str(u, "referCode"),
                "displayName", Json.str(u, "displayName"), "phoneNumber", Json.str(u, "phoneNumber"));
    }

    /** A friend's code: both the user and the code's owner get the refer_reward coins. Null when done. */
    private String applyReferral(String userId, String code) {
        JsonObject u = s.users.get(userId);
        if (!Json.str(u, "referByReferCode").isEmpty()) return "Referral code already applied";
        JsonObject owner = s.userByReferCode(code.trim());
        if (owner == null) return "Invalid referral code";
        if (owner == u) return "You cannot use your own referral code";
        int reward = Json.num(JsonParser.parseString(s.remoteConfig.get("refer_reward").toString()).getAsJsonObject(), "newOfferCoins");
        u.addProperty("referByReferCode", Json.str(owner, "referCode"));
        s.credit(userId, reward);
        s.credit(Json.str(owner, "_id"), reward);
        return null;
    }

    /** The profile as user/read answers it, with the plan flags worked out now. */
    private JsonObject userView(JsonObject u) {
        String id = Json.str(u, "_id");
        JsonObject o = u.deepCopy();
        o.addProperty("subscribed", String.valueOf(Store.daysLeft(s.subscriptionEnd.get(id)) > 0));
        o.addProperty("waterMark", String.valueOf(Store.daysLeft(s.watermarkEnd.get(id)) > 0));
        o.addProperty("userWhatsAppPaid", String.valueOf(s.groupPurchases.stream().anyMatch(p -> Json.str(p, "userId").equals(id))));
        o.addProperty("currentUploadedImageforImageOverLaySourceLink", s.profileImage(id));
        return o;
    }

    // ---- feed, shares and likes ----------------------------------------------------------------

    private void feedRoutes() {
        on("GET", MAIN, "/v1/feed/imageoverlay/readN", (r, v) -> {
            String user = auth(r);
            // An image's tags come joined with commas ("diwali,festival"): any one of them matches.
            String tag = r.p("tags");
            List<String> tags = List.of(tag.split(","));
            List<JsonObject> items = visibleFeed().stream()
                    .filter(i -> tag.isEmpty() || tags.stream().anyMatch(t -> Json.fieldHas(i, "tags", t))).toList();
            return feedPage(user, items, r);
        });
        on("POST", MAIN, "/v1/feed/noOfImages/api", (r, v) -> {
            auth(r);
            String top = r.p("topImageTime");
            long n = top.matches("\\d{14}") ? visibleFeed().stream().filter(i -> Json.str(i, "sunRise").compareTo(top) > 0).count() : 0;
            return Json.obj("noOfNewImages", n);
        });
        on("GET", MAIN, "/v1/image/feed/purchasedN", (r, v) -> {
            String user = auth(r);
            List<String> ids = new ArrayList<>(s.purchases.getOrDefault(user, new LinkedHashSet<>()));
            Collections.reverse(ids);
            return feedPage(user, ids.stream().map(id -> Store.find(s.feed, id)).toList(), r);
        });
        // Counts are sent as totals worked out by the app; a like count going up or down marks the
        // user's own like.
        on("PUT", MAIN, "/v1/feed/update/*", (r, v) -> {
            String user = auth(r);
            JsonObject item = Store.find(s.feed, v.get(0));
            if (item == null) throw new ApiError(404, "image not found");
            for (String key : List.of("like", "shared", "whatsAppShare", "imageViewShow")) {
                if (r.p(key).isEmpty()) continue;
                int value = Math.max(0, toInt(r.p(key), 0));
                if (key.equals("like")) {
                    Set<String> mine = s.likes.computeIfAbsent(user, k -> new HashSet<>());
                    if (value > Json.num(item, "like")) mine.add(v.get(0));
                    else if (value < Json.num(item, "like")) mine.remove(v.get(0));
                }
                item.addProperty(key, value);
            }
            return ok(item);
        });
        on("POST", MAIN, "/v1/freeShareApi/create", (r, v) -> {
            auth(r);
            if (Store.find(s.feed, need(r, "imageId")) == null) throw new ApiError(404, "image not found");
            JsonObject rec = record(r);
            s.shares.add(rec);
            return ok(rec);
        });
        // imageBasePrice 0 is what a subscribed user sends; otherwise the image's own price is taken.
        on("GET", MAIN, "/v1/shareAction/actionN", (r, v) -> {
            String user = auth(r);
            JsonObject item = Store.find(s.feed, need(r, "imageId"));
            if (item == null) throw new ApiError(404, "image not found");
            LinkedHashSet<String> bought = s.purchases.computeIfAbsent(user, k -> new LinkedHashSet<>());
            String id = Json.str(item, "_id");
            int price = toInt(r.p("imageBasePrice"), 0) == 0 ? 0 : Json.num(item, "basePrice");
            String message;
            if (bought.contains(id)) {
                message = "already purchased";
            } else if (price > s.wallet.getOrDefault(user, 0)) {
                return Json.obj("imagePurchased", "false", "message", "insufficient balance", "amount", s.wallet.get(user));
            } else {
                s.credit(user, -price);
                bought.add(id);
                message = price == 0 ? "free" : "purchased";
            }
            return Json.obj("imagePurchased", "true", "message", message, "amount", s.wallet.get(user));
        });
    }

    /** Active items whose sunRise has come, newest first. */
    private List<JsonObject> visibleFeed() {
        String now = Store.sunNow();
        return s.feed.stream().filter(Json::active).filter(i -> Json.str(i, "sunRise").compareTo(now) <= 0)
                .sorted(Comparator.comparing((JsonObject i) -> Json.str(i, "sunRise")).reversed()).toList();
    }

    private JsonObject feedPage(String user, List<JsonObject> items, BackendServer.Req r) {
        JsonArray result = new JsonArray();
        for (JsonObject item : slice(items, page(r), limit(r))) result.add(feedEntry(user, item));
        return Json.obj("totalCount", items.size(), "Result", result);
    }

    private JsonObject feedEntry(String user, JsonObject item) {
        String id = Json.str(item, "_id");
        JsonObject result = item.deepCopy();
        result.remove("active");
        result.remove("logo");
        JsonObject logo = item.has("logo") ? item.getAsJsonObject("logo") : s.settings.getAsJsonObject("defaultLogo");
        return Json.obj("imagePurchased", String.valueOf(s.purchases.getOrDefault(user, new LinkedHashSet<>()).contains(id)),
                "like", String.valueOf(s.likes.getOrDefault(user, Set.of()).contains(id)),
                "currentUploadedImageforImageOverLaySourceLink", s.profileImage(user),
                "result", result, "logoResult", logo);
    }

    // ---- wallet, offers, transactions, plans ---------------------------------------------------

    private void moneyRoutes() {
        on("GET", MAIN, "/v1/wallet/read", (r, v) -> {
            String user = self(r, "user");
            JsonArray a = new JsonArray();
            a.add(Json.obj("user", user, "amount", s.wallet.get(user)));
            return a;
        });
        on("GET", MAIN, "/v1/offers/read", (r, v) -> {
            auth(r);
            return Json.arr(s.offers.stream().filter(Json::active).toList());
        });
        // A coin pack adds its coins; the email and Facebook rewards are paid once per user.
        on("PUT", MAIN, "/v1/wallet/recharge/*", (r, v) -> {
            String user = sameUser(auth(r), v.get(0));
            JsonObject offer = Store.find(s.offers, need(r, "offerId"));
            if (offer == null) throw new ApiError(404, "offer not found");
            boolean once = !Json.str(offer, "type").equals("pack");
            if (once && !s.redeemedOffers.add(user + "|" + Json.str(offer, "_id"))) {
                return Json.obj("message", "already redeemed", "data", Json.obj("user", user, "amount", s.wallet.get(user)));
            }
            s.credit(user, Json.num(offer, "coins"));
            return ok(Json.obj("user", user, "amount", s.wallet.get(user)));
        });
        on("POST", MAIN, "/v1/transaction/create", (r, v) -> {
            String user = auth(r);
            JsonObject t = record(r);
            t.addProperty("userId", user);
            if (!t.has("transactionStatus")) t.addProperty("transactionStatus", "initiated");
            s.transactions.put(Json.str(t, "_id"), t);
            return ok(t);
        });
        on("PUT", MAIN, "/v1/transaction/update/*", (r, v) -> {
            String user = auth(r);
            JsonObject t = s.transactions.get(v.get(0));
            if (t == null || !Json.str(t, "userId").equals(user)) throw new ApiError(404, "transaction not found");
            t.addProperty("transactionStatus", need(r, "transactionStatus"));
            t.addProperty("updateDate", Store.now());
            return ok(t);
        });
        on("POST", MAIN, "/v1/subscription/create", (r, v) -> {
            String user = self(r, "user");
            return Json.obj("message", "subscription successful", "data", startPlan(user, need(r, "masterSubscriptionId"), "subscription", s.subscriptionEnd));
        });
        on("POST", MAIN, "/v1/subscription/daystill/subscription", (r, v) -> daysTill(self(r, "user"), s.subscriptionEnd));
        // Sent with neither token nor user in the query; the user comes in the form.
        on("POST", MAIN, "/v1/watermark/create", (r, v) -> {
            String user = knownUser(need(r, "user"));
            return Json.obj("message", "subscription successful", "data", startPlan(user, need(r, "masterWaterMarkId"), "watermark", s.watermarkEnd));
        });
        on("POST", STG, "/v1/watermark/daystill/subscription", (r, v) -> daysTill(self(r, "user"), s.watermarkEnd));
        on("POST", PAY, "/v1/orders", (r, v) -> razorpayOrder(r));
    }

    /** A plan of the given kind from plans.json; buying again adds its days to what is left. */
    private JsonObject startPlan(String user, String planId, String kind, Map<String, Long> ends) {
        JsonObject plan = Store.find(s.plans, planId);
        if (plan == null || !Json.str(plan, "kind").equals(kind)) throw new ApiError(404, kind + " plan not found");
        long from = Math.max(System.currentTimeMillis(), ends.getOrDefault(user, 0L));
        ends.put(user, from + Json.num(plan, "days") * 86_400_000L);
        JsonObject rec = Json.obj("_id", Store.newId(), "user", user, "planId", planId, "kind", kind,
                "price", Json.num(plan, "price"), "endDate", java.time.Instant.ofEpochMilli(ends.get(user)).toString(), "creationDate", Store.now());
        s.subscriptions.add(rec);
        return rec;
    }

    private static JsonObject daysTill(String user, Map<String, Long> ends) {
        long days = Store.daysLeft(ends.get(user));
        return days > 0 ? Json.obj("error", false, "remainingTime", days + " Days") : Json.obj("error", true, "message", "no active plan");
    }

    private Object razorpayOrder(BackendServer.Req r) {
        String auth = r.header("Authorization");
        // Any Basic credentials whose decoded form holds a colon pass here, while Razorpay checks
        // the key id and secret and answers 401 for unknown ones.
        if (!auth.startsWith("Basic ") || !new String(Base64.getDecoder().decode(auth.substring(6).trim())).contains(":")) {
            return new BackendServer.Resp(401, Json.obj("error", Json.obj("code", "BAD_REQUEST_ERROR", "description", "Authentication failed")));
        }
        JsonObject in;
        try {
            in = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "body must be JSON");
        }
        int amount = Json.num(in, "amount");
        if (amount < 100) {
            return new BackendServer.Resp(400, Json.obj("error", Json.obj("code", "BAD_REQUEST_ERROR", "description", "The amount must be atleast INR 1.00")));
        }
        // Razorpay's order object also carries fields such as notes and offer_id, which this stub
        // leaves out of its answer.
        return Json.obj("id", "order_" + Store.randomCode(14, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"),
                "entity", "order", "amount", amount, "amount_paid", 0, "amount_due", amount,
                "currency", Json.str(in, "currency").isEmpty() ? "INR" : Json.str(in, "currency"),
                "receipt", Json.str(in, "receipt"), "status", "created", "attempts", 0,
                "created_at", System.currentTimeMillis() / 1000);
    }

    // ---- orders, invoices, messages, order data ------------------------------------------------

    private void orderRoutes() {
        on("POST", JUL, "/v1/userorderedDesigns/create", (r, v) -> ok(designOrder(r, auth(r), r.p("designType"))));
        on("POST", MAIN, "/v1/userorderedlogos/create", (r, v) -> ok(designOrder(r, auth(r), "logo")));
        on("GET", JUL, "/v1/userorderedDesigns/read", (r, v) -> {
            String user = self(r, "userId");
            String type = r.p("designType");
            List<JsonObject> mine = s.designOrders.stream().filter(o -> Json.str(o, "userId").equals(user))
                    .filter(o -> type.isEmpty() || Json.str(o, "designType").equals(type)).collect(Collectors.toList());
            Collections.reverse(mine);
            List<JsonObject> page = slice(mine, page(r), limit(r));
            // a page past the last is not "successful", which ends the app's paging
            return Json.obj("message", page.isEmpty() ? "no more orders" : "successful", "totalCount", mine.size(), "result", Json.arr(page));
        });
        on("POST", JUL, "/v1/userexploretags/create", (r, v) -> {
            String user = auth(r);
            JsonObject tag = Store.find(s.exploreTags, need(r, "tagId"));
            if (tag == null || !tag.get("paid").getAsBoolean()) throw new ApiError(404, "paid tag not found");
            JsonObject o = record(r);
            for (String k : List.of("tagName", "tagDisplayName", "tagdesc", "tagImageSourceLink")) o.add(k, tag.get(k));
            o.addProperty("userId", user);
            s.tagOrders.add(o);
            return ok(o);
        });
        on("POST", MAIN, "/v1/whatsAppGroupsOfUser/create", (r, v) -> {
            String user = auth(r);
            JsonObject group = Store.find(s.groups, need(r, "groupId"));
            if (group == null) throw new ApiError(404, "group not found");
            JsonObject o = record(r);
            o.addProperty("userId", user);
            if (!purchased(user, Json.str(group, "_id"))) s.groupPurchases.add(o);
            return ok(o);
        });
        on("POST", JUL, "/v1/userinvoice/create", (r, v) -> {
            JsonObject o = record(r);
            o.addProperty("userId", auth(r));
            o.addProperty("invoiceNumber", String.format("INV-%05d", s.invoices.size() + 1));
            s.invoices.add(o);
            return ok(o);
        });
        on("POST", MAIN, "/v1/supportMessage/create", (r, v) -> message(r));
        on("POST", JUL, "/v1/supportMessage/tagsVal", (r, v) -> message(r));
        on("POST", ORD, "/v1/userorderdata/create", (r, v) -> {
            String user = auth(r);
            JsonObject o = record(r);
            o.addProperty("userId", user);
            s.orderData.put(user, o);
            return ok(o);
        });
        on("PUT", ORD, "/v1/userorderdata/update/*", (r, v) -> {
            String user = sameUser(auth(r), v.get(0));
            JsonObject o = s.orderData.computeIfAbsent(user, k -> Json.obj("_id", Store.newId(), "userId", user, "creationDate", Store.now()));
            r.form.forEach((k, val) -> { if (!k.equals("token") && !k.equals("_id")) o.addProperty(k, val); });
            return ok(o);
        });
        on("GET", ORD, "/v1/userorderdata/read", (r, v) -> {
            String user = self(r, "userId");
            JsonArray a = new JsonArray();
            if (s.orderData.containsKey(user)) a.add(s.orderData.get(user));
            return a;
        });
    }

    private JsonObject designOrder(BackendServer.Req r, String user, String type) {
        if (type.isEmpty()) throw new ApiError(400, "designType is required");
        JsonObject o = record(r);
        o.addProperty("userId", user);
        o.addProperty("designType", type);
        if (!o.has("amountPaid")) o.addProperty("amountPaid", r.p("amount"));
        if (!o.has("orderedSourceLink")) o.addProperty("orderedSourceLink", r.p("logoUrl"));
        o.addProperty("status", "Pending");
        o.addProperty("mainDesignUrl", "");
        s.designOrders.add(o);
        if (type.equals("logo")) s.users.get(user).addProperty("userLogoOrdered", "Pending");
        return o;
    }

    private JsonObject message(BackendServer.Req r) {
        String user = auth(r);
        if (r.p("message").isEmpty() && r.p("imageMessage").isEmpty() && r.p("audioMessage").isEmpty()) {
            throw new ApiError(400, "message is required");
        }
        JsonObject o = record(r);
        o.addProperty("userId", user);
        s.messages.add(o);
        return ok(o);
    }

    private boolean purchased(String user, String groupId) {
        return s.groupPurchases.stream().anyMatch(p -> Json.str(p, "userId").equals(user) && Json.str(p, "groupId").equals(groupId));
    }

    // ---- catalogues, lists, feedback, polls ----------------------------------------------------

    private void listRoutes() {
        // designType must match; any further pair (businessType=…, tags=…) filters too.
        on("GET", JUL, "/v1/designlist/read", (r, v) -> {
            auth(r);
            Set<String> known = Set.of("active", "designType", "page", "limit", "token", "important");
            Predicate<JsonObject> match = d -> Json.active(d) && Json.str(d, "designType").equals(r.p("designType"));
            for (Map.Entry<String, String> f : r.query.entrySet()) {
                if (!known.contains(f.getKey())) match = match.and(d -> Json.fieldHas(d, f.getKey(), f.getValue()));
            }
            List<JsonObject> all = s.designs.stream().filter(match).toList();
            List<JsonObject> page = slice(all, page(r), limit(r));
            JsonObject out = pageOrEnd("result", page);
            out.addProperty("totalRemaining", Math.max(0, all.size() - page(r) * limit(r)));
            return out;
        });
        Handler tags = (r, v) -> {
            auth(r);
            boolean paid = r.p("paid").equals("true");
            return pageOrEnd("result", slice(s.exploreTags.stream().filter(Json::active)
                    .filter(t -> t.get("paid").getAsBoolean() == paid).toList(), page(r), limit(r)));
        };
        on("GET", ORD, "/v1/exploretags/read", tags);
        on("GET", API, "/v1/exploretags/read", tags);
        // The city comes with its spaces removed; an empty one falls back to the user's own city.
        on("GET", MAIN, "/v1/whatsAppGroups/read", (r, v) -> {
            String user = auth(r);
            String city = r.p("city").isEmpty() ? Json.str(s.users.get(user), "city") : r.p("city");
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject g : slice(s.groups.stream().filter(Json::active)
                    .filter(g -> city.isEmpty() || Json.fieldHas(g, "city", city)).toList(), page(r), limit(r))) {
                boolean mine = purchased(user, Json.str(g, "_id"));
                JsonObject shown = g.deepCopy();
                if (!mine) shown.addProperty("groupLink", "");
                page.add(Json.obj("purchased", String.valueOf(mine), "result", shown));
            }
            return pageOrEnd("Result", page);
        });
        on("POST", CAL, "/v1/eventags/calender/tags", (r, v) ->
                Json.arr(s.calendar.stream().sorted(Comparator.comparing((JsonObject c) -> Json.str(c, "eventDate"))).toList()));
        on("POST", PORTAL, "/v1/serviceMagic/readAll", (r, v) -> {
            apiKey(r);
            return Json.obj("result", Json.arr(slice(s.services.stream().filter(Json::active).toList(), page(r), limit(r))));
        });
        on("POST", API, "/v1/community/readAll", (r, v) -> {
            apiKey(r);
            return Json.obj("result", Json.arr(slice(s.polls.stream().filter(Json::active).toList(), page(r), limit(r))));
        });
        // One vote per user and poll: a second one is answered but not counted.
        on("POST", POLL, "/v1/usercommaction/create", (r, v) -> {
            apiKey(r);
            String user = knownUser(need(r, "userId"));
            JsonObject poll = Store.find(s.polls, need(r, "commId"));
            if (poll == null) throw new ApiError(404, "poll not found");
            if (!need(r, "selection").matches("option[1-4]")) throw new ApiError(400, "selection must be option1..option4");
            String key = user + Json.str(poll, "_id");
            if (s.votes.containsKey(key)) return Json.obj("message", "already voted", "data", s.votes.get(key));
            JsonObject vote = record(r);
            vote.addProperty("uniqueVote", key);
            s.votes.put(key, vote);
            return ok(vote);
        });
        on("POST", POLL, "/v1/usercommaction/readVotes/*", (r, v) -> {
            auth(r);
            if (Store.find(s.polls, v.get(0)) == null) throw new ApiError(404, "poll not found");
            int[] counts = new int[5];
            for (JsonObject vote : s.votes.values()) {
                if (Json.str(vote, "commId").equals(v.get(0))) counts[Json.str(vote, "selection").charAt(6) - '0']++;
            }
            return Json.obj("count", counts[1] + counts[2] + counts[3] + counts[4],
                    "option1", counts[1], "option2", counts[2], "option3", counts[3], "option4", counts[4]);
        });
        on("GET", JUL, "/v1/userfeedback/read", (r, v) -> {
            auth(r);
            List<JsonObject> all = s.feedback.stream().filter(Json::active)
                    .sorted(Comparator.comparing((JsonObject f) -> Json.str(f, "creationDate")).reversed()).toList();
            return pageOrEnd("result", slice(all, page(r), limit(r)));
        });
        on("GET", JUL, "/v1/userfeedback/readuser/*", (r, v) -> {
            String user = sameUser(auth(r), v.get(0));
            return pageOrEnd("result", s.feedback.stream().filter(f -> Json.str(f, "userId").equals(user)).toList());
        });
        on("POST", JUL, "/v1/userfeedback/create", (r, v) -> {
            String user = auth(r);
            JsonObject f = record(r);
            f.addProperty("userId", user);
            f.addProperty("userFeedbackText", need(r, "userFeedbackText"));
            if (r.p("userBusinessName").isEmpty()) f.addProperty("userBusinessName", Json.str(s.users.get(user), "displayName").trim());
            f.addProperty("likes", 0);
            f.addProperty("active", true);
            s.feedback.add(f);
            return ok(f);
        });
        // Likes come as the new total; the text may be changed only by its writer.
        on("PUT", JUL, "/v1/userfeedback/update/*", (r, v) -> {
            String user = auth(r);
            JsonObject f = Store.find(s.feedback, v.get(0));
            if (f == null) throw new ApiError(404, "feedback not found");
            if (!r.p("likes").isEmpty()) f.addProperty("likes", Math.max(0, toInt(r.p("likes"), 0)));
            if (!r.p("userFeedbackText").isEmpty()) {
                if (!Json.str(f, "userId").equals(user)) throw new ApiError(403, "not your feedback");
                f.addProperty("userFeedbackText", r.p("userFeedbackText"));
            }
            return ok(f);
        });
    }
}
