// Stand-in for the app's backend (replaced here): small Gson helpers shared by the server's files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Json {
    static final Gson GSON = new Gson();

    private Json() {}

    /** obj("a", 1, "b", "x") builds {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** The objects of a seed array, each a private deep copy. */
    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static boolean active(JsonObject o) {
        JsonElement e = o.get("active");
        return e == null || e.getAsBoolean();
    }

    /** Lower case without spaces: the app strips spaces from many query values. */
    static String norm(String s) {
        return s == null ? "" : s.replace(" ", "").toLowerCase();
    }

    /** True when the field (a string or an array of strings) holds the value, compared by norm. */
    static boolean fieldHas(JsonObject o, String key, String value) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (norm(x.getAsString()).equals(norm(value))) return true;
            return false;
        }
        return norm(e.getAsString()).equals(norm(value));
    }
}
