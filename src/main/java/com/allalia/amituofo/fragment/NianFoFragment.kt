/*
 * Drives the recitation counting screen: a spinner picks the current name, and that day's count is
 * stored through StudyRecordRepository in Realm and shown in a label. The online/offline radio
 * buttons choose how counting works. With online checked, timers keep restarting speech
 * recognition, each result lands in the action field, and the field's watcher matches it against
 * name-specific keywords to add records. With offline checked, a fixed-rate timer adds one record
 * per configured interval. onResume converts stored names to the locale's script, rebuilds the
 * spinner, and either shows the privacy dialog or chains permission requests.
 */
package com.allalia.amituofo.fragment

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.AddFoHaoActivity
import com.allalia.amituofo.activity.AddFoZhouByHandActivity
import com.allalia.amituofo.activity.AddShowFoXiangActivity
import com.allalia.amituofo.activity.BackToPureLandActivity
import com.allalia.amituofo.activity.BluetoothCountActivity
import com.allalia.amituofo.activity.CopyActivity
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.DisplayPrivacyActivity
import com.allalia.amituofo.activity.EatVegetarianDietActivity
import com.allalia.amituofo.activity.SettingContinueRecordActivity
import com.allalia.amituofo.activity.StudyTogetherActivity
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AgreementTexts
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.AppUpdater
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.SpeechResultParser
import com.allalia.amituofo.util.StringUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.io.File
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * prepareData initializes the lateinit realm and speechRecognizer, so every other hook and
 * listener here needs it to have run first.
 */
class NianFoFragment : BaseFragment() {

    /**
     * Opened in prepareData and closed in onDestroy; the queries, transactions and change listener
     * in this fragment all use this instance.
     */
    private lateinit var realm: Realm
    /**
     * Today's statistic row for the current name and mode. refreshFoState replaces it when the
     * selection changes, and the Realm change listener reads its count to refresh the label.
     */
    private var dayStatistic: DayStatistic? = null
    /**
     * Set only around the automatic switch to offline in setupListeners, so the radio listener
     * skips onRadioChecked and the saved engine type stays unchanged.
     */
    private var switchedToOffline = false
    /**
     * True while the offline fixed-rate timer is running. stopReading clears it, and onPause,
     * onRadioChecked and refreshFoState check it before stopping.
     */
    private var isReading = false
    /**
     * Holds SpeechConstant.TYPE_CLOUD or TYPE_LOCAL. It is loaded from AppPreferences in
     * setupListeners and passed to the recognizer in configureRecognizer.
     */
    private var engineType: String? = null
    /**
     * Loaded in prepareData and replaced by the full query in applyScriptConversion.
     */
    private lateinit var recordList: RealmResults<Record>
    /**
     * Created in prepareData and set to null in onDestroy; startLocation uses null-checked calls,
     * so it does nothing outside that window.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    private lateinit var alertDialog: AlertDialog
    /**
     * Time in milliseconds of the last counted record or timer-driven restart; the recognize timer
     * skips a restart within 7000 ms of it.
     */
    private var lastListenTime: Long = 0
    /** 已展示隐私 */
    private var privacyShown = false

    //语音配置对象
    private lateinit var speechRecognizer: SpeechRecognizer

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Captured once when the fragment is constructed, so the date picker opens on that day even if
     * the fragment stays alive past midnight.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

    /**
     * A java.util.Timer cannot be rescheduled after cancel, so startReading and startListening2
     * assign fresh Timer instances before scheduling.
     */
    private var readTimer = Timer()
    private var listenTimer = Timer()

    /**
     * Upper-case pinyin of the current name, passed with every count to StudyRecordRepository;
     * refreshFoState recomputes it when the selection changes.
     */
    private var foHaoPinyin: String = PinyinUtils.toPinyin(AppConfig.appName).toUpperCase()
    /**
     * Keyed by each result's sn field; LinkedHashMap keeps insertion order, so concatenating its
     * values follows arrival order.
     */
    private val resultMap = LinkedHashMap<String, String>()

    private var recognizeTimer = Timer()

    /**
     * Counts non-overlapping matches by compiling find as a regular expression, so characters with
     * regex meaning in it are not taken literally. For example, src "AAA" with find "AA" yields 1.
     */
    private fun countOccurrences(src: String, find: String): Int {
        var count = 0
        val p = Pattern.compile(find)
        val m = p.matcher(src)
        while (m.find()) {
            count++
        }
        return count
    }

    /**
     * Opens the picker only on ACTION_UP, so one tap creates one dialog rather than one per down
     * and up event.
     */
    private fun onDateFieldTouched(event: MotionEvent, text: EditText) {
        if (event.action == MotionEvent.ACTION_UP) {
            DatePickerDialog(
                requireActivity(),
                DateSetListener(text),
                year, month, dayOfMonth
            ).show()
        }
    }

