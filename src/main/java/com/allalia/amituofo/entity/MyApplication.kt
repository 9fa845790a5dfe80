package com.allalia.amituofo.entity

import android.app.Application
import android.content.Context
import com.allalia.amituofo.model.Migration
import com.iflytek.cloud.SpeechUtility
import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The application: holds the process-wide context, which singletons read when they first load,
 * installs CrashHandler and sets up Realm and the speech SDK.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // First, since CrashHandler and other singletons read the context as they initialize
        context = this
        CrashHandler.getInstance()?.getContext(this)
        Realm.init(this)
        // Migration's blocks take stored versions 0..9 up to 10
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .schemaVersion(10)
                .migration(Migration())
                .build())
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID")
    }

    companion object {
        lateinit var context: Context

        @get:JvmName("appContextValue")
        val appContext: Context
            get() = context

        fun getAppContext(): Context = context

        fun instance(): MyApplication = context as MyApplication
    }
}
