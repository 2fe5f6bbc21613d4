// Stand-in for the app's backend (replaced here): the state it holds in memory, seeded from data/*.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the whole backend state in memory: seed lists read from data/<name>.json under the given
 * directory, plus the maps and lists of users, tokens, wallets and the records the app writes.
 * reload reads every seed again and empties all of those maps, sets and lists, so the constructor
 * and the control host's reset both start from the seed. The static helpers draw ids, codes and
 * OTPs from one SecureRandom, and newReferCode keeps drawing until no user already holds the code,
 * compared without case.
 */
final class Store {
    static final DateTimeFormatter SUN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final SecureRandom RND = new SecureRandom();

    private final Path dataDir;

    // seed data
    JsonObject settings, remoteConfig;
    List<JsonObject> feed, exploreTags, designs, offers, plans, polls, groups, calendar, services, feedback;

    // users
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> userByPhone = new HashMap<>();
    final Map<String, String> userByToken = new HashMap<>();
    final Map<String, Integer> otpByPhone = new HashMap<>();
    final Map<String, Integer> wallet = new HashMap<>();
    final Map<String, LinkedHashSet<String>> purchases = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, Long> subscriptionEnd = new HashMap<>();
    final Map<String, Long> watermarkEnd = new HashMap<>();
    final Set<String> redeemedOffers = new HashSet<>();

    // records written by the app
    final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    final Map<String, JsonObject> votes = new LinkedHashMap<>();
    final Map<String, JsonObject> orderData = new HashMap<>();
    final Map<String, byte[]> storage = new HashMap<>();
    final List<JsonObject> shares = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> designOrders = new ArrayList<>();
    final List<JsonObject> tagOrders = new ArrayList<>();
    final List<JsonObject> invoices = new ArrayList<>();
    final List<JsonObject> groupPurchases = new ArrayList<>();
    final List<JsonObject> subscriptions = new ArrayList<>();
    final List<JsonObject> businessCards = new ArrayList<>();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        reload();
    }

    /** Back to the seed: every user and record gone, seed files read again. */
    void reload() throws IOException {
        settings = seed("settings").getAsJsonObject();
        remoteConfig = seed("remoteconfig").getAsJsonObject();
        feed = Json.list(seed("feed"));
        exploreTags = Json.list(seed("exploretags"));
        designs = Json.list(seed("designs"));
        offers = Json.list(seed("offers"));
        plans = Json.list(seed("plans"));
        polls = Json.list(seed("polls"));
        groups = Json.list(seed("whatsappgroups"));
        calendar = Json.list(seed("calendar"));
        services = Json.list(seed("services"));
        feedback = Json.list(seed("feedback"));
        for (Map<?, ?> m : List.of(users, userByPhone, userByToken, otpByPhone, wallet, purchases, likes,
                subscriptionEnd, watermarkEnd, transactions, votes, orderData, storage)) m.clear();
        redeemedOffers.clear();
        for (List<?> l : List.of(shares, messages, designOrders, tagOrders, invoices, groupPurchases, subscriptions, businessCards)) l.clear();
    }

    private JsonElement seed(String name) throws IOException {
        return Json.read(dataDir.resolve(name + ".json"));
    }

    static String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append(Character.forDigit(RND.nextInt(16), 16));
        return sb.toString();
    }

    static String randomCode(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    static int newOtp() {
        return 1000 + RND.nextInt(9000);
    }

    static String now() {
        return Instant.now().toString();
    }

    /** The feed's sunRise clock: yyyyMMddHHmmss, local time. */
    static String sunNow() {
        return LocalDateTime.now().format(SUN);
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (Json.str(o, "_id").equals(id)) return o;
        return null;
    }

    JsonObject userByReferCode(String code) {
        for (JsonObject u : users.values()) if (Json.str(u, "referCode").equalsIgnoreCase(code)) return u;
        return null;
    }

    String newReferCode() {
        String code;
        do code = randomCode(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); while (userByReferCode(code) != null);
        return code;
    }

    String newToken(String userId) {
        String token = randomCode(40, "0123456789abcdef");
        userByToken.put(token, userId);
        return token;
    }

    int credit(String userId, int coins) {
        return wallet.merge(userId, coins, Integer::sum);
    }

    /** Days left, rounded up, of a plan ending at the given time; 0 when none or past. */
    static long daysLeft(Long end) {
        if (end == null) return 0;
        long ms = end - System.currentTimeMillis();
        return ms <= 0 ? 0 : (ms + 86_399_999L) / 86_400_000L;
    }

    String profileImage(String userId) {
        JsonObject u = users.get(userId);
        String link = u == null ? "" : Json.str(u, "currentUploadedImageforImageOverLaySourceLink");
        return link.isEmpty() ? Json.str(settings, "defaultProfileImage") : link;
    }
}
