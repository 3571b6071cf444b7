// Stand-in for the Bmob SDK: JSON tables, files and main-thread delivery in the local folder.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.bmob.v3.exception.BmobException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class LocalStore {
    public static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LocalStore() {
    }

    public static File dir() {
        if (Bmob.dir == null) {
            String d = System.getProperty("bmob.dir");
            if (d == null) throw new IllegalStateException("Bmob.initialize not called");
            Bmob.dir = new File(d);
        }
        Bmob.dir.mkdirs();
        return Bmob.dir;
    }

    public interface Work<R> {
        R run() throws Exception;
    }

    public interface Answer<R> {
        void done(R result, BmobException e);
    }

    /** Runs the work now and answers on the main thread. */
    public static <R> void call(Work<R> work, Answer<R> answer) {
        // Unlike the SDK, which does its network work away from the calling thread, the work here
        // runs synchronously on whatever thread calls this, so a call from the UI thread blocks
        // for the file I/O; only the answer is posted to the main looper.
        R r = null;
        BmobException err = null;
        try {
            r = work.run();
        } catch (BmobException e) {
            err = e;
        } catch (Exception e) {
            err = new BmobException(9015, e.toString());
        }
        final R result = r;
        final BmobException e = err;
        MAIN.post(() -> answer.done(result, e));
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Class named by the listener's generic superclass, e.g. FindListener&lt;Foo&gt; gives Foo. */
    public static Class<?> typeArg(Object listener) {
        return (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    static String table(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    static File tableFile(String table) {
        return new File(dir(), table + ".json");
    }

    static synchronized JsonObject load(String table) throws IOException {
        File f = tableFile(table);
        return f.exists() ? JsonParser.parseString(read(f)).getAsJsonObject() : new JsonObject();
    }

    static synchronized void store(String table, JsonObject rows) throws IOException {
        write(tableFile(table), GSON.toJson(rows));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static synchronized JsonObject findUser(String key, String value) throws IOException {
        for (Map.Entry<String, JsonElement> en : load("_User").entrySet()) {
            JsonObject u = en.getValue().getAsJsonObject();
            if (value != null && value.equals(str(u, key))) return u;
        }
        return null;
    }

    static synchronized String currentId() throws IOException {
        File f = new File(dir(), "current_user");
        return f.exists() ? read(f).trim() : null;
    }

    static synchronized void setCurrent(String id) throws IOException {
        File f = new File(dir(), "current_user");
        if (id == null) f.delete();
        else write(f, id);
    }

    static synchronized JsonObject currentUser() throws IOException {
        String id = currentId();
        return id == null ? null : load("_User").getAsJsonObject(id);
    }

    static <T> T toBean(JsonElement row, Class<T> c) {
        JsonObject o = row.getAsJsonObject().deepCopy();
        o.remove("password");
        return GSON.fromJson(o, c);
    }

    static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }
    }

    static void write(File f, String s) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void copy(File from, File to) throws IOException {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }
}
