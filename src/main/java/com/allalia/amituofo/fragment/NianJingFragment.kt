/*
 * Shows a grid of recited-sutra records and keeps each one's running total and per-day counts in
 * Realm. prepareData opens the Realm instance and a location client, onSetupComplete starts a
 * single location request, and onDestroy releases both. Each onResume re-queries records of type 1
 * and today's non-zero day statistics, then wraps them in a new RecordAdapter. A tap adds one
 * through changeCount. A long press opens an edit dialog that can book a count to an earlier date,
 * rename the record, delete it or subtract one. After each write, updateAdapter rebuilds the
 * adapter over the same live results.
 */
package com.allalia.amituofo.fragment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.FeedbackActivity
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.RecordAdapter
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.umeng.analytics.MobclickAgent
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.jetbrains.anko.startActivity
import java.util.Calendar
import java.util.Date

/**
 * 念经功能
 */
class NianJingFragment: BaseFragment() {

    /**
     * Managed Realm record picked by the last long press. Every button in the edit dialog reads or
     * writes this object, and it stays set after the dialog closes.
     */
    private var selectedRecord: Record? = null
    /**
     * Opened in prepareData and closed in onDestroy. Every query and transaction in this fragment
     * goes through it, so it must be open before onResume calls loadRecords.
     */
    private lateinit var realm: Realm
    /**
     * Reassigned by each loadRecords call. updateAdapter reuses it without re-querying, so
     * loadRecords must have run once before any write path.
     */
    private lateinit var records: RealmResults<Record>
    private lateinit var adapter: RecordAdapter
    private lateinit var alertDialog: AlertDialog
    /**
     * Today's statistics with a positive count, captured when loadRecords last ran. Like records,
     * it is only refreshed by loadRecords.
     */
    private lateinit var dayStatisticsList: List<DayStatistic>

    /**
     * Nullable so onDestroy can drop them. startLocation skips each call whose client or option is
     * null.
     */
    private var locationClient: AMapLocationClient?= null
    private var locationOption: AMapLocationClientOption?= null

    /**
     * Read once when the fragment object is built. The year, month and day seed the date picker,
     * so a fragment kept past midnight still opens the picker on its creation day.
     */
    private val calendar = Calendar.getInstance()
    private val year:Int = calendar.get(Calendar.YEAR)
    private val month:Int = calendar.get(Calendar.MONTH)
    private val day:Int = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * Day the loaded lists belong to. It is compared with today before each count change to decide
     * whether to reload.
     */
    private var currentDate:String = DateHelper.instance.today()

    override fun prepareData() {
        realm = Realm.getDefaultInstance()

        // activity!! throws if the fragment has no activity at this point.
        locationClient = AMapLocationClient(activity!!)
        locationOption = AMapLocationClientOption()
    }

