// Stand-in for the app's backend server (the real one can't be had), for local runs and tests:
// the in-memory store behind StubServer. Every table is a list of JSON records, newest first,
// seeded from /server-seed.json. Keys starting with "_" are the server's own and are never sent.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Single seed objects: company, dailyTemplate, appUpdate. */
    final Map<String, JsonObject> singles = new HashMap<>();
    /** OSS replacement storage, "<bucket>/<objectKey>" to bytes. */
    final Map<String, byte[]> objects = new HashMap<>();
    private int next = 1000;

    Store() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/server-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("ossObjects")) {
                for (Map.Entry<String, JsonElement> o : e.getValue().getAsJsonObject().entrySet()) {
                    objects.put(o.getKey(), Base64.getDecoder().decode(o.getValue().getAsString()));
                }
            } else if (e.getValue().isJsonArray()) {
                for (JsonElement r : e.getValue().getAsJsonArray()) t(e.getKey()).add(r.getAsJsonObject());
            } else if (e.getValue().isJsonObject()) {
                singles.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
    }

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    String newId() {
        return String.valueOf(next++);
    }

    /** Gives the record an id when it has none and puts it first (lists are newest first). */
    JsonObject add(String table, JsonObject rec) {
        if (!rec.has("id")) rec.addProperty("id", newId());
        t(table).add(0, rec);
        return rec;
    }

    JsonObject get(String table, String id) {
        return first(table, "id", id);
    }

    JsonObject first(String table, String key, String value) {
        for (JsonObject o : t(table)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    /** Records of a table whose key has the value (all records when value is null). */
    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table)) if (value == null || value.equals(s(o, key))) out.add(o);
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A deep copy without the server's own "_" keys. */
    static JsonElement clean(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) out.add(en.getKey(), clean(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(clean(x));
            return out;
        }
        return e;
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
