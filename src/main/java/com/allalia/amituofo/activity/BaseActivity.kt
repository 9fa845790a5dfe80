/*
 * Base activity that runs a fixed startup order and supplies shared window and settings helpers to
 * its subclasses. onCreate starts the push agent, then calls loadData, initViews and afterInit in
 * that order, so subclasses fill in those hooks instead of overriding onCreate. Subclasses call
 * helpers from their hooks to set brightness, the status-bar tint and the background colour, using
 * AppPreferences and FoJingDataManager as shared state. showQuickSettingsDialog builds a dialog
 * whose checkboxes and spinner write straight to AppPreferences through the nested listeners, and
 * the light-off box also reapplies the window brightness.
 */
package com.allalia.amituofo.activity

import android.annotation.TargetApi
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.util.ChineseConverter.toLocalChinese
import com.umeng.message.PushAgent

abstract class BaseActivity: AppCompatActivity() {
    /* 通过代码改变界面亮度 */
    fun setWindowBrightness(brightness: Int = 0, refresh: Boolean = false) {
        // Does nothing unless light-off mode is on or the caller forces a refresh. With light-off
        // on, the passed level is used; otherwise the system level is used, so a refresh with
        // light-off off restores the device brightness.
        if (AppPreferences.isLightOff || refresh) {
            val brightness2 = (if (AppPreferences.isLightOff) brightness else getSystemBrightness())
            val window = window
            val lp = window.attributes
            // Maps the 0–255 level to the window's 0.0–1.0 scale, e.g. 128 gives about 0.502 and
            // the default 0 gives 0.0, a dark screen.
            lp.screenBrightness = 1.0f * brightness2 / 255.0f
            window.attributes = lp
        }
    }

    /**
     * Sets or clears the translucent-status flag. On API 21 and above it then clears that flag
     * again and draws the bar background in a fixed colour, so there only the colour takes effect.
     */
    @TargetApi(19) private fun setStatusBarTranslucent(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            win.statusBarColor = Color.rgb(63, 81, 181)

        }
    }

    /* 获取硬件亮度 */
    private fun getSystemBrightness(): Int {
        var systemBrightness = 0
        try {
            // Reads the device's 0–255 brightness setting; if the setting is missing, 100 is
            // returned instead.
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            systemBrightness = 100
        }
        return systemBrightness
    }

    fun changeBackgroundColor(layout: View){
        layout.setBackgroundColor(FoJingDataManager.getThemeColor())
    }

    //view初始化前加载数据
    protected abstract fun loadData()
    //view初始化
    protected abstract fun initViews(savedInstanceState: Bundle?)
    //view初始化后
    protected abstract fun afterInit()

    /**
     * Stays null until initTintManager creates it.
     */
    private var tintManager: com.readystatesoftware.systembartint.SystemBarTintManager?=null

    /**
     * Call this after setContentView. It tints both the status and navigation bars with
     * colorPrimary.
     */
    fun initTintManager() {
        //透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // 透明状态栏
            setStatusBarTranslucent(true)
        }
        // create our manager instance after the content view is set
        tintManager = com.readystatesoftware.systembartint.SystemBarTintManager(this@BaseActivity)
        // enable status bar tint
        tintManager?.run {
            this.setStatusBarTintEnabled(true)
            this.setNavigationBarTintEnabled(true)
            this.setStatusBarTintResource(R.color.colorPrimary)
        }
    }

    /**
     * Negative-button handler with an empty body; AlertDialog dismisses itself on a button click,
     * so the close button still closes the dialog.
     */
    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    /**
     * On each toggle, writes the box's checked state to the count-vibrate preference.
     */
    class AutoBrightnessListener(var box: CheckBox): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
            AppPreferences.setCountVibrate(box.isChecked)
        }
    }

    /**
     * On each toggle, writes the box's checked state to the PlayMuYuOneTime preference.
     */
    class ScreenLockListener(private val box: CheckBox): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            AppPreferences.setPlayMuYuOneTime(box.isChecked)
        }
    }

    class IntervalSelectListener(private val spinner: Spinner): AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            // Every item in the list built by showQuickSettingsDialog is a numeric string, so
            // toInt parses the selected text.
            AppPreferences.setCountSize(spinner.selectedItem.toString().toInt())
            // Reads countSize rather than the parsed value, so it must stay after setCountSize.
            AppPreferences.setTenChecked(AppPreferences.countSize == 10)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
        }
    }

    //可根据不同activity重写弹出不同对话框
    open fun showQuickSettingsDialog() {
        // Inflated without a parent because the view is handed to the dialog built below.
        val view =  LayoutInflater.from(this).inflate(R.layout.dialog_quick_settings, null)
        //播放提示音设置
        val autoBrightnessBox = view.findViewById<CheckBox>(R.id.play_count_sound_box)
        // Each box is set from the stored value before its listener is attached, so setting the
        // initial state writes nothing back.
        autoBrightnessBox.isChecked = AppPreferences.isCountVibrate
        autoBrightnessBox.setOnCheckedChangeListener(AutoBrightnessListener(autoBrightnessBox))
        val screenLockedBox = view.findViewById<CheckBox>(R.id.muyu_auto_box)
        screenLockedBox.isChecked = AppPreferences.isPlayMuYuOneTime
        screenLockedBox.setOnCheckedChangeListener(ScreenLockListener(screenLockedBox))
        //恢复/点亮屏幕
        val lightOffBox = view.findViewById<CheckBox>(R.id.light_off_box)
        lightOffBox.isChecked = AppPreferences.isLightOff
        lightOffBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Saves the new state, then refreshes the brightness. Turning it on dims the
                // window to level 0; turning it off restores the system level.
                AppPreferences.setLightOff(lightOffBox.isChecked)
                if(AppPreferences.isLightOff){
                    val t = Toast.makeText(this@BaseActivity, "再次点击恢复屏幕亮度".toLocalChinese(), Toast.LENGTH_LONG)
                    t.show()
                }
                //恢复屏幕
                setWindowBrightness(refresh = true)
            }
        })
        val spinner = view.findViewById<Spinner>(R.id.interval)
        val spinnerItems = arrayOf("1","3","10","50", "108").toList()
        val s = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems)
        s.setDropDownViewResource(R.layout.spinner_drop_down_item)
        spinner.adapter = s
        // Preselects the item equal to the stored countSize, e.g. 10 selects index 2. If nothing
        // matches, no selection is made here.
        for (i in spinnerItems.indices) {
            if (spinnerItems[i].toInt() == AppPreferences.countSize) {
                spinner.setSelection(i)
                break
            }
        }
        spinner.onItemSelectedListener = IntervalSelectListener(spinner)
        //加载对话框
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("便捷操作".toLocalChinese())

        alertDialogBuilder.setView(view)

        alertDialogBuilder.setNegativeButton("关闭".toLocalChinese(), DismissDialogListener)
        val dialog = alertDialogBuilder.create()

        // Skips showing the dialog when the activity is finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mPushAgent = PushAgent.getInstance(MyApplication.appContext)
        mPushAgent.onAppStart()
        // The order matters: loadData runs before initViews has set any layout, so it must not
        // touch views directly, and afterInit runs once the views exist.
        loadData()
        initViews(savedInstanceState)
        afterInit()
    }
}
