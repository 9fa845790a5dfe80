package com.allalia.amituofo.account

import android.provider.Settings
import com.allalia.amituofo.AppDriver
import com.allalia.amituofo.AppDriver.click
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.type
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.LoginActivity
import com.allalia.amituofo.activity.RegisterActivity
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.cloud.ObjectLister
import com.allalia.amituofo.cloud.PrefsStore
import com.allalia.amituofo.util.AppConfig

/** The account screens as a user fills them in, and the cloud objects they write. */
object AccountApp {

    /** The launcher's start (it reads dataSource.json and connects the OSS client), no one logged in. */
    fun start() {
        // as on a device, where the id is always set; one per test, as the server is shared
        Settings.Secure.putString(AppDriver.app.contentResolver, Settings.Secure.ANDROID_ID, java.lang.Long.toHexString(System.nanoTime()))
        AppConfig.userId = ""
        AppDriver.welcome()
        PrefsStore.INSTANCE.clear2()
    }

    /** A user name no earlier run of the shared server has taken. */
    fun newName() = "1" + (System.nanoTime() % 10000000000L).toString().padStart(10, '0')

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
}
