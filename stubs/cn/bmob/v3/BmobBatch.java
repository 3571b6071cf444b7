// Stand-in for the Bmob SDK: batch delete of rows from the local JSON tables.
package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.listener.QueryListListener;

public class BmobBatch {
    private final List<BmobObject> toDelete = new ArrayList<>();

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        toDelete.addAll(objects);
        return this;
    }

    public void doBatch(QueryListListener<BatchResult> listener) {
        LocalStore.call(() -> {
            List<BatchResult> results = new ArrayList<>();
            synchronized (LocalStore.class) {
                for (BmobObject o : toDelete) {
                    String table = LocalStore.table(o.getClass());
                    JsonObject rows = LocalStore.load(table);
                    rows.remove(o.getObjectId());
                    LocalStore.store(table, rows);
                    // Each object gets an empty result whether or not its row existed, while
                    // Bmob's BatchResult reports success or error.
                    results.add(new BatchResult());
                }
            }
            return results;
        }, listener::done);
    }
}
