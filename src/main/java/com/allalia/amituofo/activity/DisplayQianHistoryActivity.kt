/*
 * Lists the fortune slips (Qian) stored in the local Realm database, newest first. A tap shows a
 * slip's interpretation, and a long press deletes the slip after confirmation. loadData opens the
 * UI-thread Realm and runs the query. afterInit binds the results to a QianAdapter and, when
 * online and logged in, merges slips from the user's remote qian.txt on a background thread. The
 * merge adds only slips whose id is not yet stored, then records the sync time in preferences. The
 * Realm from loadData stays open while the list is shown and is closed in onDestroy.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.FileDateReader
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.Fortune
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.QianAdapter
import com.allalia.amituofo.model.Qian
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DisplayQianHistoryActivity : BaseActivity() {
    private lateinit var realm: Realm
    private lateinit var qianList: List<Qian> //所有保存在本地的签
    private lateinit var qianIdList: MutableList<String>

    /**
     * Carries the long-pressed slip into the confirm button's callback, which runs later; a second
     * long press before confirming replaces it.
     */
    private lateinit var deleteQian: Qian
    private lateinit var qianAdapter: QianAdapter

    /**
     * The adapter gets the application context rather than the activity, and qianList must already
     * have been loaded by loadData.
     */
    private fun bindQianList() {
        val context = MyApplication.appContext


        //构造适配器
        qianAdapter = QianAdapter(context, R.layout.qian_list_item, qianList)
        val listView = findViewById(R.id.qian_list_view) as ListView
        listView.adapter = qianAdapter
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_display_qian_history)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val layoutView = findViewById(R.id.display_qian_history_layout) as LinearLayout
        changeBackgroundColor(layoutView)

        val listView = findViewById(R.id.qian_list_view) as ListView
        listView.setOnItemClickListener { parent, view, position, id ->
            var title = qianList[position].title
            // Only the text between the first 《 and the first 》 is used as Fortune's lookup key,
            // e.g. "X《Y》Z" gives "Y"; a title lacking either mark is passed whole.
            if (title.contains("《") && title.contains("》")) {
                val i1 = title.indexOf("《") + 1
                val i2 = title.indexOf("》")
                title = title.substring(i1, i2)
            }

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(ChineseConverter.toLocalChinese("解签"))
            dialogBuilder.setMessage(Fortune().getInterpretation(title))
            dialogBuilder.setNegativeButton(ChineseConverter.toLocalChinese("关闭"), null)
            dialogBuilder.show()
        }



        listView.setOnItemLongClickListener{ parent, view, position, id->
            deleteQian = qianList[position]

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(ChineseConverter.toLocalChinese("提示"))
            dialogBuilder.setMessage(ChineseConverter.toLocalChinese("是否确定删除？"))
            dialogBuilder.setPositiveButton(R.string.dialog_button_ok) { dialog, which ->

                    realm.executeTransaction {
                        deleteQian.deleteFromRealm()
                        qianAdapter.notifyDataSetChanged()
                    }
            }
            dialogBuilder.setNegativeButton(ChineseConverter.toLocalChinese("关闭"), null)
            dialogBuilder.show()

            // Returning true consumes the long press, so the click listener does not also open the
            // interpretation dialog.
            true
        }
    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
        // These results are tied to this Realm instance, which must stay open while the list is
        // displayed.
        qianList = realm.where<Qian>().findAll().sort("createTime", Sort.DESCENDING)
        // 10 is only the initial capacity; the list grows to hold one id per stored slip, in the
        // same newest-first order.
        qianIdList = ArrayList(10)

        for (qian:Qian in qianList) {
            qianIdList.add(qian.id)
        }
    }

    override fun afterInit() {
        bindQianList()
        try {
            // The remote file sits under a per-user folder named by AppConfig.userId.
            val filePath = "guanyinlingqian/" + AppConfig.userId + "/qian.txt"
            if (NetworkHelper.instance.isNetworkAvailable(this)
                    && LoginGuard.checkLogin()) {
                        // This block runs on a background thread, and Realm instances are confined
                        // to the thread that opened them, so it opens its own Realm instead of
                        // using the field.
                        doAsync {
                            //比较时间数，时间数大的代表内容最新
                            val lastModifyTime = FileDateReader.readDate(filePath)
                            // The stored sync time is written through toSeconds and read back
                            // through toMillis so it can be compared with the millisecond
                            // Date.time. A null remote date counts as 0L, so it does not start a
                            // merge for any non-negative stored time.
                            if ((lastModifyTime?.time ?: 0L) > FoJingDataManager.toMillis(AppPreferences.netQianUpdateTime)) {
                                val tempRealm = Realm.getDefaultInstance()
                                val tempQianList = tempRealm.where<Qian>().findAll().sort("createTime", Sort.DESCENDING)

                                val qianObjectLineList = GetObjectHelper.readObjectLines(filePath)
                                for (qianObjectLine in qianObjectLineList) {
                                    // Each line of the file is parsed as one JSON Qian; a line
                                    // whose id already exists locally is skipped, so repeating the
                                    // sync does not duplicate stored slips.
                                    val qian = AppConfig.gson.fromJson(qianObjectLine, Qian::class.java)

                                    if (!tempQianList.any { realmQian -> realmQian.id == qian.id }) {
                                        // Each new slip is committed in its own write transaction.
                                        tempRealm.beginTransaction()
                                        tempRealm.copyToRealm(qian)
                                        tempRealm.commitTransaction()
                                    }
                                }
                                // The background Realm is closed on the thread that opened it,
                                // before control returns to the UI thread.
                                tempRealm.close()
                                uiThread {
                                    qianAdapter.notifyDataSetChanged()
                                    // The sync time is recorded only after a merge has run, so
                                    // later visits merge again only when the remote file's date is
                                    // newer than this moment.
                                    AppPreferences.netQianUpdateTime = FoJingDataManager.toSeconds(System.currentTimeMillis())
                                }
                            }
                        }


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm opened in loadData; after this, qianList and the adapter's data can no
        // longer be read.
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
}