    private class DateSetListener(private val text: EditText?) : DatePickerDialog.OnDateSetListener {

        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // monthOfYear is zero-based, so the third month arrives as 2 and is written as 3;
            // padDateParts then formats each part joined by "-".
            val selected = "$year-${monthOfYear + 1}-$dayOfMonth"
            val formattedDate = DateHelper.instance.padDateParts(selected, "-")
            text?.setText(formattedDate)
        }
    }

    /**
     * Run by listenTimer on the timer's own thread. It hands startListening to an Anko background
     * task, and the uiThread block does nothing with the returned code.
     */
    inner class ListeningTask : TimerTask() {

        override fun run() {
            doAsync {
                val result = speechRecognizer.startListening(recognizerListener)
                uiThread { _ ->
                    result
                }
            }
        }
    }

    /**
     * Writes the latest recognized text into the action field. Setting that text fires the field's
     * TextWatcher, which is how recognition results reach autoCountOnActionText.
     */
    private fun handleRecognizerResult(results: RecognizerResult) {
        val text = SpeechResultParser.parseResult(results.resultString)

        var sn = ""
        try {
            // If the result string is not valid JSON, the stack trace is printed and the text is
            // still stored under the fallback key.
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Clearing first leaves exactly one entry, so the buffer below holds only this result's
        // text rather than the whole session.
        resultMap.clear()
        resultMap[sn] = text

        val resultBuffer = StringBuffer()
        for (key in resultMap.keys) {
            resultBuffer.append(resultMap[key])
        }

        val action = view?.findViewById<EditText>(R.id.action)
        if (action != null) {
            action.setText(resultBuffer.toString())
            // Moves the cursor to the end of the new text.
            action.setSelection(action.length())
        }
    }

    private val initListener = InitListener { _ -> }

    private val recognizerListener = RecognizerCallback()

    //听写结束、会话等相关回调接口类
    inner class RecognizerCallback : RecognizerListener {

        override fun onVolumeChanged(v: Int, bytes: ByteArray) {
            //do nothing
        }

        override fun onBeginOfSpeech() {
            //do nothing
        }

        override fun onEndOfSpeech() {
            //do nothing
        }

        // Partial and final results are handled the same way; isLast is not consulted.
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            handleRecognizerResult(results)
        }

        //会话发生错误回调接口
        override fun onError(error: SpeechError) {
            // Restarts listening on any error, so recognition keeps going without user action
            // until stopListening cancels it.
            speechRecognizer.startListening(recognizerListener)
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            //do nothing
        }
    }

    /**
     * Persists the type only when it differs from the current one, so re-selecting the same button
     * writes nothing.
     */
    private fun saveEngineType(type: String) {
        if (type == engineType) return

        AppPreferences.setNetworkStatus(type)

        //当前选中的听写或转写的Mode
        engineType = type
    }

    /**
     * Stops whichever counting mode is running before the switch, so no timer keeps counting under
     * the mode being left.
     */
    private fun onRadioChecked(checkedId: Int) {
        if (speechRecognizer.isListening)
            stopListening()
        if (isReading)
            stopReading()

        when (checkedId) {
            R.id.offline -> {
                val type = SpeechConstant.TYPE_LOCAL
                saveEngineType(type)
            }
            R.id.online -> {
                val type = SpeechConstant.TYPE_CLOUD
                saveEngineType(type)
            }
        }
    }

    /**
     * Used by the decline button of the privacy dialog: it cancels the dialog and then ends the
     * whole process with System.exit.
     */
    private class ExitClickListener internal constructor(private val dialog: AlertDialog) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.cancel()
            System.exit(0)
        }
    }

    /**
     * Builds a dialog for adding a count on a chosen date. On OK, an empty count, an empty date or
     * a future date shows a toast and falls through to build a fresh, empty dialog. A count over
     * the limit shows a toast and closes, zero closes silently, and any other number is saved.
     */
    private fun showAddRecordDialog() {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_fo_number, null)

        val fo_number = view.findViewById<EditText>(R.id.fo_number)
        val report_date = view.findViewById<EditText>(R.id.report_date)

        report_date.setText(DateHelper.instance.today)
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker.
        report_date.inputType = InputType.TYPE_NULL
        report_date.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            onDateFieldTouched(event, report_date)
            false
        }

        val the_ctx = requireActivity()
        val builder = android.support.v7.app.AlertDialog.Builder(the_ctx)
        builder.setTitle(R.string.add_record)
        builder.setView(view)

        builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->

            if (TextUtils.isEmpty(fo_number.text.toString())) {
                val activity = activity
                if (activity != null) {
                    val toast = Toast.makeText(activity, R.string.tips_input_add_record_count, Toast.LENGTH_SHORT)
                    toast.show()
                }
            } else if (TextUtils.isEmpty(report_date.text.toString())) {
                val activity = activity
                if (activity != null) {
                    val toast = Toast.makeText(activity, ChineseConverter.toLocalChinese("请选择报数日期"), Toast.LENGTH_SHORT)
                    toast.show()
                }
            } else if (DateHelper.instance.parseDate(report_date.text.toString()).after(DateHelper.instance.now())) {
                val activity = activity
                if (activity != null) {
                    val toast = Toast.makeText(activity, ChineseConverter.toLocalChinese("报数日期不能大于今天"), Toast.LENGTH_SHORT)
                    toast.show()
                }
            } else {
                // Text that is not an integer, or overflows Int, becomes Int.MAX_VALUE and so
                // fails the 100000 limit below; for example "99999999999" is rejected with the
                // long toast.
                val count = fo_number.text.toString().toIntOrNull() ?: Int.MAX_VALUE
                if (count > 100000) {
                    val activity = activity
                    if (activity != null) {
                        val toast = Toast.makeText(activity, ChineseConverter.toLocalChinese("添加报数数量不能大于10万"), Toast.LENGTH_LONG)
                        toast.show()
                    }
                } else if (count != 0) {
                    StudyRecordRepository.addRecordCount(
                        AppConfig.appName,
                        foHaoPinyin,
                        count,
                        report_date.text.toString()
                    )

                    // Only entries for a date other than today get this confirmation toast.
                    if (report_date.text.toString() != DateHelper.instance.today) {
                        val activity = activity
                        if (activity != null) {
                            val toast = Toast.makeText(activity, ChineseConverter.toLocalChinese("补录功课成功"), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }
                // Returning here skips the re-show below, so the dialog closes after saving, after
                // a zero count, or after the too-large toast.
                return@OnClickListener
            }
            //校验不通过时重新显示对话框
            showAddRecordDialog()
        })

        builder.setNegativeButton(R.string.cancel, NoOpDialogClickListener)
        // Stored in the alertDialog field so the focus listener below can reach its window.
        alertDialog = builder.create()
        val activity = requireActivity()
        // The dialog is not shown if the host activity is already finishing.
        if (!activity.isFinishing) {
            alertDialog.show()
        }

        // Forces the soft keyboard visible when the count field gains focus.
        fo_number.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val window = alertDialog.window
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
        }
    }

    /**
     * Applies a new spinner selection. It stops any counting and makes the selection the current
     * name in AppConfig and AppPreferences. The mode comes from the stored record's type, or 0
     * when there is no record. It then recomputes foHaoPinyin, picks an image and reloads today's
     * statistic into the count label.
     */
    private fun refreshFoState() {
        if (speechRecognizer.isListening)
            stopListening()
        if (isReading)
            stopReading()
        AppConfig.setAppName(requireView().findViewById<Spinner>(R.id.name).selectedItem.toString())
        AppPreferences.setLastFoName(AppConfig.appName)
        val studyRecord = StudyRecordRepository.findRecord(realm, AppConfig.appName)
        AppConfig.setMode(studyRecord?.type ?: 0)
        foHaoPinyin = PinyinUtils.toPinyin(AppConfig.appName).toUpperCase()

        // A user image at filesDir/foxiang/<pinyin>.jpg takes priority over the built-in
        // drawables. A name without an image that matches none of the four strings gets
        // a_mi_tuo_fo.
        val path = MyApplication.appContext.filesDir.toString() + "/foxiang/" + PinyinUtils.toPinyin(AppConfig.appName) + ".jpg"
        val file = File(path)
        if (file.exists()) {
            val bitmap = BitmapFactory.decodeFile(path)
            requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageBitmap(bitmap)
        } else {
            when (AppConfig.appName) {
                getString(R.string.caidi) -> {
                    requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageResource(R.drawable.cai_di)
                }
                getString(R.string.dizang) -> {
                    requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageResource(R.drawable.di_zang)
                }
                getString(R.string.guanyin) -> {
                    requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageResource(R.drawable.guan_yin)
                }
                getString(R.string.mile) -> {
                    requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageResource(R.drawable.mi_le)
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.fo_pusa_pic).setImageResource(R.drawable.a_mi_tuo_fo)
                }
            }
        }

        dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, AppConfig.appName, AppConfig.mode)
        requireView().findViewById<TextView>(R.id.power).text = dayStatistic?.count.toString()
    }


    /**
     * Rewrites the name of every Record and DayStatistic in one Realm transaction to the script
     * given by targetMode. It then saves that script in AppPreferences, so checkScriptConversion
     * does not repeat the work. A targetMode other than the two known values leaves names
     * unchanged but is still saved.
     */
    private fun applyScriptConversion(targetMode: String) {
        realm.beginTransaction()
        // Reassigns recordList to every Record in the database, replacing the list loaded in
        // prepareData.
        recordList = realm.where(Record::class.java).findAll()
        for (i in 0 until recordList.size) {
            var record: Record
            if (traditionalMode == targetMode) {
                record = recordList[i] ?: continue
                record.name = ChineseConvertUtils.toTraditional(record.name)
            } else if (simplifiedMode == targetMode) {
                record = recordList[i] ?: continue
                record.name = ChineseConvertUtils.toSimplified(record.name)
            }
        }
        val statisticQuery = realm.where(DayStatistic::class.java)
        for (dayStatistic in statisticQuery.findAll()) {
            var statistic: DayStatistic
            if (traditionalMode == targetMode) {
                statistic = dayStatistic ?: continue
                statistic.name = ChineseConvertUtils.toTraditional(statistic.name)
            } else if (simplifiedMode == targetMode) {
                statistic = dayStatistic ?: continue
                statistic.name = ChineseConvertUtils.toSimplified(statistic.name)
            }
        }
        realm.commitTransaction()

        AppPreferences.setLanguage(targetMode)

        // The sync step that follows needs a logged-in user and an available network; otherwise
        // only the local conversion is done.
        if (!LoginGuard.checkLogin()) {
            return
        }
        if (!NetworkHelper.instance.isNetworkAvailable(MyApplication.appContext)) {
            return
        }
        doAsync {
            ResetUploadFlagAction().resetUploadFlag(this@doAsync)
        }
    }

    /**
     * Runs on the Anko background thread. It downloads the server's upload data and calls
     * initializeSettings(false) when nothing comes back or its uploadUUID equals the one stored
     * locally.
     */
    private class ResetUploadFlagAction {
        fun resetUploadFlag(parent: AnkoAsyncContext<NianFoFragment>) {
            val model = DataSyncHelper.downloadUploadData()
            if (model == null || model.uploadUUID == AppPreferences.uploadUUID) {
                DataSyncHelper.initializeSettings(false)
            }
        }
    }

    /**
     * Called from onResume before setupSpinner. For example, on a Taiwan, Hong Kong or Macau
     * locale with "simplified" saved, all names become traditional and "traditional" is saved, so
     * the next call does nothing.
     */
    private fun checkScriptConversion() {
        //优先初始化经文缓存。
        if (AppPreferences.isInitialize) {
            FoJingDataManager.initData()
        }

        // 繁体地区且当前为简体时转换为繁体，简体地区且当前为繁体时转换为简体
        if (ChineseConvertUtils.isTaiwanHkMacauLocale() && simplifiedMode == AppPreferences.language) {
            applyScriptConversion(traditionalMode)
        } else if (ChineseConvertUtils.isChineseLocale() && traditionalMode == AppPreferences.language) {
            applyScriptConversion(simplifiedMode)
        }
    }

    /**
     * Rebuilds the spinner from FoJingDataManager's lesson list and selects the entry equal to
     * AppConfig.appName. If none matches, the spinner keeps its default first position. A
     * selection change reaches the listener from setupListeners, which calls refreshFoState.
     */
    private fun setupSpinner() {
        // 应用内容选择列表
        AppConfig.setItemList(FoJingDataManager.getLessonList())
        val adapter =
            ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, AppConfig.itemList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        val spinner = requireView().findViewById<Spinner>(R.id.name)
        spinner.adapter = adapter

        //设置默认选项
        for (i in AppConfig.itemList.indices) {
            if (AppConfig.itemList[i] == AppConfig.appName) {
                requireView().findViewById<Spinner>(R.id.name).setSelection(i)
                break
            }
        }
    }

    /**
     * Stores coordinates and the address string in AppConfig only when errorCode is 0, AMap's
     * success code. Failed fixes leave earlier values in place.
     */
    private object LocationSaver : AMapLocationListener {
        override fun onLocationChanged(loc: AMapLocation) {
            if (loc.errorCode == 0) {
                AppConfig.setLongitude(loc.longitude)
                AppConfig.setLatitude(loc.latitude)
                AppConfig.setToken(loc.address)
            }
        }
    }

    /**
     * Requests a single fix with isOnceLocation and routes the result to LocationSaver.
     */
    private fun startLocation() {
        // 参数设置
        locationOption?.isOnceLocation = true
        // 参数为AMapLocationClientOption对象
        locationClient?.setLocationOption(locationOption)
        // 注册定位监听
        locationClient?.setLocationListener(LocationSaver)
        // 启动定位
        locationClient?.startLocation()
    }

    /**
     * Ends offline counting: it clears isReading, swaps the start and stop buttons back and
     * cancels readTimer. Exceptions, such as requireView failing after the view is gone, are
     * printed and swallowed.
     */
    private fun stopReading() {
        try {
            isReading = false
            requireView().findViewById<FloatingActionButton>(R.id.read).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.over).visibility = View.GONE
            readTimer.cancel()
            val activity = activity
            if (activity != null) {
                val toast = Toast.makeText(activity, R.string.tips_end_working, Toast.LENGTH_LONG)
                toast.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Ends online counting by cancelling the recognizer and both timers. It leaves isReading
     * alone; callers choose it by checking speechRecognizer.isListening or the online radio
     * button.
     */
    private fun stopListening() {
        try {
            requireView().findViewById<FloatingActionButton>(R.id.read).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.over).visibility = View.GONE
            speechRecognizer.cancel()
            listenTimer.cancel()
            recognizeTimer.cancel()
            val activity = activity
            if (activity != null) {
                val toast = Toast.makeText(activity, R.string.tips_end_working, Toast.LENGTH_LONG)
                toast.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Decides from the recognized text whether to add records for the current name. Each of six
     * names has its own keyword set, and any other name is matched against a stripped copy of
     * itself. Because addRecords clears the field, the watcher fires again with empty text and
     * returns at the empty check.
     */
    private fun autoCountOnActionText() {
        // A null view means the fragment's view is gone, so nothing is counted.
        val spinner = view?.findViewById<Spinner>(R.id.name)
        if (spinner == null) {
            return
        }
        val action = requireView().findViewById<EditText>(R.id.action)
        var actionText = action.text.toString()
        Log.d(TAG, actionText)
        if (StringUtils.isNullOrEmpty(actionText)) {
            return
        }
        // On Taiwan, Hong Kong and Macau locales, the text is converted to traditional script
        // before any keyword comparison.
        if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
            actionText = ChineseConvertUtils.toTraditional(actionText)
        }
        // When the fragment is not attached, getString cannot be used. Matching is skipped and
        // only the isApproveDiscrimination fallback applies.
        if (!isAdded) {
            if (AppPreferences.isApproveDiscrimination) {
                addRecords(1)
            }
            return
        }

        if (AppConfig.appName == getString(R.string.akasa_qingjing_guangmingdabaozhang)) {
            // Counting a repeated keyword lets one utterance add several records. Three
            // occurrences of participle_21 add 3, while a single occurrence falls through to the
            // check below and adds 1.
            val count = countOccurrences(actionText, getString(R.string.participle_21))
            if (count > 1) {
                addRecords(count)
                return
            }
            if (actionText.contains(getString(R.string.participle_21)) || actionText.contains(getString(R.string.participle_27)) || actionText.contains(
                    getString(R.string.participle_28)
                ) || actionText.contains(getString(R.string.participle_1)) || actionText.contains(getString(R.string.participle_2)) || actionText.contains(
                    getString(R.string.participle_3)
                ) || actionText.contains(getString(R.string.participle_4))
            ) {
                addRecords(1)
                return
            }
        } else if (AppConfig.appName == getString(R.string.dizang)) {
            if (actionText.contains(getString(R.string.participle_5)) || actionText.contains(getString(R.string.participle_6)) || actionText.contains(
                    getString(R.string.participle_7)
                )
            ) {
                addRecords(1)
                return
            }
        } else if (AppConfig.appName == getString(R.string.guanyin)) {
            if (actionText.contains(getString(R.string.participle_29)) || actionText.contains(getString(R.string.participle_8)) || actionText.contains(
                    getString(R.string.participle_9)
                ) || actionText.contains(getString(R.string.participle_10)) || actionText.contains(
                    getString(R.string.participle_11)
                )
            ) {
                addRecords(1)
                return
            }
        } else if (AppConfig.appName == getString(R.string.caidi)) {
            if (actionText.contains(getString(R.string.participle_30)) || actionText.contains(getString(R.string.participle_12)) || actionText.contains(
                    getString(R.string.participle_13)
                ) || actionText.contains(getString(R.string.participle_14)) || actionText.contains(
                    getString(R.string.participle_15)
                )
            ) {
                addRecords(1)
                return
            }
        } else if (AppConfig.appName == getString(R.string.mile)) {
            if (actionText.contains(getString(R.string.participle_21)) || actionText.contains(getString(R.string.participle_16)) || actionText.contains(
                    getString(R.string.participle_17)
                ) || actionText.contains(getString(R.string.participle_18)) || actionText.contains(
                    getString(R.string.participle_19)
                )
            ) {
                addRecords(1)
                return
            }
        } else if (AppConfig.appName == getString(R.string.dabao)) {
            if (actionText.contains(getString(R.string.participle_24)) || actionText.contains(getString(R.string.participle_25)) || actionText.contains(
                    getString(R.string.participle_26)
                )
            ) {
                addRecords(1)
                return
            }
        } else {
            // Strips the four participle strings from the name before matching. If that leaves the
            // name empty, contains returns true for any text, so every non-empty result counts.
            val name = AppConfig.appName.replace(getString(R.string.participle_20), "")
                .replace(getString(R.string.participle_21), "")
                .replace(getString(R.string.participle_22), "")
                .replace(getString(R.string.participle_23), "")
            if (actionText.contains(name)) {
                addRecords(1)
                return
            } else {
                // 未完整匹配时，依次比较名称的前两字、前三字和后三字
                if (name.length > 1) {
                    // For example, a stripped four-character name ABCD is tried as ABCD, then AB,
                    // ABC and BCD. The two-character check needs at least two characters, the
                    // three-character checks at least three.
                    if (actionText.contains(name.substring(0, 2))) {
                        addRecords(1)
                        return
                    }
                }
                if (name.length > 2) {
                    if (actionText.contains(name.substring(0, 3))) {
                        addRecords(1)
                        return
                    }
                }
                if (name.length > 2) {
                    if (actionText.contains(name.substring(name.length - 3))) {
                        addRecords(1)
                        return
                    }
                }
            }

        }

        // Fallback for text that matched nothing: with isApproveDiscrimination on, any non-empty
        // result still adds one record.
        if (AppPreferences.isApproveDiscrimination) {
            addRecords(1)
        }
    }

    /**
     * Saves count records for the current name, clears the action field and stamps lastListenTime,
     * which holds off the recognize timer's restart for 7000 ms.
     */
    private fun addRecords(count: Int) {
        StudyRecordRepository.addRecordCount(AppConfig.appName, foHaoPinyin, count)
        requireView().findViewById<EditText>(R.id.action).setText("")

        lastListenTime = System.currentTimeMillis()
        Log.d(TAG, requireView().findViewById<Spinner>(R.id.name).toString() + "：+" + count)
        Log.d(TAG, "------------------------------")
    }

    /**
     * Resets all recognizer parameters, then sets the engine from engineType and asks for JSON
     * results. It must run before listening starts, so a changed engineType takes effect.
     */
    private fun configureRecognizer() {
        //设置参数
        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null)
        // 设置识别引擎
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType)
        //设置返回结果为json格式
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json")
        if ("mandarin" == "en_us") {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us")
        } else {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
            // 设置语言区域
            speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin")
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "60000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "60000")
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0")
        //设置音频保存格式和路径
        speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        // Recorded audio is saved as a wav file under the external storage root, which needs write
        // access to external storage.
        speechRecognizer.setParameter(
            SpeechConstant.ASR_AUDIO_PATH,
            Environment.getExternalStorageDirectory().toString() + "/msc/iat.wav"
        )
    }

    /**
     * Used for the Cancel button; an AlertDialog button still dismisses the dialog after its
     * listener runs.
     */
    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // do nothing
        }
    }

    /**
     * Shows a non-cancelable dialog with the consent text and links to the privacy policy and the
     * user agreement. privacyShown limits it to once per fragment instance, even though onResume
     * calls it each time while the terms are unread. Declining exits the process. Accepting
     * records consent, initializes analytics and starts the storage permission request.
     */
    private fun showPrivacyDialog() {
        // 已展示
        if (privacyShown) {
            return
        }
        val the_ctx = requireActivity()
        val dialog = AlertDialog.Builder(the_ctx).create()
        // show is called before setContentView, so the custom layout replaces the content the
        // dialog installs when first shown.
        dialog.show()
        privacyShown = true
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy_policy)
            window.setGravity(Gravity.CENTER)
            val content = window.findViewById<TextView>(R.id.tips_content)
            val cancel = window.findViewById<TextView>(R.id.btn_cancel)
            val right = window.findViewById<TextView>(R.id.btn_right)

            // 设置部分文字颜色
            val ssb = SpannableStringBuilder()
            ssb.append(AgreementTexts.instance.consentMessage)

            // 设置内容可点击
            val ss1 = AgreementTexts.instance.consentMessage.indexOf("《")
            val fcs1 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<DisplayPrivacyActivity>(
                            "foJingTitle" to AgreementTexts.instance.privacyPolicy
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.blue)
                    ds.isUnderlineText = false
                }
            }
            ssb.setSpan(fcs1, ss1, ss1 + 6, 0)
            // lastIndexOf picks the final 《, so with exactly one 《 both spans cover the same text.
            val ss2 = AgreementTexts.instance.consentMessage.lastIndexOf("《")
            val fcs2 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<DisplayPrivacyActivity>(
                            "foJingTitle" to AgreementTexts.instance.userAgreement
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.blue)
                    ds.isUnderlineText = false
                }
            }
            ssb.setSpan(fcs2, ss2, ss2 + 6, 0)
            // LinkMovementMethod lets the ClickableSpans receive taps.
            content.movementMethod = LinkMovementMethod.getInstance()
            content.setText(ssb, TextView.BufferType.SPANNABLE)

            // 设置点击事件
            cancel.setOnClickListener(ExitClickListener(dialog))
            // Accepting saves the read flag first, so later onResume calls go to the storage
            // permission request instead of this dialog.
            right.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppPreferences.setReadPrivacy(true)
                    // 友盟初始化
                    UMConfigure.init(activity, "YOUR_UMENG_APPKEY", "", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET")
                    // 查看存储权限并请求
                    requestWriteStoragePermission()
                    // 关闭提示
                    dialog.cancel()
                }
            })
        }
    }

    /**
     * Starts offline counting for the selected name. The interval comes from a per-name preference
     * keyed by the upper-case pinyin plus _ONE_RECORD_TIMES. While it still holds the default
     * sentinel, the settings screen opens and nothing starts.
     */
    private fun startReading() {
        try {
            val delayTime: Long by PreferenceDelegate(
                "${PinyinUtils.toPinyin(requireView().findViewById<Spinner>(R.id.name).selectedItem.toString()).toUpperCase()}_ONE_RECORD_TIMES",
                20171218L
            )
            if (delayTime == 20171218L) {
                val activity = activity
                if (activity != null) {
                    activity.startActivity<SettingContinueRecordActivity>()
                }
                return
            }
            isReading = true
            requireView().findViewById<FloatingActionButton>(R.id.read).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.over).visibility = View.VISIBLE
            readTimer = Timer()
            // The interval is both the first delay and the period. With 3000 ms, the first record
            // comes at 3 s and ten records by 30 s. Records are added from the timer thread.
            readTimer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    StudyRecordRepository.addRecordCount(AppConfig.appName, foHaoPinyin, 1)
                }
            }, delayTime, delayTime)
            val activity = activity
            if (activity != null) {
                val toast =
                    Toast.makeText(activity, AppConfig.appName + "，" + getString(R.string.tips_start_working), Toast.LENGTH_SHORT)
                toast.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts online counting. The audio permission request does not block, so listening can begin
     * before permission is granted. With no network, only the cloud engine aborts; the local
     * engine goes ahead.
     */
    private fun startListening2() {
        requestRecordAudioPermission()
        try {
            if (!NetworkHelper.instance.isNetworkAvailable(activity)) {
                if (SpeechConstant.TYPE_CLOUD == engineType) {
                    val activity = activity
                    if (activity != null) {
                        val toast = Toast.makeText(activity, R.string.tips_enable_network, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    return
                }
            }
            configureRecognizer()

            requireView().findViewById<FloatingActionButton>(R.id.read).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.over).visibility = View.VISIBLE
            listenTimer = Timer()
            // listenTimer starts listening at once and then every 60000 ms, the same length as the
            // VAD timeouts set in configureRecognizer.
            listenTimer.scheduleAtFixedRate(ListeningTask(), 0, 60000)
            // 定时检测并自动开始听写
            recognizeTimer = Timer()
            // Every 10 seconds, a background task restarts listening unless a record was counted,
            // or a restart happened, within the last 7000 ms. A count at 5 s blocks the check at
            // 10 s, and the check at 20 s restarts.
            recognizeTimer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    doAsync {
                        // 距离最后一次听写不足7秒时不重新开始
                        if (System.currentTimeMillis() - lastListenTime < 7000) {
                            return@doAsync
                        }
                        speechRecognizer.startListening(recognizerListener)
                        lastListenTime = System.currentTimeMillis()
                    }
                }
            }, 0, 10000)
            val activity = activity
            if (activity != null) {
                val toast =
                    Toast.makeText(activity, AppConfig.appName + "，" + getString(R.string.tips_start_working), Toast.LENGTH_SHORT)
                toast.show()
            }
            // Shown only once, because the flag is saved after the first display.
            if (!AppPreferences.isShownOfflineNianFoTips) {
                val activity = activity
                if (activity != null) {
                    val toast = Toast.makeText(activity, R.string.tips_offline_nian_fo, Toast.LENGTH_SHORT)
                    toast.show()
                }
                // 将变量置为true，以免下次展示提示
                AppPreferences.setShownOfflineNianFoTips(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for RECORD_AUDIO only while isOpenRecord is true, and clears the flag right after
     * asking, so a denial is not asked again from here.
     */
    private fun requestRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(
                MyApplication.appContext,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (AppPreferences.isOpenRecord) {
                requestPermissions(recordAudioPermissions, recordAudioRequestCode)

                val activity = activity
                if (activity != null) {
                    val toast =
                        Toast.makeText(activity, ChineseConverter.toLocalChinese("拒绝权限会导致部分功能不能用，请放心同意"), Toast.LENGTH_LONG)
                    toast.show()
                }

                // 请求授权后把开关变量置为 false， 防止反复请求
                AppPreferences.setOpenRecord(false)
            }
        }
    }

    /**
     * Same single-ask pattern, gated by isOpenStorage. It is reached from onResume once privacy is
     * accepted, from the privacy dialog's accept button, and from onRequestPermissionsResult after
     * the audio request.
     */
    private fun requestWriteStoragePermission() {
        // 查看是否有存储权限
        if (ContextCompat.checkSelfPermission(
                MyApplication.appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (AppPreferences.isOpenStorage) {
                requestPermissions(writeStoragePermissions, writeStorageRequestCode)

                val activity = activity
                if (activity != null) {
                    val toast =
                        Toast.makeText(activity, ChineseConverter.toLocalChinese("拒绝权限会导致部分功能不能用，请放心同意"), Toast.LENGTH_LONG)
                    toast.show()
                }

                // 请求授权后把开关变量置为 false， 防止反复请求
                AppPreferences.setOpenStorage(false)
            }
        }
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * Wires the radio group, the start and stop buttons, the spinner and the action-field watcher,
     * then restores the saved engine choice. With no network and a saved cloud engine, the offline
     * button is checked under switchedToOffline. The UI then shows offline while engineType and
     * the stored preference stay cloud.
     */
    override fun setupListeners(savedInstanceState: Bundle?) {
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // 只有在切换不是因为联网类型不匹配才处理
                if (!switchedToOffline) {
                    onRadioChecked(checkedId)
                }
            }
        })

        // 读取保存的引擎类型
        engineType = AppPreferences.networkStatus
        // The listener is already registered, so checking this button can call onRadioChecked;
        // saveEngineType then returns early because the type equals engineType.
        val radioButton: RadioButton = if (SpeechConstant.TYPE_CLOUD == engineType) {
            requireView().findViewById<RadioButton>(R.id.online)
        } else {
            requireView().findViewById<RadioButton>(R.id.offline)
        }
        radioButton.isChecked = true

        // The start and stop buttons choose the mode from the online radio button, not from
        // engineType.
        requireView().findViewById<FloatingActionButton>(R.id.read).setOnClickListener({
            val onLineRadio = requireView().findViewById<RadioButton>(R.id.online)
            if (onLineRadio.isChecked) {
                startListening2()
            } else {
                startReading()
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.over).setOnClickListener({
            val onLineRadio = requireView().findViewById<RadioButton>(R.id.online)
            if (onLineRadio.isChecked) {
                stopListening()
            } else {
                stopReading()
            }
        })

        requireView().findViewById<Spinner>(R.id.name).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                refreshFoState()
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
                // nothing to do
            }
        }

        requireView().findViewById<EditText>(R.id.action).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //do nothing
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //do nothing
            }

            override fun afterTextChanged(s: Editable) {
                // Runs after every change, including the text set by handleRecognizerResult and
                // the clear done by addRecords.
                autoCountOnActionText()
            }
        })

        // 如果没网的话，把联网类型设置为离线
        if (!NetworkHelper.instance.isNetworkAvailable(activity)) {
            if (SpeechConstant.TYPE_CLOUD == engineType) {
                switchedToOffline = true
                val offLine = requireView().findViewById<RadioButton>(R.id.offline)
                offLine.isChecked = true
                switchedToOffline = false
            }
        }
    }

    /**
     * Each known menu id opens its screen or dialog and returns true; any other id returns false,
     * so the event is left unhandled.
     */
    override fun setupToolbar() {
        //设置Toolbar
        val toolbar = requireView().findViewById<Toolbar>(R.id.nian_fo_toolbar)
        toolbar.setTitle(R.string.nian_fu)
        toolbar.setLogo(R.drawable.amituofo)
        toolbar.inflateMenu(R.menu.menu_nian_fo)//设置右上角的填充菜单
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId

                if (id == R.id.action_add_fo_hao) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<AddFoHaoActivity>()
                    }
                    return true
                } else if (id == R.id.action_manual_record) {
                    // A missing record, or a type other than 0, opens AddFoZhouByHandActivity;
                    // type 0 opens AddShowFoXiangActivity or AddByHandActivity depending on
                    // isShowFoXiang.
                    val studyRecord = StudyRecordRepository.findRecord(realm, AppConfig.appName)
                    if (studyRecord == null || studyRecord.type != 0) {
                        val activity = activity
                        if (activity != null) {
                            activity.startActivity<AddFoZhouByHandActivity>()
                        }

                    } else {
                        // 加号显示功能是否开启
                        if (AppPreferences.isShowFoXiang) {
                            val activity = activity
                            if (activity != null) {
                                activity.startActivity<AddShowFoXiangActivity>()
                            }
                        } else {
                            val activity = activity
                            if (activity != null) {
                                activity.startActivity<AddByHandActivity>()
                            }
                        }
                    }
                    return true
                } else if (id == R.id.action_copy) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<CopyActivity>()
                    }
                    return true
                } else if (id == R.id.action_add_record) {
                    showAddRecordDialog()
                    return true
                } else if (id == R.id.action_back_to_pure_land) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<BackToPureLandActivity>()
                    }
                    return true
                } else if (id == R.id.action_eat_vegetarian_diet_by_web) {
                    //当网络可用时
                    if (NetworkHelper.instance.isNetworkAvailable(activity)
                        && AppConfig.getIndexValue() != 1
                        && AppConfig.getIndexValue() != 2
                    ) {
                        // Reached only with a network and an index value other than 1 or 2;
                        // otherwise DisplayFoJingActivity shows local text.
                        val activity = activity
                        if (activity != null) {
                            activity.startActivity<EatVegetarianDietActivity>()
                        }
                    } else {
                        val activity = activity
                        if (activity != null) {
                            activity.startActivity<DisplayFoJingActivity>(
                                "foJingTitle" to ChineseConverter.toLocalChinese("吃素念佛说明")
                            )
                        }
                    }
                    return true
                } else if (id == R.id.action_bluetooth_count) {
                    // Bluetooth Low Energy APIs start at API level 18, JELLY_BEAN_MR2. Older
                    // devices get the unsupported toast; newer ones still need the BLE system
                    // feature.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        val activity = activity
                        if (activity != null) {
                            val toast =
                                Toast.makeText(
                                    activity,
                                    ChineseConverter.toLocalChinese("您的手机不支持蓝牙计数"),
                                    Toast.LENGTH_LONG
                                )
                            toast.show()
                        }
                    } else {
                        // 检查是否支持低功耗蓝牙
                        if (activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true) {
                            val activity = activity
                            if (activity != null) {
                                activity.startActivity<BluetoothCountActivity>()
                            }
                        } else {
                            val activity = activity
                            if (activity != null) {
                                val toast =
                                    Toast.makeText(
                                        activity,
                                        ChineseConverter.toLocalChinese("您的手机不支持蓝牙计数"),
                                        Toast.LENGTH_LONG
                                    )
                                toast.show()
                            }
                        }
                    }
                    return true
                } else if (id == R.id.action_study_together) {
                    val activity = activity
                    if (activity != null) {
                        activity.startActivity<StudyTogetherActivity>()
                    }
                    return true
                }

                return false
            }
        })
    }

    /**
     * Opens the Realm instance that onDestroy closes, creates the recognizer and the location
     * client, and loads records and today's statistic. The update check runs only after the
     * privacy terms have been accepted.
     */
    override fun prepareData() {
        //创建Realm数据库对象
        realm = Realm.getDefaultInstance()

        //创建语音配置对象
        speechRecognizer = SpeechRecognizer.createRecognizer(activity, initListener)
        recordList = StudyRecordRepository.getRecords(realm)
        dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, AppConfig.appName, AppConfig.mode)

        // location client.
        locationClient = AMapLocationClient(requireActivity())
        // location client option object.
        locationOption = AMapLocationClientOption()

        // 检测更新
        if (AppPreferences.isReadPrivacy) {
            val appUpdater = AppUpdater(requireActivity())
            appUpdater.checkUpdate(false)
        }
    }

    /**
     * Needs locationClient and locationOption from prepareData; while they are null, startLocation
     * does nothing.
     */
    override fun onSetupComplete() {
        startLocation()
    }

    /**
     * Fires after each commit on this Realm instance and rereads dayStatistic's count. Registered
     * in onResume and removed in onPause, it only runs between those two.
     */
    private val recordChangeListener = object : RealmChangeListener<Realm> {
        override fun onChange(element: Realm) {
            requireView().findViewById<TextView>(R.id.power).text = dayStatistic?.count.toString()
        }
    }

    /**
     * Uses the light layout when a user image exists for the pinyin of dashizhi under
     * filesDir/foxiang. Both layouts must provide every view id this fragment looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val logoFile = MyApplication.appContext.filesDir.toString() + "/foxiang/" + PinyinUtils.toPinyin(getString(R.string.dashizhi)) + ".jpg"
        val file = File(logoFile)
        return inflater.inflate(if (!file.exists()) R.layout.fragment_nian_fo else R.layout.fragment_nian_fo_light, container, false)
    }

    /**
     * Releases Realm, the listening timers, the recognizer and the location client. readTimer is
     * cancelled earlier, by onPause through stopReading, when isReading is set.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        listenTimer.cancel()
        recognizeTimer.cancel()
        speechRecognizer.cancel()
        speechRecognizer.destroy()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Stops any counting when the screen leaves the foreground, so neither mode keeps adding
     * records in the background.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(TAG)
        realm.removeChangeListener(recordChangeListener)
        if (speechRecognizer.isListening) {
            stopListening()
        }
        if (isReading) {
            stopReading()
        }
    }

    /**
     * Only the audio request's result leads on to the storage request, so the two system prompts
     * appear one after the other; the grant results are not read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 录音权限请求结束后再请求存储权限
        if (requestCode == recordAudioRequestCode) {
            requestWriteStoragePermission()
        }
    }


    /**
     * checkScriptConversion runs before setupSpinner, and when isInitialize is set it first
     * initializes FoJingDataManager, whose lesson list setupSpinner then reads. The privacy check
     * comes last.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(TAG) // 统计页面
        applyTheme(requireView().findViewById<LinearLayout>(R.id.nian_fo_layout))
        realm.addChangeListener(recordChangeListener)
        checkScriptConversion()
        setupSpinner()

        // 查看是否读过隐私，未读直接弹窗
        if (AppPreferences.isReadPrivacy) {
            requestWriteStoragePermission()
        } else {
            showPrivacyDialog()
        }
    }

    /**
     * The two request codes tell permission results apart in onRequestPermissionsResult; the mode
     * strings are the values AppPreferences.language holds after applyScriptConversion.
     */
    companion object {
        private var TAG = "NianFoFragment"

        private var writeStorageRequestCode = 1
        private var recordAudioRequestCode = 2
        private val writeStoragePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private val recordAudioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

        private var simplifiedMode = "simplified"
        private var traditionalMode = "traditional"
    }

}
