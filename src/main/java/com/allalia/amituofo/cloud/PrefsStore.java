package com.allalia.amituofo.cloud;

import android.content.SharedPreferences;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 *  清除与读取本地偏好设置
 */
public final class PrefsStore {
    /**
     * Singleton for clearing, removing and reading entries of the shared preferences store.
     */
    public static final PrefsStore INSTANCE;
    // 委托属性 prefs 的引用
    static final KProperty[] propertyRefs;
    private static final Lazy prefsDelegate;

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
        Lazy delegate = prefsDelegate;
        KProperty propertyRef = propertyRefs[0];
        // Asked on each use (the context keeps the one instance), so it follows the current application.
        return PrefsInitializer.INSTANCE.invoke();
    }

    static {
        // Metadata for the Kotlin delegated property; index 0 is "prefs".
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl prefsReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PrefsStore.class), "prefs", "getPrefs()Landroid/content/SharedPreferences;");
        Reflection.property1(prefsReference);
        properties[0] = prefsReference;
        propertyRefs = properties;
        INSTANCE = new PrefsStore();
        // Preferences open on first use, so the application context must exist before any method
        // runs.
        prefsDelegate = LazyKt.lazy(PrefsInitializer.INSTANCE);
    }


}
