/*
 * Gives static access to the login fields kept in the private app_preference SharedPreferences
 * file, and to the server host from resources. init must run first, as App does in onCreate;
 * before that, context is null and every call throws. Each getter reopens the preferences, and
 * each setter writes with apply, so a value is visible to later reads at once while the disk write
 * finishes in the background.
 */
package com.elvalio.manifest;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.R;

/**
 * 本地保存的登录信息；由 App 在启动时传入 Context
 */
public class AppPreference {

    private static final String NAME = "app_preference";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CHECK = "check";
    private static final String LOGIN = "LOGIN";
    private static final String TOKEN = "TOKEN";

    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context rather than the one passed in, so the static field never
        // holds an activity.
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 平台服务地址，见 res/values/config.xml */
    public static String getHost() {
        return context.getString(R.string.host);
    }

    public static String getUsername() {
        // A missing key reads as an empty string, and the check flag reads as false.
        return preferences().getString(USERNAME, "");
    }

    public static void setUsername(String username) {
        preferences().edit().putString(USERNAME, username).apply();
    }

    public static String getPassword() {
        return preferences().getString(PASSWORD, "");
    }

    public static void setPassword(String password) {
        preferences().edit().putString(PASSWORD, password).apply();
    }

    public static boolean getCheck() {
        return preferences().getBoolean(CHECK, false);
    }

    public static void setCheck(boolean check) {
        preferences().edit().putBoolean(CHECK, check).apply();
    }

    public static void setLOGIN(boolean login) {
        preferences().edit().putBoolean(LOGIN, login).apply();
    }

    public static void setTOKEN(String token) {
        preferences().edit().putString(TOKEN, token).apply();
    }
}
