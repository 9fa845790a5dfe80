/*
 * Tests ranking screens built from per-day files on the server: group counts per user for three
 * practices, their daily likes, and the solo milestone ranking. Each test first clears the day's
 * files through TogetherApp and seeds other users' lines with upload. It then drives the app to
 * add its own data and opens the ranking screen, waiting until the list shows the expected number
 * of rows. Rows are compared as rendered text, including spacing. A like becomes one JSON line in
 * the day's like file, and a second like for the same user on the same day is refused, even after
 * the screen reloads from the server.
 */
package com.allalia.amituofo.together

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.offline
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.resumeMain
import com.allalia.amituofo.AppDriver.rows
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.text
import com.allalia.amituofo.AppDriver.toasted
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.ShowDiZangRankingListActivity
import com.allalia.amituofo.activity.ShowGuanYinRankingListActivity
import com.allalia.amituofo.activity.ShowRankingListActivity
import com.allalia.amituofo.activity.ShowStudyTogetherRankingListActivity
import com.allalia.amituofo.activity.StudyTogetherActivity
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.together.TogetherApp.upload
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The group rankings with their likes (随喜), and the solo milestone ranking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class RankingTest {
    /**
     * The file names embed today's date, so each test reads and writes the current day's objects.
     */
    private val today = DateHelper.today()

    /**
     * A tap on a row is a like. The view is taken from getChildAt, so the row must be among the
     * list's laid-out children.
     */
    private fun like(list: ListView, row: Int) {
        list.performItemClick(list.getChildAt(row), row, 0)
        // Lets the toast and the upload of the like start before the caller checks them.
        idle()
    }

    @Test
    fun groupRankingSumsPerUserAndTakesOneLikeADay() {
        val main = startMain()
        val file = "studyTogether/nanwuamituofu_$today.txt"
        val likes = "studyTogetherLike/like_$today.txt"
        // Clears the lines that earlier tests may have left in today's files.
        TogetherApp.clear(file, likes)
        upload(file, """{"userId":"u1","userName":"甲","countOffNum":"300"}""")
        upload(file, """{"userId":"u2","userName":"乙","countOffNum":"150"}""")
        // u1 appears twice; the ranking sums these lines into one row of 700.
        upload(file, """{"userId":"u1","userName":"甲","countOffNum":"400"}""")
        toolbarMenu(main, R.id.action_study_together)
        val st = next(main, StudyTogetherActivity::class.java)
        menu(st, R.id.write_study_together)
        (dialog() as AlertDialog).findViewById<EditText>(R.id.study_together_count)!!.setText("500")
        // The accepted dialog value becomes the user's own tally, which the screen shows as 500.
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { text(st, R.id.power_plus_one) == "500" }
        menu(st, R.id.upload_together)
        // Three seeded lines plus the own uploaded line makes four.
        waitFor { cloudLines(file).size == 4 }

        menu(st, R.id.study_together_rangking)
        val ranking = next(st, ShowStudyTogetherRankingListActivity::class.java)
        val list = ranking.findViewById<ListView>(R.id.study_together_ranking_list_view)
        waitFor { list.childCount == 3 }
        // Rows are ordered by total, largest first (700, 500, 150). The own row, under the app's
        // user name, is spaced differently from the others.
        assertEquals(listOf("icon  甲 700", "icon  妙音  500", "icon  乙 150"), rows(list))
        assertTrue(toasted("您当前排名：第2名！"))
        like(list, 0)
        assertTrue(toasted("随喜莲友成功"))
        // The like count is appended to the liked row.
        assertEquals("icon  甲 700 1", rows(list)[0])
        // The like line pairs the device's unique id with the liked user's id.
        waitFor { cloudLines(likes) == listOf("""{"likeUserId":"${FoJingDataManager.getUniqueId()}","toUserId":"u1"}""") }
        like(list, 0)
        assertTrue(toasted("您今日已随喜该莲友"))

        // read back from the server: the like stays, once
        val again = open(ShowStudyTogetherRankingListActivity::class.java).findViewById<ListView>(R.id.study_together_ranking_list_view)
        // A new screen rebuilds its like counts from the server's like file, so the 1 here comes
        // from the stored line.
        waitFor { again.childCount == 3 }
        assertEquals("icon  甲 700 1", rows(again)[0])
        like(again, 0)
        // The refused like adds no line to the file.
        assertEquals(1, cloudLines(likes).size)
    }

    @Test
    fun guanYinAndDiZangRankings() {
        startMain()
        val me = FoJingDataManager.getUniqueId()
        val guanYin = "guanYinStudyTogether/nanwuguanshiyinpusa_$today.txt"
        val guanYinLikes = "guanYinStudyTogetherLike/guan_yin_like_$today.txt"
        val diZang = "diZangStudyTogether/nanwudizangwangpusa_$today.txt"
        val diZangLikes = "diZangStudyTogetherLike/di_zang_like_$today.txt"
        TogetherApp.clear(guanYin, guanYinLikes, diZang, diZangLikes)
        // A user name of 11 digits is masked in the middle: 13812345678 becomes 138****5678.
        upload(guanYin, """{"userId":"u3","userName":"13812345678","countOffNum":"800"}""")
        upload(guanYin, """{"userId":"$me","userName":"我","countOffNum":"600"}""")
        // The own lines sum to 600 + 300 = 900, which ranks above u3's 800 + 50 = 850.
        upload(guanYin, """{"userId":"$me","userName":"我","countOffNum":"300"}""")
        upload(guanYin, """{"userId":"u3","userName":"13812345678","countOffNum":"50"}""")
        // A like from another user to this device shows as the trailing 1 on the own row.
        upload(guanYinLikes, """{"likeUserId":"u4","toUserId":"$me"}""")
        val guanYinScreen = open(ShowGuanYinRankingListActivity::class.java)
        val guanYinList = guanYinScreen.findViewById<ListView>(R.id.guan_yin_ranking_list_view)
        waitFor { guanYinList.childCount == 2 }
        assertEquals(listOf("icon  我 900 1", "icon  138****5678 850"), rows(guanYinList))
        assertTrue(toasted("您当前排名：第1名！"))
        // Liking u3 appends a second line next to the seeded one.
        like(guanYinList, 1)
        waitFor { cloudLines(guanYinLikes).size == 2 }

        upload(diZang, """{"userId":"u5","userName":"丙","countOffNum":"108"}""")
        upload(diZang, """{"userId":"$me","userName":"我","countOffNum":"100"}""")
        // u6 uploads 20 twice, giving a row of 40.
        repeat(2) { upload(diZang, """{"userId":"u6","userName":"13900001111","countOffNum":"20"}""") }
        // This device already liked u5 today on the server, so liking row 0 below is refused.
        upload(diZangLikes, """{"likeUserId":"$me","toUserId":"u5"}""")
        val diZangList = open(ShowDiZangRankingListActivity::class.java).findViewById<ListView>(R.id.di_zang_ranking_list_view)
        waitFor { diZangList.childCount == 3 }
        assertEquals(listOf("icon  丙 108 1", "icon  我 100", "icon  139****1111 40"), rows(diZangList))
        assertTrue(toasted("您当前排名：第2名！"))
        like(diZangList, 0)
        assertTrue(toasted("您今日已随喜该莲友"))

        // a refresh with no network empties the shown list
        offline()
        // A refresh with no network clears the shown list rather than keeping old rows.
        menu(guanYinScreen, R.id.action_refresh)
        waitFor { guanYinList.childCount == 0 }
    }

    @Test
    fun soloMilestonesFromTheMarqueeGroupedLargestFirst() {
        val main = startMain()
        val file = "rankingList/$today.txt"
        TogetherApp.clear(file)
        // Each count crosses a milestone and appends one line to the rankingList day file. The
        // wait keeps the line count in step with i + 1 before the next count.
        listOf("南无阿弥陀佛" to 1000, "南无观世音菩萨" to 100000, "南无地藏王菩萨" to 10000).forEachIndexed { i, (name, n) ->
            StudyRecordRepository.addRecordCount(name, "SOLO_$i", n)
            waitFor { cloudLines(file).size == i + 1 }
        }
        tab(main, 1)
        // The marquee is shown only once tab 1 has resumed, and a click on it opens the ranking.
        resumeMain()
        val marquee = main.findViewById<View>(R.id.marqueeTv)
        waitFor { marquee.isShown }
        marquee.performClick()
        val ranking = next(main, ShowRankingListActivity::class.java)
        val list = ranking.findViewById<ListView>(R.id.ranking_list_view)
        waitFor { list.childCount == 3 }
        // Rows are ordered by milestone size, largest first, not by the order the counts were
        // added.
        assertEquals(listOf("恭喜莲友妙音今日圆满十万声【南无观世音菩萨】", "恭喜莲友妙音今日圆满一万声【南无地藏王菩萨】",
            "恭喜莲友妙音今日圆满一千声【南无阿弥陀佛】"), rows(list))
        // 阿弥陀佛 and 观世音菩萨 milestones score, once per level
        waitFor { scoreTypes() == listOf(1, 2, 3) }
    }

    @Test
    fun soloRankingFromTheHttpBackend() {
        startMain()
        // The user name set on the read settings screen is the name used in the milestone line
        // below.
        open(ReadSettingsActivity::class.java).findViewById<EditText>(R.id.username_edit_text).setText("网上莲友")
        // dataSource.json's 2: the milestones go to, and the ranking comes from, the HTTP backend
        AppConfig.count = 2
        // AppConfig.count is shared by the whole run, so finally restores it even when a wait
        // fails.
        try {
            StudyRecordRepository.addRecordCount("南无阿弥陀佛", "SOLO_HTTP", 10000)
            // With the HTTP backend in use, the milestone line is still found in the same day
            // file.
            waitFor { cloudLines("rankingList/$today.txt").any { it.contains("网上莲友") } }
            val list = open(ShowRankingListActivity::class.java).findViewById<ListView>(R.id.ranking_list_view)
            waitFor { "恭喜莲友网上莲友今日圆满一万声【南无阿弥陀佛】" in rows(list) }
        } finally {
            AppConfig.count = 1
        }
    }
}
