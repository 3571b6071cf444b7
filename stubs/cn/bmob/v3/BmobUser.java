// Stand-in for the Bmob SDK: local user accounts in table "_User"; the current user's id is kept in a file.
package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.io.IOException;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    JsonObject row() {
        JsonObject r = super.row();
        if (password != null) r.addProperty("password", LocalStore.hash(password));
        return r;
    }

    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        LocalStore.call(() -> {
            if (username == null || username.isEmpty()) throw new BmobException(200, "username is missing.");
            if (password == null || password.isEmpty()) throw new BmobException(201, "password is missing.");
            synchronized (LocalStore.class) {
                if (LocalStore.findUser("username", username) != null) {
                    throw new BmobException(202, "username '" + username + "' already taken.");
                }
                if (LocalStore.findUser("email", email) != null) {
                    throw new BmobException(203, "email '" + email + "' already taken.");
                }
                insert();
                LocalStore.setCurrent(getObjectId());
            }
            password = null;
            return (T) this;
        }, listener::done);
    }

    @SuppressWarnings("unchecked")
    public static <T> void loginByAccount(String account, String password, LogInListener<T> listener) {
        Class<T> c = (Class<T>) LocalStore.typeArg(listener);
        LocalStore.call(() -> {
            JsonObject u = LocalStore.findUser("username", account);
            // Tries username, then email; the Bmob SDK's loginByAccount also accepts a mobile
            // phone number, which this stub never matches.
            if (u == null) u = LocalStore.findUser("email", account);
            if (u == null || password == null || !LocalStore.hash(password).equals(LocalStore.str(u, "password"))) {
                throw new BmobException(101, "username or password incorrect.");
            }
            LocalStore.setCurrent(LocalStore.str(u, "objectId"));
            return LocalStore.toBean(u, c);
        }, listener::done);
    }

    public static <T> T getCurrentUser(Class<T> c) {
        try {
            JsonObject u = LocalStore.currentUser();
            return u == null ? null : LocalStore.toBean(u, c);
        } catch (IOException | IllegalStateException e) {
            // no user before Bmob.initialize, as no session has been read yet
            return null;
        }
    }

    public static boolean isLogin() {
        return getCurrentUser(BmobUser.class) != null;
    }

    public static void logOut() {
        try {
            LocalStore.setCurrent(null);
        } catch (IOException ignored) {
        }
    }

    public static void updateCurrentUserPassword(String oldPwd, String newPwd, UpdateListener listener) {
        LocalStore.call(() -> {
            synchronized (LocalStore.class) {
                JsonObject rows = LocalStore.load("_User");
                String id = LocalStore.currentId();
                JsonObject u = id == null ? null : rows.getAsJsonObject(id);
                if (u == null) throw new BmobException(206, "no user is logged in.");
                if (oldPwd == null || !LocalStore.hash(oldPwd).equals(LocalStore.str(u, "password"))) {
                    throw new BmobException(210, "old password incorrect.");
                }
                if (newPwd == null || newPwd.isEmpty()) throw new BmobException(201, "password is missing.");
                u.addProperty("password", LocalStore.hash(newPwd));
                u.addProperty("updatedAt", LocalStore.now());
                LocalStore.store("_User", rows);
            }
            return null;
        }, (r, e) -> listener.done(e));
    }

    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        LocalStore.call(() -> {
            if (LocalStore.findUser("email", email) == null) {
                throw new BmobException(205, "no user found with email '" + email + "'.");
            }
            // Only checks that some user has this email before reporting success; the Bmob SDK's
            // call also has the server mail a reset link, which this stub never sends.
            return null;
        }, (r, e) -> listener.done(e));
    }
}
