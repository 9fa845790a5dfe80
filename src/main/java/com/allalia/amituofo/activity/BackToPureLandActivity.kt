/*
 * Saves a user's dedication text to Realm and, when the network is available, uploads a one-line
 * JSON summary through DataSyncHelper. loadData creates the Realm instance and the location
 * client. afterInit then starts a single location request, and its listener writes the coordinates
 * and address into AppConfig. saveDedication later reads those shared AppConfig values to build
 * both records. The last submitted text is kept in AppPreferences so initViews can prefill it, and
 * onDestroy releases the location client and closes Realm.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.BackToPureLand

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_back_to_pure_land.*

import org.jetbrains.anko.startActivity

import java.util.Date

class BackToPureLandActivity : BaseActivity() {

    private lateinit var realm: Realm
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    /**
     * 回向发愿
     */
    private fun saveDedication() {
        val toast: Toast
        // Blank input only shows a short toast, and nothing is stored or uploaded.
        if (StringUtils.isNullOrEmpty(back_to_pure_land_content_edit_text.text.toString())) {
            toast = Toast.makeText(this, ChineseConverter.toLocalChinese("\u8bf7\u586b\u5199\u5584\u4e8b\u5185\u5bb9"), Toast.LENGTH_SHORT)
        } else {
            StudyRecordRepository.recordScore(7)
            val backToPureLand = BackToPureLand()
            // Newlines become spaces so the uploaded record stays on the single line that ends
            // with the trailing "\n" in the JSON built below.
            var content = back_to_pure_land_content_edit_text.text.toString().replace("\n", " ")
            backToPureLand.content = content
            backToPureLand.userId = FoJingDataManager.getUniqueId()
            backToPureLand.userName = FoJingDataManager.getPhoneNumber(false)
            // Coordinates and address are whatever the location listener last wrote to AppConfig,
            // so if no fix has arrived yet they keep AppConfig's earlier values.
            backToPureLand.latitude = AppConfig.latitude
            backToPureLand.longitude = AppConfig.longitude
            backToPureLand.address = AppConfig.token
            backToPureLand.createTime = Date()

            // The Realm copy keeps the full text because truncation happens only after this
            // commit.
            realm.beginTransaction()
            realm.copyToRealm(backToPureLand)
            realm.commitTransaction()

            // Example: a 250-character text becomes its first 200 characters plus "......", which
            // is 206 characters, and this shortened form is used only in the uploaded record.
            if (content.length > 200) {
                content = content.substring(0, 200) + "......"
            }

            if (NetworkHelper.isNetworkAvailable(MyApplication.getAppContext())) {
                val fileName = "benefaction_back_" + DateHelper.today() + ".txt"
                val filePath = "benefactionBack/" + fileName
                // 转义用户输入，保证生成的 JSON 合法
                val escapedContent = AppConfig.gson.toJson(content)
                // Gson serializes each string as a quoted, escaped JSON literal. That is why
                // address and content are concatenated without surrounding quotes, while the other
                // fields are wrapped in quotes by hand.
                val escapedAddress = AppConfig.gson.toJson(AppConfig.token)
                val sb = ("{\"userId\":\"" + FoJingDataManager.getUniqueId() + "\",\"userName\":\"" + FoJingDataManager.getPhoneNumber()
                        + "\",\"latitude\":\"" + AppConfig.latitude + "\",\"longitude\":\"" + AppConfig.longitude
                        + "\",\"address\":" + escapedAddress + ",\"content\":" + escapedContent + "}\n")

                DataSyncHelper.writeFojingFile(fileName, ChineseConverter.toSimplified(sb), filePath, false)
            }

            // The raw text, newlines included, is remembered before the field is cleared, and
            // initViews restores it on the next visit.
            AppPreferences.backToPureLandTips = back_to_pure_land_content_edit_text.text.toString()

            back_to_pure_land_content_edit_text.setText("")

            toast = Toast.makeText(this, ChineseConverter.toLocalChinese("\u56de\u5411\u5f80\u751f\u897f\u65b9\u6781\u4e50\u4e16\u754c\u6210\u529f\uff01"), Toast.LENGTH_LONG)
        }

        toast.show()
    }

    //定位监听
    internal object LocationChangeListener : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            if (location!!.errorCode == 0) {
                AppConfig.longitude = location.longitude
                AppConfig.latitude = location.latitude
                AppConfig.token = location.address
            }
        }
    }

    /**
     * Every call uses a safe call, so this does nothing until loadData has created the client and
     * option. Once-location mode delivers a single result rather than continuous updates.
     */
    private fun locationInfo() {
        val aMapLocationListener = LocationChangeListener
        // 设置定位参数
        // 获取一次定位结果：
        locationOption?.isOnceLocation = true

        locationClient?.setLocationOption(locationOption)
        // 设置定位回调监听
        locationClient?.setLocationListener(aMapLocationListener)
        // 启动定位
        locationClient?.startLocation()
    }

    @Override
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_back_to_pure_land)

        //取得ActionBar
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()

        changeBackgroundColor(back_to_pure_land_layout as ScrollView)

        back_to_pure_land_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveDedication()
            }
        })

        if (StringUtils.isNotEmpty(AppPreferences.backToPureLandTips)) {
            back_to_pure_land_content_edit_text.setText(AppPreferences.backToPureLandTips)
            // Selecting the whole restored text means the user's first keystroke replaces it
            // instead of appending to it.
            back_to_pure_land_content_edit_text.setSelection(0, back_to_pure_land_content_edit_text.text.toString().length)
        }

        // The counter is raised before the snackbar is shown, so once the stored count reaches 1
        // this indefinite hint no longer appears.
        if (AppPreferences.lessonBackReminderNum < 1) {
            AppPreferences.lessonBackReminderNum = AppPreferences.lessonBackReminderNum + 1

            val snackbar = Snackbar.make(back_to_pure_land_layout as ScrollView, ChineseConverter.toLocalChinese("\u529f\u8bfe\u56de\u5411\uff0c\u8bf7\u70b9\u51fb\u65cb\u8f6c\u6309\u94ae\u3002"), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(ChineseConverter.toLocalChinese("\u529f\u8bfe\u56de\u5411"), object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The qualified receiver is needed because plain this here refers to the
                    // anonymous listener, not the activity.
                    this@BackToPureLandActivity.startActivity<BackActivity>()
                }

            });
            snackbar.show();
        }
    }

    @Override
    override fun loadData() {
        realm = Realm.getDefaultInstance()

        locationClient = AMapLocationClient(applicationContext)
        //初始化定位参数
        locationOption = AMapLocationClientOption()
    }

    @Override
    override fun afterInit() {
        locationInfo()
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back_to_pure_land, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // The location client is shut down and its reference dropped before Realm is closed, which
        // releases everything created in loadData.
        locationClient?.onDestroy()
        locationClient = null
        realm.close()
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // The help item opens BackActivity, the same screen as the snackbar action in
            // initViews.
            R.id.action_help -> {
                startActivity<BackActivity>()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onPause() {
        super.onPause()
    }

    @Override
    override fun onResume() {
        super.onResume()
    }

    companion object
}
