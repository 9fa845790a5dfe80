/*
 * Registers a new account from a user name and a password typed twice. submitRegistration trims
 * and validates the three fields, shows a loading dialog, and then takes one of two paths
 * depending on AppConfig.count. When it is 2, a JSON POST goes to the server through the shared
 * Volley queue. Otherwise the cloud is checked for an existing user file, and a new one is written
 * and uploaded. On success either path shows a toast and finishes the activity, and the dialog is
 * also dismissed on the rejection and error paths.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.FileUtils
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.model.User
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DisplayHelper
import com.allalia.amituofo.util.LoadingDialogs
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.view.ClearEditText
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File

class RegisterActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_register)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // 显示返回图标
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        initTintManager()
        val registerLayout = findViewById<LinearLayout>(R.id.register_layout)
        changeBackgroundColor(registerLayout)

        findViewById<Button>(R.id.register_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                submitRegistration()
            }
        })
    }

    override fun loadData() {

    }

    override fun afterInit() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // 点击返回图标事件
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Deletes any local user.txt under the app files directory, then serializes the user with the
     * shared Gson. It hands the JSON to DataSyncHelper with user.txt as the local name and
     * <userName>/user.txt as the remote path.
     */
    private fun writeUserFile(newUser: User) {
        val userFileName = MyApplication.appContext.filesDir.toString() + "/user.txt"
        val userFile = File(userFileName)
        userFile.delete()
        val userStr = AppConfig.MY_GSON.toJson(newUser)
        DataSyncHelper.writeFileAndUpload("user.txt", userStr, newUser.userName + "/user.txt", true)
    }

    /**
     * Runs on the calling thread before any background work starts. It fails first when there is
     * no network, then when <userName>/user.txt already exists; in that case the name field
     * regains focus with the cursor after its last character.
     */
    private fun checkUserFileAvailable(newUserName: String): Boolean {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            val acc = Toast.makeText(this, R.string.cloud_network_unavailable, Toast.LENGTH_SHORT)
            acc.show()
            return false
        }
        val exist = FileUtils.exists(newUserName + "/user.txt")
        if (exist) {
            val acc = Toast.makeText(this, R.string.user_exist, Toast.LENGTH_SHORT)
            acc.show()
            findViewById<ClearEditText>(R.id.register_user_name).requestFocus()
            findViewById<ClearEditText>(R.id.register_user_name).setSelection(newUserName.length)
            return false
        }
        return true
    }

    private fun validateInput(newUserName: String, pwd: String, repeatPwd: String): Boolean {
        // Zero means no error, since Android resource IDs are never zero. The first failing check
        // wins, so with both name and password empty only the empty-name message shows.
        var msg = 0
        if (TextUtils.isEmpty(newUserName)) {
            msg = R.string.user_name_cannot_empty
        } else if (TextUtils.isEmpty(pwd)) {
            msg = R.string.password_cannot_empty
        } else if (TextUtils.isEmpty(repeatPwd)) {
            msg = R.string.confirm_password
        } else if (pwd != repeatPwd) {
            msg = R.string.password_not_same
        }

        if (msg > 0) {
            val acc = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            acc.show()
            return false
        }
        return true
    }

    private fun submitRegistration() {
        DisplayHelper.hideKeyboard(this)
        val newUserName = findViewById<ClearEditText>(R.id.register_user_name).text.toString().trim()
        val pwd = findViewById<ClearEditText>(R.id.register_pwd).text.toString().trim()
        val repeatPwd = findViewById<ClearEditText>(R.id.register_repeat_pwd).text.toString().trim()
        if (!validateInput(newUserName, pwd, repeatPwd)) {
            return
        }
        val registerProgressDialog = LoadingDialogs.createLoadingDialog(this)
        registerProgressDialog.show()

        try {
            // A count of 2 selects the server request, and any other value takes the cloud file
            // path.
            if (AppConfig.count == 2) {
                doAsync {
                    val userJson = JSONObject()
                    userJson.put("userName", newUserName)
                    userJson.put("password", pwd)
                    userJson.put("fromType", 1)
                    // The name is also sent as mobile only when it passes the phone number check.
                    if (DataSyncHelper.isValidPhoneNumber(newUserName)) {
                        userJson.put("mobile", newUserName)
                    }
                    val jsonObjectRequest: Request<JSONObject> = JsonObjectRequest(Request.Method.POST, AppConfig.serverUrl("https://server.example/app/user/save")
                            , userJson

                            , Response.Listener<JSONObject> { response ->
                        uiThread {
                            registerProgressDialog.dismiss()
                            // A code of 0 means success. Any other code shows the server's msg in
                            // the local Chinese script and leaves the form open for another try.
                            if (response.getInt("code") == 0) {
                                val acc = Toast.makeText(this@RegisterActivity, R.string.register_success, Toast.LENGTH_SHORT)
                                acc.show()
                                finish()
                            } else {
                                val acc = Toast.makeText(this@RegisterActivity, ChineseConvertUtils.toLocalChinese(response.getString("msg")), Toast.LENGTH_SHORT)
                                acc.show()
                            }
                        }

                    }, Response.ErrorListener { error ->
                        VolleyErrorLogger.onErrorResponse(error)
                        registerProgressDialog.dismiss()
                    })
                    // Sets a 10000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a
                    // slow server gets one attempt before the error listener runs.
                    jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(10000, 0, 1.0f))
                    AppConfig.volleyManager.add(jsonObjectRequest)
                }
            } else {
                // The existence check runs synchronously here, so a missing network or a taken
                // name returns before any file is written.
                if (!checkUserFileAvailable(newUserName)) {
                    registerProgressDialog.dismiss()
                    return
                }
                doAsync {
                    val newUser = User()
                    newUser.userName = newUserName
                    newUser.password = pwd

                    // Runs on the background thread, so the toast and finish happen only after
                    // writeUserFile returns.
                    writeUserFile(newUser)

                    uiThread {
                        val acc = Toast.makeText(this@RegisterActivity, R.string.register_success, Toast.LENGTH_SHORT)
                        acc.show()
                        registerProgressDialog.dismiss()
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            registerProgressDialog.dismiss()
        }
    }

    /**
     * Both lifecycle overrides only delegate to the base class.
     */
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object
}
