// Stand-in for the vendor push client SDK's MiPushClient (com.xiaomi.mipush.sdk), which has no public package on a
// reachable registry: records the app's registration and the aliases and user accounts set for this app in its own
// SharedPreferences. There is no push server; nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static final String PREFS = "mipush_client";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_USER_ACCOUNTS = "user_accounts";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        add(context, KEY_ALIASES, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        remove(context, KEY_ALIASES, alias);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(read(context, KEY_ALIASES));
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        add(context, KEY_USER_ACCOUNTS, userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        remove(context, KEY_USER_ACCOUNTS, userAccount);
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(read(context, KEY_USER_ACCOUNTS));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> read(Context context, String key) {
        return new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
    }

    private static synchronized void add(Context context, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        Set<String> values = read(context, key);
        values.add(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }

    private static synchronized void remove(Context context, String key, String value) {
        Set<String> values = read(context, key);
        if (values.remove(value)) {
            prefs(context).edit().putStringSet(key, values).apply();
        }
    }
}