    override fun onSetupComplete() {
        // Starts the one-shot location request configured in startLocation.
        startLocation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nian_jing, container, false)
    }

    override fun setupToolbar() {
        // Each line looks the toolbar up again. view!! throws if this runs before the view exists.
        view!!.findViewById<Toolbar>(R.id.nian_jing_toolbar).setTitle(R.string.dan_yi_ni_jing_dao_zhan_cheng_fo)
        view!!.findViewById<Toolbar>(R.id.nian_jing_toolbar).setLogo(R.mipmap.nianjing)

        view!!.findViewById<Toolbar>(R.id.nian_jing_toolbar).inflateMenu(R.menu.nian_jing_empty_menu)
        // Returns true for the two handled items so the menu treats them as consumed, and false
        // for anything else.
        view!!.findViewById<Toolbar>(R.id.nian_jing_toolbar).setOnMenuItemClickListener{
            when(it.itemId){
                R.id.action_add_fojing->{
                    showAddDialog()
                    true
                }
                R.id.action_feedback-> {
                    activity?.let { activity -> activity.startActivity<FeedbackActivity>() }  //跳转反馈页面
                    true
                }
                else -> false
            }
        }
    }

    override fun setupListeners(savedInstanceState: Bundle?) {
        // A tap adds one to the tapped record for today. The long-press handler returns true so
        // the tap handler does not also fire.
        view!!.findViewById<GridView>(R.id.classic_list).setOnItemClickListener { _, _, position, _ ->
            changeCount(position, 1) }
        view!!.findViewById<GridView>(R.id.classic_list).setOnItemLongClickListener { _, _, position, _ ->
            selectRecord(position); true }
    }

    override fun onResume() {
        // Theme and list are rebuilt before super.onResume. Each resume therefore replaces
        // records, dayStatisticsList and the adapter with fresh query results.
        val layout = view!!.findViewById<LinearLayout>(R.id.nian_jing_layout)
        applyTheme(layout)
        loadRecords()
        super.onResume()
        // Paired with onPageEnd in onPause, so each visible stretch is reported as one page visit.
        MobclickAgent.onPageStart("NianJingFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("NianJingFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() {}

    override fun onDestroy() {
        super.onDestroy()
        // After this close, any further realm call from this fragment's dialogs or listeners would
        // hit a closed instance.
        realm.close()

        // The client is destroyed first, then both references are nulled so startLocation's checks
        // skip them.
        if (locationClient != null)
            locationClient!!.onDestroy()
        locationClient = null
        locationOption = null
    }

    /* 记录念经次数 */
    private fun changeCount(position: Int, delta: Int, date: String = DateHelper.instance.today()) {
        // A zero delta writes nothing. Deltas above 100000 are refused with a toast. Negative
        // deltas pass and are clamped at zero below. The default date is today, so a grid tap
        // always counts toward today.
        if (delta == 0) {
            return
        }
        if (delta > 100000) {
            activity?.let {
                val toast = Toast.makeText(it, ChineseConverter.toLocalChinese("\u6dfb\u52a0\u62a5\u6570\u6570\u91cf\u4e0d\u80fd\u5927\u4e8e10\u4e07"), Toast.LENGTH_LONG)
                toast.show()
            }
            return
        }

        // If the day has rolled over, records and today's statistics are reloaded first, so the
        // grid does not keep showing yesterday's figures.
        refreshIfDateChanged()

        // The grid item is used only for its name. The managed record is fetched again by that
        // name, so names act as keys, and findFirst takes the first match if two records share a
        // name.
        val record = view!!.findViewById<GridView>(R.id.classic_list)
            .getItemAtPosition(position) as Record
        val query = realm.where(Record::class.java)
        query.equalTo("name", record.name)
        val realmRecord = query.findFirst()

        // The record total and the day statistic change inside one transaction, which is committed
        // once at the end.
        realm.beginTransaction()

        if (realmRecord != null) {
            realmRecord.count += delta
        }
        // Totals never go below zero. A count of 3 with delta -5 gives -2, which is reset to 0.
        if (realmRecord!!.count < 0) {
            realmRecord.count = 0
        }

        // There is one DayStatistic row per name and date string. The edit dialog passes its
        // chosen date, so counts can be booked to an earlier day.
        var statisticsQuery = realm.where(DayStatistic::class.java)
        statisticsQuery.equalTo("name", record.name)
        statisticsQuery.equalTo("statisticDate", date)
        var dayStatistic = statisticsQuery.findFirst()

        // A new row starts at the delta clamped at zero, so a negative first entry for a day
        // creates a row with count 0. It copies the record's type and is added through
        // copyToRealm.
        if (dayStatistic == null) {
            dayStatistic = DayStatistic()
            dayStatistic.name = record.name
            dayStatistic.type = realmRecord.type
            dayStatistic.count = delta
            if (dayStatistic.count < 0) {
                dayStatistic.count = 0
            }
            dayStatistic.statisticDate = date
            dayStatistic.createTime = Date()

            realm.copyToRealm(dayStatistic)
        } else {
            // An existing row gets the same clamp, so 2 with delta -4 becomes 0. Its update time
            // is then stamped.
            dayStatistic.count += delta
            if (dayStatistic.count < 0) {
                dayStatistic.count = 0
            }
            dayStatistic.updateTime = Date()
        }

        // 更新每日学习步骤
        if (date == DateHelper.instance.today()) {
            // Scores are recorded only for positive deltas booked to today. A name containing the
            // first localized phrase records score 0. A name containing any of the six listed
            // titles records score 8. Both can fire for one name.
            val name = record.name
            if (delta > 0 && name.contains(ChineseConverter.toLocalChinese("\u6668\u671d\u5341\u5ff5"))) {
                StudyRecordRepository.recordScore(0)
            }
            if (delta > 0 &&
                (name.contains(FoJingDataManager.getStringById(R.string.wu_liang_shou_jing))
                        || name.contains(FoJingDataManager.getStringById(R.string.amitabha_sutra))
                        || name.contains(FoJingDataManager.getStringById(R.string.guan_wu_liang_shou_fo_jing))
                        || name.contains(FoJingDataManager.getStringById(R.string.li_sheng_lun))
                        || name.contains(FoJingDataManager.getStringById(R.string.long_shu_jing))
                        || name.contains(FoJingDataManager.getStringById(R.string.xiao_bu_wu_liang_shou_jing)))) {

                StudyRecordRepository.recordScore(8)
            }
        }

        realm.commitTransaction()

        // Rebuilds the adapter over the same live results so the grid shows the new totals.
        updateAdapter()
    }

    /* 添加经典对话框 */
    private fun showAddDialog() {
        // Dialog with a single name field.
        val dialogView = LayoutInflater.from(activity!!).inflate(R.layout.dialog_add_classic, null)
        val name = dialogView.findViewById<View>(R.id.new_classic_name) as EditText
        // 添加
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setTitle(R.string.add_new_classic)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                // An empty name shows a toast and opens a fresh dialog, because the button click
                // has already closed this one. A non-empty name goes to addFoJing, and the grid is
                // refreshed only when that call returns true.
                val newName = name.text.toString()
                if (TextUtils.isEmpty(newName)) {
                    activity?.let {
                        val toast = Toast.makeText(it, R.string.classic_name_should_not_be_empty, Toast.LENGTH_SHORT)
                        toast.show()
                    }

                    showAddDialog()
                    return
                } else if (FoJingDataManager.addFoJing(newName)) {
                    updateAdapter()
                }
            }
        })
        // 取消
        alertDialogBuilder.setNegativeButton(R.string.cancel, CancelClickListener)

        // Kept in the field so the focus listener below can reach its window. It is not shown if
        // the activity is finishing.
        alertDialog = alertDialogBuilder.create()
        if (!activity!!.isFinishing)
            alertDialog.show()

        // Forces the soft keyboard open whenever the name field gains focus.
        name.setOnFocusChangeListener{ _, hasFocus ->
            if (hasFocus)
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /* 长按弹出对话框 */
    private fun selectRecord(position: Int) {
        // Get the object selected
        val record = view!!.findViewById<GridView>(R.id.classic_list)
            .getItemAtPosition(position) as Record
        // Fetches the managed record by the tapped item's name into selectedRecord before the
        // dialog opens, because all of the dialog's buttons act on that object.
        val query = realm.where(Record::class.java)
        query.equalTo("name", record.name)
        selectedRecord = query.findFirst()
        openEditDialog(position)
    }

    /* 长按对话框 */
    private fun openEditDialog(position: Int) {
        val dialogView = LayoutInflater.from(activity!!).inflate(R.layout.dialog_edit_classic, null)
        val name = dialogView.findViewById<View>(R.id.classic_name) as EditText
        val count = dialogView.findViewById<View>(R.id.classic_count) as EditText

        // The date field starts at today and takes no keyboard input. Releasing a touch on it
        // opens the date picker, and the parent is told not to intercept the touch.
        val date = dialogView.findViewById<View>(R.id.classic_date) as EditText
        date.setText(DateHelper.instance.today())
        date.inputType = InputType.TYPE_NULL
        date.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                openDatePicker(event, date)
            }
            // Returning false lets the field keep its normal touch handling.
            false
        }

        name.setText(selectedRecord?.name)
        // Construct the Dialog
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setTitle(R.string.what_do_you_want_to_do)
        alertDialogBuilder.setView(dialogView)
        // Add the Save button and its onclick listener.
        alertDialogBuilder.setPositiveButton(R.string.save, object :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                // Checks run in this order: name present, date present, date not after now. Each
                // failure shows a toast and reopens the dialog, which resets the name to the
                // record's current name and the date to today.
                val newName = name.text.toString()
                if (TextUtils.isEmpty(newName)) {
                    activity?.let {
                        val toast = Toast.makeText(it, R.string.name_should_not_be_empty, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    openEditDialog(position)
                    return
                }

                val newDate = date.text.toString()
                if (TextUtils.isEmpty(newDate)) {
                    activity?.let {
                        val toast = Toast.makeText(it, ChineseConverter.toLocalChinese("\u8bf7\u9009\u62e9\u62a5\u6570\u65e5\u671f"), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    openEditDialog(position)
                    return
                } else if (DateHelper.instance.parseDate(date.text.toString())!!.after(DateHelper.instance.now())) {
                    activity?.let {
                        val toast = Toast.makeText(it, ChineseConverter.toLocalChinese("\u62a5\u6570\u65e5\u671f\u4e0d\u80fd\u5927\u4e8e\u4eca\u5929"), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    openEditDialog(position)
                    return
                }

                // Any count is saved first through changeCount, in its own transaction and under
                // the chosen date. Text that is not an integer becomes 0, which changeCount
                // ignores. Negative numbers subtract, clamped at zero.
                val newCount = count.text.toString()
                if (!TextUtils.isEmpty(newCount)) {
                    changeCount(position, newCount.toIntOrNull() ?: 0, date.text.toString())
                }
                // The rename runs in a second transaction after the count has been saved.
                realm.beginTransaction()

                // Update the name, and the day statistics stored under the old name
                val oldName = selectedRecord?.name
                // Day statistics under the old name are moved to the new name so the history
                // follows the record. toList copies the results, so the loop walks a fixed list
                // while it changes the field the query filtered on.
                if (oldName != null && oldName != newName) {
                    realm.where(DayStatistic::class.java).equalTo("name", oldName).findAll()
                        .toList().forEach { it.name = newName }
                }
                selectedRecord?.name = name.text.toString()

                realm.commitTransaction()

                updateAdapter()
            }
        })

        // Add the Delete button and its onclick listener.
        alertDialogBuilder.setNeutralButton(R.string.ui_delete, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        // The name is read before deleteFromRealm, because a deleted Realm object
                        // can no longer be read. All type 1 day statistics under that name are
                        // then removed in the same transaction.
                        val recordToDelete = selectedRecord?.name
                        selectedRecord?.deleteFromRealm()

                        val statisticsQuery = realm.where(DayStatistic::class.java)
                        statisticsQuery.equalTo("name", recordToDelete)
                        statisticsQuery.equalTo("type", 1)
                        statisticsQuery.findAll().deleteAllFromRealm()

                        adapter.notifyDataSetChanged()
                        activity?.let {
                            val toast = Toast.makeText(it, ChineseConverter.toLocalChinese("\u5220\u9664\u6210\u529f"), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                })
            }
        })

        // Add the minus-one button and its onclick listener.
        alertDialogBuilder.setNegativeButton(R.string.more, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                // A record already at 0 is refused with a toast. Otherwise the record loses one,
                // and its DayStatistic loses one only when above zero. For example, a record at 5
                // whose row is at 0 goes to 4, and the row stays at 0.
                if (selectedRecord!!.count == 0) {
                    activity?.let {
                        val toast = Toast.makeText(it, ChineseConverter.toLocalChinese(selectedRecord?.name + "\u6570\u91cf\u4e3a0\uff0c\u4e0d\u80fd\u51cf1"), Toast.LENGTH_LONG)
                        toast.show()
                    }
                    return
                }

                // The day row comes from getOrCreateDayStatistic for this name and type 1, before
                // this handler opens its transaction.
                val dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, selectedRecord?.name ?: "", 1)
                realm.beginTransaction()
                if (selectedRecord != null) {
                    selectedRecord!!.count = selectedRecord!!.count - 1
                }
                if (dayStatistic.count > 0) {
                    dayStatistic.count = dayStatistic.count - 1
                }

                realm.commitTransaction()
                updateAdapter()

                activity?.let {
                    val toast = Toast.makeText(it, ChineseConverter.toLocalChinese("\u51cf1\u5b8c\u6210"), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
        // Show the dialog
        alertDialog = alertDialogBuilder.create()
        // The keyboard is forced visible when the count field gains focus. That field is focused
        // right after the dialog shows, so the user can type a number at once.
        count.setOnFocusChangeListener{ _, hasFocus ->
            if (hasFocus)
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        if (!activity!!.isFinishing) {
            alertDialog.show()
            count.requestFocus()
        }
    }

    /**
     * Joins the picked parts with dashes, adding one to the zero-based month, so picker month 0 is
     * written as 1. The string then passes through padDateParts with a dash separator before it is
     * written into the field.
     */
    private class DateSetListener internal constructor(private val text: EditText?) : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            text?.setText(DateHelper.instance.padDateParts((year.toString() + "-" + (month + 1) + "-" + dayOfMonth), "-"))
        }
    }

    /* 日期选择器 */
    private fun openDatePicker(event: MotionEvent, text: EditText) {
        // The picker opens on the year, month and day captured when the fragment was created, not
        // on the date already in the field.
        if (event.action == MotionEvent.ACTION_UP) {
            DatePickerDialog(activity!!, DateSetListener(text), year, month, day).show()
        }
    }

    /**
     * Shared no-op for cancel buttons. The dialog closes by itself after the click.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }

    /* 加载经典 */
    private fun loadRecords() {
        // Fetch and display the classics, highest count first.
        val query = realm.where(Record::class.java)
        // Only records of type 1 are shown, highest running total first.
        query.equalTo("type", 1)
        records = query.findAll().sort("count", Sort.DESCENDING)

        val statisticsQuery = realm.where(DayStatistic::class.java)
        // Matched by the exact string from DateHelper.today(). Rows with count 0, such as those
        // clamped by negative entries, are left out.
        statisticsQuery.equalTo("statisticDate", DateHelper.instance.today())
        statisticsQuery.greaterThan("count", 0)
        dayStatisticsList = statisticsQuery.findAll().sort("count", Sort.DESCENDING)

        // A new adapter is built on each load and set on the grid.
        adapter = RecordAdapter(MyApplication.appContext, R.layout.list_item_fojing, records, dayStatisticsList)
        val list = view!!.findViewById<GridView>(R.id.classic_list)
        list.adapter = adapter
        adapter.notifyDataSetChanged()

        view!!.findViewById<GridView>(R.id.classic_list).invalidate()
    }

    private fun refreshIfDateChanged() {
        // Stores the new day only after reloading, so the lists are reloaded once per day change
        // rather than on every call.
        if (currentDate != DateHelper.instance.today()) {
            loadRecords()
            currentDate = DateHelper.instance.today()
        }
    }

    private fun updateAdapter() {
        // Does not re-query. It wraps the existing live results in a new adapter and attaches it
        // only when the view and grid still exist, for example when a dialog button fires after
        // the view was destroyed.
        adapter = RecordAdapter(MyApplication.appContext, R.layout.list_item_fojing, records, dayStatisticsList)
        if (view?.findViewById<GridView>(R.id.classic_list) != null) {
            val list = view!!.findViewById<GridView>(R.id.classic_list)
            list.adapter = adapter
            adapter.notifyDataSetChanged()

            view!!.findViewById<GridView>(R.id.classic_list).invalidate()
        }
    }

    private fun startLocation() {
        val locationListener = LocationChangeListener

        if (locationOption != null) {
            // Configures a single fix rather than continuous updates. Each step is skipped if
            // onDestroy has already nulled the option or client.
            locationOption!!.setOnceLocation(true)
        }
        if (locationClient != null) {
            locationClient!!.setLocationOption(locationOption)
        }

        if (locationClient != null) {
            locationClient!!.setLocationListener(locationListener)
        }
        locationClient?.startLocation()
    }

    private object LocationChangeListener : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation) {
            // Only a result with error code 0 is stored. Its longitude, latitude and address go
            // into AppConfig, with the address passed through setToken.
            if (location.getErrorCode() == 0) {
                AppConfig.longitude = location.longitude
                AppConfig.setLatitude(location.latitude)
                AppConfig.setToken(location.address)
            }
        }
    }
}
