/*
 * Times one continuous run of plays and stores the average time per play for the item picked in
 * the spinner. After a non-zero count is entered, the start button records a Date, starts the
 * chronometer and locks both inputs. The end button unlocks them and divides the elapsed
 * milliseconds by the count. It then either rejects the result or saves it as a preference and
 * closes. A Realm instance is opened in loadData and closed in onDestroy, so every screen that
 * opens it also releases it.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.StringUtils
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_setting_continue_record.*
import java.util.Date

class SettingContinueRecordActivity:BaseActivity(){
    private lateinit var realm: Realm
    private lateinit var startDate:Date
    private lateinit var endDate:Date

    private fun initNameSpinner(){

        // The spinner shows AppConfig.itemList directly, so a spinner position equals an index
        // into that list.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, AppConfig.itemList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        name_continue_setting.adapter = adapter
        val appName = AppConfig.appName
        // Preselects the entry equal to AppConfig.appName; if no entry matches, the spinner keeps
        // its default first position.
        for(i in AppConfig.itemList.indices) {
            if(AppConfig.itemList[i] == appName){
                name_continue_setting.setSelection(i)
                break
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_setting_continue_record)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()

        changeBackgroundColor(setting_continue_record_layout)
        qty_continue_setting.isCursorVisible = false
        qty_continue_setting.setOnClickListener{
            qty_continue_setting.isCursorVisible = true
        }
        time_start.setOnClickListener {
            // Each branch below replaces this placeholder with a string resource id, so the toast
            // always gets a real message.
            var msgString = 0
            if(TextUtils.isEmpty(qty_continue_setting.text.toString())){
                msgString =   R.string.please_set_play_times
            }else if (qty_continue_setting.text.toString().toInt() == 0){
                msgString =   R.string.play_times_greater_than_zero
            }else{
                msgString = R.string.period_qty_start
                // startDate is set only here, and time_end only becomes visible here, so the end
                // handler never reads an uninitialised startDate.
                startDate = Date()
                time_start.visibility = View.GONE
                time_end.visibility = View.VISIBLE
                name_continue_setting.isEnabled = false
                // Locking the count field while timing keeps the divisor in the end handler equal
                // to the count that was validated as non-zero here.
                qty_continue_setting.isEnabled = false
                chronometer.format ="%s"
                // Resetting base to the current elapsed time makes the chronometer count up from
                // 00:00.
                chronometer.base = SystemClock.elapsedRealtime()
                chronometer.start()
            }
            val msg = Toast.makeText(this,msgString,Toast.LENGTH_SHORT)
            msg.show()
            return@setOnClickListener
        }
        time_end.setOnClickListener{
            endDate = Date()
            chronometer.stop()
            time_start.visibility = View.VISIBLE
            time_end.visibility = View.GONE
            name_continue_setting.isEnabled = true
            qty_continue_setting.isEnabled = true
            // Falls back to 10 plays only when the field is empty; the start check normally keeps
            // it filled and non-zero.
            var num = if(StringUtils.isNotEmpty(qty_continue_setting.text.toString())) qty_continue_setting.text.toString().toLong() else 10L
            // Date.time values are milliseconds, so this is milliseconds per play, truncated, e.g.
            // 60000 ms over 20 plays gives 3000.
            var average:Long = (endDate.time - startDate.time)/num
            if(average<300){
                val msg = Toast.makeText(this,R.string.min_average_fiveminutes,Toast.LENGTH_SHORT)
                msg.show()
                // On rejection the chronometer display is reset while inputs are already unlocked,
                // so the user can start a new run.
                chronometer.base = SystemClock.elapsedRealtime()
            }else{
                // The key is the uppercased pinyin of the selected item name plus a fixed suffix,
                // which gives each item its own stored average.
                val key = PinyinUtils.toPinyin(name_continue_setting.selectedItem.toString()).toUpperCase()+"_ONE_RECORD_TIMES"
                PreferenceDelegate(key,20171218L).saveValue(average)

                val msg = Toast.makeText(this,R.string.save_success,Toast.LENGTH_SHORT)
                msg.show()
                finish()
            }
        }

    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
    }

    override fun afterInit() {
        initNameSpinner()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
