/*
 * Exercises the lotus game and the shared lotus pond under Robolectric: claiming, recolouring,
 * scoring, dying, reclaiming, level images, and the pond's map and ranking. Shared state lives in
 * AppPreferences.INSTANCE and in the single stored Lotus row. Tests write the score and last score
 * time directly to reach states that would otherwise take days. They then read the result back
 * through StudyRecordRepository or through the screens. Pond tests seed other users by uploading
 * JSON lines to today's pond file with TogetherApp, then compare those lines with the titles the
 * map draws and the rows the ranking shows.
 */
package com.allalia.amituofo.together

import android.Manifest
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.optionsMenu
import com.allalia.amituofo.AppDriver.rows
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.settle
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.text
import com.allalia.amituofo.AppDriver.toasted
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.BackToPureLandActivity
import com.allalia.amituofo.activity.LotusPondActivity
import com.allalia.amituofo.activity.LotusScoreActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.ShowLotusRankingListActivity
import com.allalia.amituofo.activity.ShowMyLotusActivity
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.util.DateHelper
import com.amap.api.maps2d.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/** The lotus game (莲花) and the lotus pond (莲池). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class LotusTest {
    private val prefs = AppPreferences.INSTANCE

    /**
     * single() fails unless exactly one Lotus row exists, so every check through this helper also
     * asserts that there is only one lotus.
     */
    private fun lotus() = all(Lotus::class.java).single().let { "colour ${it.color} live ${it.isLive} score ${it.score}" }

    /** What ShowMyLotusActivity shows: size, status, total and today's score. */
    private fun myLotus(): List<String> = open(ShowMyLotusActivity::class.java).let { my ->
        listOf(R.id.lotus_size_text_view, R.id.lotus_status_text_view, R.id.lotus_total_score_text_view, R.id.lotus_today_score_text_view).map { text(my, it) }
    }

    /** The lotus on the 念 button of AddByHand and on the pond's toolbar. */
    private fun lotusImages() = listOf(
        shadowOf(open(AddByHandActivity::class.java).findViewById<ImageView>(R.id.lotus_add).drawable).createdFromResId,
        shadowOf(optionsMenu(open(LotusPondActivity::class.java)).findItem(R.id.my_lotus_button).icon).createdFromResId)

    /** The last score was made [days] ago. */
    private fun lastScored(days: Int) = prefs.setGetScoreTime(FoJingDataManager.toSeconds(System.currentTimeMillis() - days * 86400000L))

    @Test
    fun claimRecolourAndScore() {
        startMain()
        // the first start claims a lotus
        assertEquals("colour 0 live true score 0", lotus())
        // The first claimed lotus has colour 0 and uses the pink images.
        assertEquals(listOf(R.mipmap.lotus_btn_pink, R.mipmap.pink_lotus), lotusImages())
        val settings = open(ReadSettingsActivity::class.java)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.setting_change_lotus_color_button).visibility)
        // Choosing 蓝色 and pressing the change button sets colour 1 and keeps the lotus live with a
        // score of 0.
        select(settings.findViewById(R.id.lotus_color), "蓝色")
        settings.findViewById<View>(R.id.setting_change_lotus_color_button).performClick()
        assertEquals("colour 1 live true score 0", lotus())
        assertEquals(1, prefs.getMyLotusColor())
        assertEquals(listOf(R.mipmap.lotus_btn_blue, R.mipmap.blue_lotus), lotusImages())
        // At a score of 0 the size is 花苞 and the status is 枯萎.
        assertEquals(listOf("莲花大小：花苞", "莲花状态：枯萎", "总分值：0", "今日得分：0"), myLotus())

        val my = open(ShowMyLotusActivity::class.java)
        // The path runs from the own lotus through the ways-to-score screen to the vow screen,
        // where submitting the vow text adds 1 point.
        menu(my, R.id.action_bar_add_score)
        val ways = next(my, LotusScoreActivity::class.java)
        ways.findViewById<View>(R.id.back_to_pure_land_button).performClick()
        val vow = next(ways, BackToPureLandActivity::class.java)
        vow.findViewById<EditText>(R.id.back_to_pure_land_content_edit_text).setText("愿生西方")
        vow.findViewById<View>(R.id.back_to_pure_land_button).performClick()
        // Scoring is asynchronous, so the test waits for the stored score before checking the row.
        waitFor { prefs.getMyLotusScore() == 1 }
        assertEquals("colour 1 live true score 1", lotus())
        assertEquals(listOf("莲花大小：花苞", "莲花状态：成长", "总分值：1", "今日得分：1"), myLotus())
    }

    @Test
    fun eachScoreOnceADayAndSevenAtMost() {
        startMain()
        // Type 3 is recorded first, so the loop meets it again as a duplicate.
        StudyRecordRepository.recordScore(3)
        waitFor { scoreTypes() == listOf(3) }
        for (type in 0..8) {
            StudyRecordRepository.recordScore(type)
            settle()
            // Expected counts: types 0, 1 and 2 are new and give 2, 3 and 4 types. Type 3 is a
            // duplicate and stays at 4. Types 4, 5 and 6 give 5, 6 and 7. Types 7 and 8 stay
            // capped at 7.
            waitFor { scoreTypes().size == minOf(type + if (type < 3) 2 else 1, 7) }
        }
        settle()
        assertEquals((0..6).toList(), scoreTypes())
        // Each of the seven accepted types adds one point, for 7.
        assertEquals(7, prefs.getMyLotusScore())
        assertEquals("colour 0 live true score 7", lotus())
    }

    @Test
    fun idleLotusDiesUnlessMatureAndCanBeClaimedAgain() {
        startMain()
        prefs.setMyLotusScore(4999)
        lastScored(2)
        // A score of 4999 idle for 2 days gives status 1.
        assertEquals(1, StudyRecordRepository.getLotusStatus())
        prefs.setMyLotusScore(5000)
        lastScored(3)
        // A score of 5000 idle for 3 days still gives status 1.
        assertEquals(1, StudyRecordRepository.getLotusStatus())
        prefs.setMyLotusScore(4999)
        // A score of 4999 idle for 3 days gives status 2, after which the lotus row is marked not
        // live and reset.
        assertEquals(2, StudyRecordRepository.getLotusStatus())
        // daysBetween counts calendar days: a 26-hour span across a year end that touches three
        // dates gives 2.
        assertEquals(2, DateHelper.daysBetween(Date(125, 11, 31, 23, 0), Date(126, 0, 2, 1, 0)))
        waitFor { lotus() == "colour 0 live false score 0" }
        assertEquals(listOf("莲花大小：请领取莲花", "莲花状态：无", "总分值：0", "今日得分：0"), myLotus())
        // no score while dead, and the ways to score send the user to claim one
        StudyRecordRepository.recordScore(1)
        settle()
        // Scoring is ignored while no lotus is live.
        assertEquals(emptyList<Int>(), scoreTypes())
        val ways = open(LotusScoreActivity::class.java)
        ways.findViewById<View>(R.id.go_to_add_by_hand_button).performClick()
        // Each way to score first asks for a lotus and then opens the settings screen.
        assertTrue(toasted("请先领取莲花"))
        val settings = next(ways, ReadSettingsActivity::class.java)
        select(settings.findViewById(R.id.lotus_color), "紫色")
        settings.findViewById<View>(R.id.setting_get_one_lotus_button).performClick()
        // Choosing 紫色 stores colour 6. The reclaimed row then has getNumbers 2.
        assertEquals("colour 6 live true score 0", lotus())
        assertEquals(2, all(Lotus::class.java).single().getNumbers)
    }

    @Test
    fun levelsFollowTheTotalScore() {
        startMain()
        // Level thresholds are checked at their edges: below 1000 is level 0, 1000 to 2999 is
        // level 1, 3000 to 4999 is level 2, and from 5000 it is level 3.
        val levels = mapOf(999 to R.mipmap.lotus_level_0, 1000 to R.mipmap.lotus_level_1, 2999 to R.mipmap.lotus_level_1,
            3000 to R.mipmap.lotus_level_2, 4999 to R.mipmap.lotus_level_2, 5000 to R.mipmap.lotus_level_3)
        val sizes = mutableListOf<String>()
        for ((score, image) in levels) {
            prefs.setMyLotusScore(score)
            val my = open(ShowMyLotusActivity::class.java)
            sizes += text(my, R.id.lotus_size_text_view)
            assertEquals(image, shadowOf(my.findViewById<ImageView>(R.id.my_lotus_image_view).drawable).createdFromResId)
        }
        assertEquals(listOf("花苞", "小花", "小花", "大花", "大花", "成熟").map { "莲花大小：$it" }, sizes)
    }

    /** The marker titles the map view draws, sorted. */
    private fun drawnTexts(view: View) = Canvas().let { canvas ->
        view.draw(canvas)
        // The shadow canvas records every drawn text. The titles are trimmed and sorted so that
        // marker order does not matter.
        val shadow = shadowOf(canvas)
        (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text.trim() }.sorted()
    }

    @Test
    fun pondMapAndRanking() {
        val main = startMain()
        // The pond file is named after the China date, unlike the group files.
        val pond = "lotusPond/lotus_pond_${DateHelper.todayChina()}.txt"
        TogetherApp.clear(pond)
        fun other(id: String, lat: Double, score: Int, today: Int, type: Int) = TogetherApp.upload(pond,
            """{"userId":"$id","userName":"$id","latitude":"$lat","longitude":"120.1","address":"","color":"2","score":"$score","todayScore":"$today","type":"$type"}""")
        // 甲 uploads twice with rising scores. 乙 uploads once with score 0 and type -1.
        other("甲", 30.1, 50, 3, 1)
        other("甲", 30.1, 60, 4, 2)
        other("乙", 30.2, 0, 0, -1)
        // The location permission and a last known GPS fix let the pond place the own lotus.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(main.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.0; longitude = 120.0 })

        tab(main, 4)
        main.findViewById<View>(R.id.lotus_pond_button).performClick()
        // the map shows the own lotus and one for each other user (甲 uploaded twice)
        val map = next(main, LotusPondActivity::class.java).findViewById<MapView>(R.id.map)
        // One marker each for the own lotus, 甲 and 乙, although 甲 has two lines.
        waitFor { drawnTexts(map) == listOf("妙音", "甲", "乙").sorted() }
        // the own position, with no score yet, is uploaded once a day
        val me = FoJingDataManager.getUniqueId()
        // The own position goes up once with type -1, and reopening the pond adds no second line.
        assertEquals(1, cloudLines(pond).count { it.contains(me) && it.contains("\"type\":\"-1\"") })
        open(LotusPondActivity::class.java)
        assertEquals(1, cloudLines(pond).count { it.contains(me) })

        StudyRecordRepository.recordScore(7)
        // recordScore(7) uploads the own score of 1 to the pond file.
        waitFor { cloudLines(pond).any { it.contains(me) && it.contains("\"score\":\"1\"") } }
        val pondScreen = open(LotusPondActivity::class.java)
        menu(pondScreen, R.id.ranking_list_button)
        val list = next(pondScreen, ShowLotusRankingListActivity::class.java).findViewById<ListView>(R.id.lotus_ranking_list_view)
        // Only two rows appear: 甲 with the latest score, 60, and the own score, 1. 乙's zero-score
        // line is not among them.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("icon  甲 60", "icon  妙音  1"), rows(list))
        assertTrue(toasted("您当前排名：第2名！"))
        list.performItemClick(list.getChildAt(0), 0, 0)
        // The first row is 甲, whose latest today score is 4.
        assertTrue(toasted("今日莲花得分：4，莲花大小：花苞"))

        // a phone number stays masked when its user uploads again
        other("13812345678", 30.3, 20, 1, 1)
        other("13812345678", 30.3, 30, 2, 1)
        val again = open(ShowLotusRankingListActivity::class.java).findViewById<ListView>(R.id.lotus_ranking_list_view)
        waitFor { again.childCount == 3 }
        // The row for the masked number shows the latest score, 30, between 甲 60 and the own 1.
        assertEquals("icon  138****5678 30", rows(again)[1])
    }
}
