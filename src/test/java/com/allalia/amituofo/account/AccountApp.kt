package com.allalia.amituofo.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.EditText
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.LoginActivity
import com.allalia.amituofo.activity.RegisterActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.cloud.ObjectLister
import com.allalia.amituofo.cloud.PrefsStore
import com.allalia.amituofo.util.AppConfig
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Drives the account, backup, settings and feedback screens as a user does. */
object AccountApp {

    /** The launcher's start (it reads dataSource.json and connects the OSS client), no one logged in. */
    fun start() {
        LocalServers.start()
        val app = RuntimeEnvironment.getApplication()
        // as on a device, where the id is always set; one per test, as the server is shared
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, java.lang.Long.toHexString(System.nanoTime()))
        AppConfig.userId = ""
        val before = AppConfig.ossClient
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitFor { AppConfig.ossClient !== before || AppConfig.count == 2 }
        PrefsStore.INSTANCE.clear2()
    }

    /** A user name no earlier run of the shared server has taken. */
    fun newName() = "1" + (System.nanoTime() % 10000000000L).toString().padStart(10, '0')

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Int>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Creates (and shows) the Activity that [from] started last, which must be [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
    }

    fun register(name: String, password: String, repeat: String = password): RegisterActivity {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.register_user_name, name)
        type(register, R.id.register_pwd, password)
        type(register, R.id.register_repeat_pwd, repeat)
        click(register, R.id.register_button)
        return register
    }

    /** Logs in from the settings tab's login button (fromPage 4); returns the login screen. */
    fun login(name: String, password: String, remember: Boolean = true): LoginActivity {
        val login = open(LoginActivity::class.java, "fromPage" to 4)
        type(login, R.id.userNameEditText, name)
        type(login, R.id.pwdEditText, password)
        login.findViewById<android.widget.CheckBox>(R.id.autoLogin).isChecked = remember
        click(login, R.id.login_button)
        return login
    }

    fun registerAndLogin(name: String, password: String = "pw"): LoginActivity {
        register(name, password).also { r -> waitFor { r.isFinishing } }
        return login(name, password).also { l -> waitFor { l.isFinishing } }
    }

    /** Text of a cloud object ("" when absent). */
    fun cloudText(key: String): String = GetObjectHelper.readObjectAsText(key)

    fun listKeys(prefix: String): List<String> = ObjectLister.INSTANCE.listObjectKeys(prefix).toList()

    /** Stores [text] as a cloud object, as another phone or the author would. */
    fun putCloud(key: String, text: String) {
        AppConfig.ossClient.putObject(PutObjectRequest(AppConfig.bucketName, key, text.toByteArray()))
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun idle() {
        repeat(3) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
    }

    /** Waits, a few seconds at most, for background work until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals("condition reached in time (last toast: ${toast()})", true, done())
    }
}
