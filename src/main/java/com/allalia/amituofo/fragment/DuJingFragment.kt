package com.allalia.amituofo.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.DisplayLocalPortfoliosActivity
import com.allalia.amituofo.activity.DisplayNetArticleActivity
import com.allalia.amituofo.activity.DisplayPortfoliosActivity
import com.allalia.amituofo.activity.FoJingLibActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ShowPinyinActivity
import com.allalia.amituofo.cloud.FileDateReader
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.util.UriUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingAdapter
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.model.Resource
import com.umeng.analytics.MobclickAgent

import io.realm.Realm
import io.realm.RealmResults

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

import java.util.Date

class DuJingFragment : BaseFragment() {

    private lateinit var foJingTitleList: List<String>
    private lateinit var deleteFoJingTitle: String

    private lateinit var realm: Realm
    private lateinit var foJingList: RealmResults<Resource>
    private lateinit var adapter: FoJingAdapter

    override fun setupToolbar() {
        val toolbar = view!!.findViewById<Toolbar>(R.id.du_jing_toolbar)
        toolbar.setTitle(R.string.drawer_menu_item1)
        toolbar.setLogo(R.drawable.ic_logo)
        toolbar.inflateMenu(R.menu.du_jing_menu)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.scanning -> {
                    activity?.startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.scanning_fo_jing))
                    true
                }
                R.id.fo_jing_lib -> {
                    activity?.startActivity<FoJingLibActivity>()
                    true
                }
                R.id.fs_pick_file -> {
                    pickFile()
                    true
                }
                else -> false
            }
        }
    }

    override fun setupListeners(savedInstanceState: Bundle?) {
        val mainActivity = activity as MainActivity
        view!!.findViewById<ListView>(R.id.fo_jing_list_view).setOnItemClickListener { _, _, position, _ ->
            val foJingTitle = foJingTitleList[position]

            if (StringUtils.isEmpty(foJingTitle)) {
                activity?.toast(R.string.fo_jing_unregistered)
                return@setOnItemClickListener
            }

            when {
                getString(R.string.zhiyinshiguo) == foJingTitle -> {
                    activity?.startActivity<DisplayNetArticleActivity>("foJingTitle" to foJingTitle)

                    AppPreferences.yinGuoReadTime = FoJingDataManager.toSeconds(Date().time)
                    mainActivity.hideSutraLibBadge()
                    if (AppPreferences.isZhiYinShiGuoUnread) {
                        AppPreferences.isZhiYinShiGuoUnread = false
                    }
                }
                getString(R.string.meiridianjiwen) == foJingTitle -> {
                    activity?.startActivity<DisplayNetArticleActivity>("foJingTitle" to foJingTitle)

                    AppPreferences.yinGuoReadTime = FoJingDataManager.toSeconds(Date().time)
                    mainActivity.hideSutraLibBadge()
                    if (AppPreferences.isMeiRiJianWenUnread) {
                        AppPreferences.isMeiRiJianWenUnread = false
                    }
                }
                getString(R.string.jingtushengxianlu) == foJingTitle -> {
                    AppPreferences.yinGuoReadTime = FoJingDataManager.toSeconds(Date().time)
                    mainActivity.hideSutraLibBadge()
                    if (AppPreferences.isJingTuShengXianLuUnread) {
                        AppPreferences.isJingTuShengXianLuUnread = false
                    }
                    activity?.startActivity<DisplayPortfoliosActivity>("foJingTitle" to foJingTitle)
                }
                getString(R.string.wenchaoshanwuyan) == foJingTitle -> {
                    AppPreferences.yinGuoReadTime = FoJingDataManager.toSeconds(Date().time)
                    mainActivity.hideSutraLibBadge()
                    if (AppPreferences.isWenChaoUnread) {
                        AppPreferences.isWenChaoUnread = false
                    }
                    activity?.startActivity<DisplayPortfoliosActivity>("foJingTitle" to foJingTitle)
                }
                getString(R.string.yinguozhinan) == foJingTitle -> {
                    AppPreferences.yinGuoReadTime = FoJingDataManager.toSeconds(Date().time)
                    mainActivity.hideSutraLibBadge()
                    if (AppPreferences.isYinGuoUnread) {
                        AppPreferences.isYinGuoUnread = false
                    }
                    activity?.startActivity<DisplayPortfoliosActivity>("foJingTitle" to foJingTitle)
                }
                getString(R.string.jingtushan) == foJingTitle || getString(R.string.dajingjie) == foJingTitle -> {
                    if (getString(R.string.dajingjie) == foJingTitle && AppPreferences.isDaJingJieUnread) {
                        AppPreferences.isDaJingJieUnread = false
                    }
                    activity?.startActivity<DisplayLocalPortfoliosActivity>("foJingTitle" to foJingTitle)
                }
                getString(R.string.rumenyindao) == foJingTitle || getString(R.string.jingtuysindao) == foJingTitle
                        || getString(R.string.jingtusanbuzu) == foJingTitle || getString(R.string.jingtuyishi) == foJingTitle -> {
                    activity?.startActivity<DisplayPortfoliosActivity>("foJingTitle" to foJingTitle)
                }
                ChineseConverter.toLocalChinese("净土法门入门") == foJingTitle
                        || ChineseConverter.toLocalChinese("常用诵读佛经") == foJingTitle
                        || ChineseConverter.toLocalChinese("往生净土") == foJingTitle -> {
                    if (ChineseConverter.toLocalChinese("净土法门入门") == foJingTitle && AppPreferences.isNewbornUnread) {
                        AppPreferences.isNewbornUnread = false
                    }
                    if (ChineseConverter.toLocalChinese("常用诵读佛经") == foJingTitle && AppPreferences.isCommonlyClassicUnread) {
                        AppPreferences.isCommonlyClassicUnread = false
                    }
                    if (ChineseConverter.toLocalChinese("往生净土") == foJingTitle && AppPreferences.isFutureLifePureLandUnread) {
                        AppPreferences.isFutureLifePureLandUnread = false
                    }
                    activity?.startActivity<ShowPinyinActivity>("foJingTitle" to getString(R.string.show_pinyin_title))
                }
                else -> {
                    if (getString(R.string.daily1) == foJingTitle && AppPreferences.isUnread1) {
                        AppPreferences.isUnread1 = false
                    } else if (getString(R.string.daily2) == foJingTitle && AppPreferences.isUnread2) {
                        AppPreferences.isUnread2 = false
                    } else if (getString(R.string.daily3) == foJingTitle && AppPreferences.isUnread3) {
                        AppPreferences.isUnread3 = false
                    } else if (getString(R.string.daily4) == foJingTitle && AppPreferences.isUnread4) {
                        AppPreferences.isUnread4 = false
                    } else if (getString(R.string.daily5) == foJingTitle && AppPreferences.isUnread5) {
                        AppPreferences.isUnread5 = false
                    }

                    adapter.notifyDataSetChanged()

                    activity?.startActivity<DisplayFoJingActivity>("foJingTitle" to foJingTitle)
                }
            }

            saveSelectedPosition(position)
        }

        view!!.findViewById<ListView>(R.id.fo_jing_list_view).setOnItemLongClickListener { _, _, position, _ ->
            confirmDelete(position)
            true
        }

        saveSelectedPosition(0)
    }

    override fun prepareData() {
        realm = Realm.getDefaultInstance()

        foJingList = realm.where(Resource::class.java).equalTo("type", 1).findAll()
    }

    override fun onSetupComplete() {

        loadFoJingList()
    }

    override fun onResume() {
        applyTheme(view!!.findViewById<LinearLayout>(R.id.du_jing_layout))

        loadFoJingList()

        checkDailyReset()

        super.onResume()
        MobclickAgent.onPageStart("DuJingFragment") //统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("DuJingFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() {}

    override fun onDestroy() {
        super.onDestroy()

        realm.close()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_du_jing, container, false)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val filePath = UriUtils.getPathFromUri(Uri.parse(data?.dataString))
        realm.beginTransaction()

        // File name without directory and extension
        val foJingTitle = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."))
        val resource = realm.where(Resource::class.java).equalTo("name", foJingTitle).equalTo("type", 1).findFirst()
        if (resource == null) {
            if (!foJingTitleList.contains(foJingTitle)) {
                val resource = FoJingDataManager.createResource(1, foJingTitle, filePath)
                realm.copyToRealm(resource)

                val record = FoJingDataManager.createRecord(foJingTitle, 1)
                realm.copyToRealm(record)
                realm.commitTransaction()

                loadFoJingList()

                try {
                    val userId = if (LoginGuard.checkLogin()) AppConfig.userId else "temp"
                    val filepath = "fojing/$userId/${resource.name}.txt"
                    FileDateReader.saveText(filepath, resource.url ?: "")
                    activity?.toast(R.string.upload_fo_jing_success)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            }
        }

        realm.commitTransaction()
        activity?.toast(R.string.fo_jing_registered)
    }

    private fun pickFile() {
        activity?.toast(R.string.soft_build_tip_txt)
        var intent = Intent("android.intent.action.GET_CONTENT")
        intent.setType("text/plain")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.please_select_file)), 1)
    }

    private fun loadFoJingList() {
        foJingTitleList = FoJingDataManager.getFoJingNames()

        adapter = FoJingAdapter(
                MyApplication.appContext,
                R.layout.fo_jing_item,
                foJingTitleList
        )

        view!!.findViewById<ListView>(R.id.fo_jing_list_view).adapter = adapter
        view!!.findViewById<ListView>(R.id.fo_jing_list_view).setSelection(AppPreferences.seePosition)
    }

    private fun saveSelectedPosition(position: Int) {
        AppPreferences.seePosition = position
    }

    private fun confirmDelete(index: Int) {
        deleteFoJingTitle = foJingTitleList[index]

        var shouldDelete = false
        for (resource in foJingList) {
            if (deleteFoJingTitle == resource.name) {
                shouldDelete = true
                break
            }
        }

        if (!shouldDelete) {
            activity?.toast(R.string.delete_fo_jing_tips)
            return
        }

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.tip)
        builder.setMessage(R.string.delete_fo_jing_message)
        builder.setPositiveButton(R.string.optional_delete_fo_jing, DialogInterface.OnClickListener { _, _ ->
            realm.beginTransaction()
            val resource = realm.where(Resource::class.java).equalTo("name", deleteFoJingTitle).findFirst()
            resource?.deleteFromRealm()
            realm.commitTransaction()

            loadFoJingList()
        })
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun checkDailyReset() {
        try {
            if (NetworkHelper.isNetworkAvailable(MyApplication.appContext) && !AppPreferences.isZhiYinShiGuoUnread) {
                val yinGuoReadTime: Long = FoJingDataManager.toMillis(AppPreferences.yinGuoReadTime)

                val todayDate: Date = DateHelper.getDateFormat().parse(DateHelper.today())
                val todayTime: Long = todayDate.time

                if (yinGuoReadTime < todayTime) {
                    doAsync {
                        val file = FileDateReader.readDate("fojing/ZhiYinShiGuo/1.txt")
                        val remoteTime = if (file == null) {
                            0L
                        } else {
                            file.time
                        }

                        uiThread {
                            if (remoteTime > FoJingDataManager.toMillis(AppPreferences.yinGuoReadTime)) {
                                AppPreferences.isShowNotify = true

                                //显示底部徽章
                                (activity as MainActivity).showSutraLibBadge()
                                adapter.notifyDataSetChanged()

                                AppPreferences.isZhiYinShiGuoUnread = true
                                AppPreferences.isYinGuoUnread = true
                                AppPreferences.isWenChaoUnread = true
                                AppPreferences.isMeiRiJianWenUnread = true
                                AppPreferences.isJingTuShengXianLuUnread = true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object
}
