/*
 * Supplies the app's private SharedPreferences file "heroesInfo", taken from the application
 * context, as a no-argument Kotlin function object that PrefsStore calls on each use.
 */
package com.allalia.amituofo.cloud;

import android.content.SharedPreferences;

import com.allalia.amituofo.entity.MyApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PrefsInitializer extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
    public static final PrefsInitializer INSTANCE = new PrefsInitializer();

    PrefsInitializer() {
        super(0);
    }

    @Override
    public final SharedPreferences invoke() {
        // Mode 0 is Context.MODE_PRIVATE.
        return MyApplication.Companion.getAppContext().getSharedPreferences("heroesInfo", 0);
    }
}
