// Stand-in for the Bmob SDK: query over a local JSON table; pointers are stored inline, so include is a no-op.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;
    private int limit = 100;
    private int skip;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> include(String keys) {
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<T> c = (Class<T>) LocalStore.typeArg(listener);
        LocalStore.call(() -> {
            String table = LocalStore.table(c);
            if (!LocalStore.tableFile(table).exists()) throw new BmobException(101, "object not found for " + table);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, JsonElement> en : LocalStore.load(table).entrySet()) {
                if (matches(en.getValue().getAsJsonObject())) rows.add(en.getValue().getAsJsonObject());
            }
            if (order != null) {
                // Only one sort key is read: a comma-separated order such as "-score,createdAt",
                // which the Bmob SDK sorts by key after key, is taken here as one key that no row
                // has, so every pair compares equal.
                boolean desc = order.startsWith("-");
                String key = desc ? order.substring(1) : order;
                Comparator<JsonObject> cmp = (a, b) -> compare(a.get(key), b.get(key));
                // reversed first, so rows with equal keys come newest first when descending
                if (desc) Collections.reverse(rows);
                Collections.sort(rows, desc ? cmp.reversed() : cmp);
            }
            List<T> out = new ArrayList<>();
            for (int i = skip; i < rows.size() && out.size() < limit; i++) out.add(LocalStore.toBean(rows.get(i), c));
            return out;
        }, listener::done);
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> w : where.entrySet()) {
            JsonElement v = row.get(w.getKey());
            if (w.getValue() instanceof BmobObject) {
                String id = ((BmobObject) w.getValue()).getObjectId();
                if (id == null || v == null || !v.isJsonObject() || !id.equals(LocalStore.str(v.getAsJsonObject(), "objectId"))) {
                    return false;
                }
            } else if (!LocalStore.GSON.toJsonTree(w.getValue()).equals(v == null ? JsonNull.INSTANCE : v)) {
                return false;
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || !a.isJsonPrimitive(), nb = b == null || !b.isJsonPrimitive();
        if (na || nb) return na == nb ? 0 : na ? -1 : 1;
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
