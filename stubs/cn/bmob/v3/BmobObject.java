// Stand-in for the Bmob SDK: a row kept in a local JSON table named after the class.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    JsonObject row() {
        return LocalStore.GSON.toJsonTree(this).getAsJsonObject();
    }

    void insert() throws IOException {
        String table = LocalStore.table(getClass());
        synchronized (LocalStore.class) {
            objectId = LocalStore.newId();
            createdAt = updatedAt = LocalStore.now();
            JsonObject rows = LocalStore.load(table);
            rows.add(objectId, row());
            LocalStore.store(table, rows);
        }
    }

    public void save(SaveListener<String> listener) {
        LocalStore.call(() -> {
            insert();
            return objectId;
        }, listener::done);
    }

    public void update(UpdateListener listener) {
        LocalStore.call(() -> {
            String table = LocalStore.table(getClass());
            synchronized (LocalStore.class) {
                JsonObject rows = LocalStore.load(table);
                JsonObject old = objectId == null ? null : rows.getAsJsonObject(objectId);
                if (old == null) throw new BmobException(101, "object not found for " + objectId);
                updatedAt = LocalStore.now();
                for (Map.Entry<String, JsonElement> en : row().entrySet()) old.add(en.getKey(), en.getValue());
                LocalStore.store(table, rows);
            }
            return null;
        }, (r, e) -> listener.done(e));
    }
}
