package com.allalia.amituofo.cloud;

import android.content.SharedPreferences;

import java.util.Map;

/**
 *  清除与读取本地偏好设置
 */
public final class PrefsStore {
    /**
     * Singleton for clearing, removing and reading entries of the shared preferences store.
     */
    public static final PrefsStore INSTANCE;

    private PrefsStore() {
    }

    public final void clear2() {
        // apply() clears memory at once and writes to disk in the background.
        getPrefs2().edit().clear().apply();
    }

    public final void removePref(String str) {
        getPrefs2().edit().remove(str).apply();
    }

    public final Map<String, ?> getAll2 () {
        Map<String, ?> all = getPrefs2().getAll();
        return all;
    }

    private final SharedPreferences getPrefs2 () {
        // Asked on each use (the context keeps the one instance), so it follows the current application.
        return PrefsInitializer.INSTANCE.invoke();
    }

    static {
        INSTANCE = new PrefsStore();
    }


}
